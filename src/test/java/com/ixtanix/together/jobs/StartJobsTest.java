/*
 * Checks what launching MainActivity does: which services start, the shortcut request, the
 * first-start flag, the cached splash ad and its countdown, the first-run city picker, and the
 * dropping of expired ads. It also checks the upgrade prompt HomeActivity shows for the server's
 * version. The splash cache is cleared before each test, and helpers drain the started-service
 * queue and count shortcut broadcasts. Screens are followed with StartTest.next, which builds
 * whatever the last one started. Most waits poll a condition through waitFor, while the countdown
 * and the no-prompt case idle the main looper for fixed times.
 */
package com.ixtanix.together.jobs;

import static com.ixtanix.together.jobs.StartTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtanix.core.api.bean.CityBean;
import com.ixtanix.core.util.LocalCityHelper;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.JobTest;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.AdBeans;
import com.ixtanix.together.beacon.IbeaconService;
import com.ixtanix.together.respository.ADRespository;
import com.ixtanix.together.respository.ChosenHomeRepository;
import com.ixtanix.together.respository.CitysRepository;
import com.ixtanix.together.service.HomeDataService;
import com.ixtanix.together.ui.ChoseLocalCityActivity;
import com.ixtanix.together.ui.HomeActivity;
import com.ixtanix.together.ui.MainActivity;
import com.ixtanix.together.util.LoopService;
import com.ixtanix.util.SharePersistent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The launch and the first-run city choice from the launcher, and the rules the start rests on. */
public class StartJobsTest extends JobTest {

    @Before
    public void noSplashAdCached() {
        // a home screen of an earlier test may have cached the server's splash ads
        ADRespository.getInstance(App.app).clearSplashAd();
    }

    private static MainActivity launch() {
        // setup runs the activity through create and resume, so the starts it makes there are
        // already recorded on return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The services started, but LoopService: an earlier case's home screen starts it 3 s after it opens. */
    private static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // Services are taken off the application's queue until it is empty, so a later call sees
        // only services started after this one.
        for (Intent i; (i = shadowOf(App.app).getNextStartedService()) != null; ) names.add(i.getComponent().getClassName());
        names.remove(LoopService.class.getName());
        return names;
    }

    private static int shortcutsAsked() {
        int n = 0;
        // Only the launcher's install-shortcut action is counted.
        for (Intent i : shadowOf(App.app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) n++;
        }
        return n;
    }

    @Test
    public void launchPrefetchesThenShowsTheSplashAdTheLastRunCachedAndCountsDownToHome() throws Exception {
        CityBean city = new CityBean(); // picked on an earlier start
        city.cid = "1";
        city.n = "北京";
        LocalCityHelper.saveLocalCity(App.app, city);
        // Clearing the chosen home shows that the value checked below comes from this launch's
        // prefetch.
        ChosenHomeRepository.getInstance(App.app).clear();
        Logger.DEBUG = true; // a debug build caches the splash ads 3 s after home opens instead of 60 s
        try {
            MainActivity first = launch();
            // The Bluetooth test below shows the first of these two depends on that setting.
            assertEquals(List.of(IbeaconService.class.getName(), HomeDataService.class.getName()), startedServices());
            assertEquals("first", SharePersistent.getInstance().getString(App.app, "first_start"));
            assertEquals(1, shortcutsAsked());
            assertEquals(HomeActivity.class, next(first).getClass()); // no splash ad yet: home at once

            Robolectric.buildService(HomeDataService.class).create(); // the phone would run the started service
            waitFor(() -> ChosenHomeRepository.getInstance(App.app).getNewChosenHome() != null);
            assertEquals("今日一练：奶香小餐包", ChosenHomeRepository.getInstance(App.app).getNewChosenHome().title);

            waitFor(() -> ADRespository.getInstance(App.app).getSplashes() != null);
            // A one-slot array lets the lambda below replace the activity.
            final MainActivity[] second = {launch()};
            // the ad shows once the home screen's download of its image has reached the cache
            waitFor(() -> {
                // While the ad image is not cached yet, the launch still goes straight home. That
                // start is drained and the launch retried until the countdown text appears.
                if (shadowOf(App.app).peekNextStartedActivity() != null) {
                    shadowOf(App.app).getNextStartedActivity();
                    second[0] = launch();
                }
                return ((TextView) second[0].findViewById(R.id.count_to_home)).getText().length() > 0;
            });
            TextView count = (TextView) second[0].findViewById(R.id.count_to_home);
            assertNotNull(((ImageView) second[0].findViewById(R.id.image_splash)).getDrawable());
            // After 4 s of main-looper time nothing has started. One more second brings the count
            // to "0" and starts home, so the countdown ends after 4 s and by 5 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertNull(shadowOf(App.app).peekNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("0", count.getText().toString());
            assertEquals(HomeActivity.class.getName(), shadowOf(App.app).getNextStartedActivity().getComponent().getClassName());
            // The count is still 1, so the second launch asked for no further shortcut.
            assertEquals(1, shortcutsAsked());
        } finally {
            // Restored so later tests keep the 60 s delay.
            Logger.DEBUG = false;
        }
    }

