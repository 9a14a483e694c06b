/*
 * Runs a first launch from MainActivity with a device location set. The city picker shows the
 * located city, and a tap opens HomeActivity. The test prints each screen's texts, then checks the
 * curated tab, the tab bar, the saved city and location, the absence of an upgrade prompt and
 * where the banner ad leads. The static next helper, also used by StartJobsTest, follows each
 * screen to the one it started. Splash ads and the city list are cleared before each test and the
 * location after it, so every run is a first run.
 */
package com.ixtanix.together.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.ixtanix.core.util.LocalCityHelper;
import com.ixtanix.core.util.LocationMgr;
import com.ixtanix.together.App;
import com.ixtanix.together.JobTest;
import com.ixtanix.together.R;
import com.ixtanix.together.new_ui.HomeChoseFragment;
import com.ixtanix.together.respository.ADRespository;
import com.ixtanix.together.respository.CitysRepository;
import com.ixtanix.together.ui.ChoseLocalCityActivity;
import com.ixtanix.together.ui.HomeActivity;
import com.ixtanix.together.ui.MainActivity;
import com.ixtanix.together.ui.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app started from its launcher on a first run, as the README's start command runs it: the city
 * picker, then the home screen, whose texts it prints.
 */
public class StartTest extends JobTest {

    @Before
    public void firstRun() {
        // what earlier tests cached: the server's splash ads and city list
        ADRespository.getInstance(App.app).clearSplashAd();
        // Without a kept city list, the launch goes to the picker as on a first run.
        CitysRepository.getInstance(App.app).clear();
    }

    @After
    public void noLocation() {
        // The device location is static on LocationClient and would otherwise reach later tests.
        LocationClient.setDeviceLocation(null);
    }

    /** Opens the screen the activity started last. */
    static Activity next(Activity from) throws Exception {
        // The activity must have started one. The class is loaded by the intent's name and built
        // with that intent, so its extras reach the new screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    @Test
    public void launcherOpensTheHomeScreenOnTheCuratedTab() throws Exception {
        LocationClient.setDeviceLocation(new BDLocation(31.23, 121.47, "上海市"));
        Activity picker = next(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(ChoseLocalCityActivity.class, picker.getClass());
        waitFor(() -> texts(picker.getWindow().getDecorView()).contains("上海"));
        System.out.println("== " + picker.getClass().getSimpleName() + "\n" + texts(picker.getWindow().getDecorView()));
        // This tap saves 上海 as the local city, as the checks below show.
        picker.findViewById(R.id.tv2).performClick();

        final HomeActivity home = (HomeActivity) next(picker);
        final View root = home.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("零失败的入门面包"));
        waitFor(() -> home.findViewById(R.id.home_ad).getVisibility() == View.VISIBLE);
        System.out.println("== " + home.getClass().getSimpleName() + "\n" + texts(root));

        assertTrue(home.getSupportFragmentManager().findFragmentByTag(HomeChoseFragment.class.getSimpleName()).isVisible());
        assertEquals("食谱\n求助\n精选\n社区\n我的\n", texts(home.findViewById(R.id.tab_bar)));
        // The saved city uses the short name, while the location cache keeps the name as located,
        // 上海市.
        assertEquals("上海", LocalCityHelper.getLocalCityName(App.app));
        LocationMgr.LocationCacheBean here = LocationMgr.getInstance().getChche();
        assertEquals("上海市", here.name);
        assertEquals(31.23, here.lat, 1e-9);
        assertNull(ShadowDialog.getLatestDialog()); // the server's version is this one: no upgrade prompt
        home.findViewById(R.id.img_ad).performClick();
        Intent ad = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), ad.getComponent().getClassName());
        // The ad's page reaches the web view through the web_view_url extra.
        assertEquals(host() + "/page/ad1", ad.getStringExtra("web_view_url"));
    }
}
