/*
 * Checks App's helper: first boot and push voice start out on, and values written through it are
 * found again after the application is handed to AppHelper anew.
 */
package com.ixtanix.together;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** App wires AppHelper at start; what it stores is what a new read finds. */
@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

    @Test
    public void settingsSurviveANewRead() {
        assertTrue(App.app.helper.isFirstBoot());
        assertTrue(App.app.helper.isPushVoice());

        App.app.helper.setFirstBoot(false);
        App.app.helper.setPushVoice(false);
        App.app.helper.setHomeADShowTime(1234L);
        App.app.helper.setHomeStoreShowTime("2024-05-01");

        // This is the new read. Without it, the asserts below could be satisfied by values the
        // helper still holds from the setters.
        AppHelper.getInstance().setApplication(App.app);
        assertFalse(App.app.helper.isFirstBoot());
        assertFalse(App.app.helper.isPushVoice());
        // The getters' names differ from the setters', but each reads back what its setter stored.
        assertEquals(1234L, App.app.helper.getADshowTime());
        assertEquals("2024-05-01", App.app.helper.getshowTime());
    }
}