    @Test
    public void firstRunPicksTheCityUnderItsLetterAndOpensHome() throws Exception {
        CitysRepository.getInstance(App.app).clear(); // an earlier test's list; a first run has none
        Activity picker = next(launch());
        assertEquals(ChoseLocalCityActivity.class, picker.getClass());
        final ListView list = (ListView) picker.findViewById(R.id.listview);
        waitFor(() -> list.getCount() > 1);
        View bar = picker.findViewById(R.id.slideBar);
        // Worked example: a bar 540 px high gives 540 × 3.5 / 27 = 70, the middle of slot 3, which
        // after #, A and B is C.
        float c = bar.getHeight() * 3.5f / 27; // "C" of "#", A..Z in equal slots
        // A down then an up at the same point make a tap on that letter.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, c, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, c, 0));
        waitFor(() -> list.getFirstVisiblePosition() > 0);
        // The list scrolls so that the C header is the first visible child, with 成都 under it.
        assertEquals("C\n成都\n", texts(list.getChildAt(0)) + texts(list.getChildAt(1)));
        list.getChildAt(1).findViewById(R.id.city_name).performClick();
        // The picked row's cid and name are saved as the local city.
        assertEquals("4", LocalCityHelper.getLocalCityId(App.app));
        assertEquals("成都", LocalCityHelper.getLocalCityName(App.app));
        assertTrue(picker.isFinishing());
        assertEquals(HomeActivity.class, next(picker).getClass());
    }

    @Test
    public void beaconServiceStartsOnlyWithTheBluetoothSettingOn() {
        // With the setting off, only HomeDataService starts.
        App.app.helper.setOpenBlueTooth(false);
        launch();
        assertEquals(List.of(HomeDataService.class.getName()), startedServices());
    }

    @Test
    public void expiredSplashAdIsDroppedAndTheLaunchGoesOn() {
        AdBeans.AdBean ad = new AdBeans.AdBean();
        ad.iu = host() + "/img/cover.png";
        // ept is an end time already past, so the ad counts as expired.
        ad.ept = "2024-01-31 23:59:59";
        ArrayList<AdBeans.AdBean> ads = new ArrayList<>();
        ads.add(ad);
        ADRespository.getInstance(App.app).saveSplashes(ads);
        MainActivity main = launch();
        assertTrue(main.isFinishing());
        assertEquals(ChoseLocalCityActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The expired list is removed from the cache, not just skipped.
        assertNull(ADRespository.getInstance(App.app).getSplashes());
    }

    @Test
    public void twoExpiredSplashAdsOpenTheNextScreenOnce() {
        ArrayList<AdBeans.AdBean> ads = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            AdBeans.AdBean ad = new AdBeans.AdBean();
            ad.iu = host() + "/img/cover.png";
            ad.ept = "2024-01-31 23:59:59";
            ads.add(ad);
        }
        ADRespository.getInstance(App.app).saveSplashes(ads);
        MainActivity main = launch();
        assertEquals(ChoseLocalCityActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A second start would mean each expired ad had opened the screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static AlertDialog upgradePromptAt(String versionName) throws Exception {
        // Changes the version the app reads for its own package.
        shadowOf(App.app.getPackageManager()).getInternalMutablePackageInfo(App.app.getPackageName()).versionName = versionName;
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Reset so the next call's wait sees only the dialog from its own HomeActivity.
        ShadowAlertDialog.reset();
        return prompt;
    }

    @Test
    public void olderAppIsOfferedTheServersVersionAndMustTakeItBelowTheMinimum() throws Exception {
        AlertDialog optional = upgradePromptAt("2.4.9"); // server: 2.5.2, minimum 1.0
        assertEquals("发现新版本 2.5.2", shadowOf(optional).getTitle().toString());
        assertTrue(shadowOf(optional).isCancelable());
        assertEquals("忽略此版本", optional.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // 0.9 is below the minimum 1.0, so the prompt cannot be dismissed and has no ignore
        // button.
        AlertDialog forced = upgradePromptAt("0.9");
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the server's download page.
        assertEquals(host() + "/page/download", shadowOf(App.app).getNextStartedActivity().getDataString());
    }

    @Test
    public void aSignedInUserIsOfferedTheServersVersionToo() throws Exception {
        use(account("13911130028"));
        AlertDialog optional = upgradePromptAt("2.4.9"); // the user's info is asked for at the same start
        assertEquals("发现新版本 2.5.2", shadowOf(optional).getTitle().toString());
    }

    @Test
    public void aLaterPatchIsNotOfferedTheServersOlderVersion() throws Exception {
        // The test expects a part-by-part numeric comparison: 10 > 2 in the third part marks this
        // as newer, whereas as text "2.5.10" would sort below "2.5.2".
        shadowOf(App.app.getPackageManager()).getInternalMutablePackageInfo(App.app.getPackageName()).versionName = "2.5.10";
        Robolectric.buildActivity(HomeActivity.class).setup();
        long end = System.currentTimeMillis() + 3000; // the server answers the version well within this
        // A dialog that should not appear cannot be waited for, so the looper is idled for the
        // whole window before the check.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
