/*
 * Robolectric tests of the request body params and headers. The @Before method drops the cached
 * user and location, so each test starts as a guest with no location, and the first assertions of
 * each test rely on that. The expected version, channel and client values are the app's configured
 * ones, as the tests pin them.
 */
package com.ixtanix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixtanix.core.api.bean.CityBean;
import com.ixtanix.core.util.LocalCityHelper;
import com.ixtanix.core.util.LocationMgr;
import com.ixtanix.together.App;
import com.ixtanix.user.UserInfoInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** The fields every request carries: body params from getPostParam, headers from getHeader. */
@RunWith(RobolectricTestRunner.class)
public class DamaiWebAPITest {

    @Before
    public void freshUser() {
        // Clears the static user instance so values saved by an earlier test don't carry over.
        UserInfoInstance.instance = null;
        LocationMgr.getInstance().saveCache(null);
    }

    @Test
    public void guestSendsUserZeroWithoutToken() {
        HashMap<String, String> p = DamaiWebAPI.getPostParam(App.app).toMap();
        // A guest sends a userid of "0" and no token key at all.
        assertEquals("0", p.get("userid"));
        assertFalse(p.containsKey("token"));
        assertEquals("2.5.2", p.get("appVersion"));
    }

    @Test
    public void signedInUserSendsStoredIdAndToken() {
        UserInfoInstance.getInstance(App.app).saveUserId(App.app, "42");
        UserInfoInstance.getInstance(App.app).saveToken(App.app, "t0k");
        // Comparing the whole encoded string pins the key order as well as the values.
        assertEquals("userid=42&token=t0k&appVersion=2.5.2", DamaiWebAPI.getPostParam(App.app).toEncodeString());
    }

    @Test
    public void headerCarriesManifestConfigThenCityThenLocation() {
        HashMap<String, String> h = DamaiWebAPI.getHeader(App.app).toMap();
        assertEquals("1", h.get("client"));
        assertEquals("252", h.get("version"));
        assertEquals("yingyongbao", h.get("channel"));
        // Before a city and location are saved, neither cid nor the coordinates appear.
        assertFalse(h.containsKey("cid"));
        assertFalse(h.containsKey("lat"));

        CityBean city = new CityBean();
        city.cid = "7";
        city.n = "上海";
        LocalCityHelper.saveLocalCity(App.app, city);
        LocationMgr.LocationCacheBean loc = new LocationMgr.LocationCacheBean();
        loc.lon = 121.5;
        loc.lat = 31.2;
        LocationMgr.getInstance().saveCache(loc);
        String header = DamaiWebAPI.getHeader(App.app).toEncodeString();
        // Only the prefix and suffix are checked, so fields between client/version and channel are
        // left unchecked.
        assertTrue(header, header.startsWith("client=1&version=252&"));
        // The city's cid, then lon, then lat, follow the channel in that order.
        assertTrue(header, header.endsWith("&channel=yingyongbao&cid=7&lon=121.5&lat=31.2"));
    }
}
