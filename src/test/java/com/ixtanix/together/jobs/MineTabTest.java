package com.ixtanix.together.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.ixtanix.together.JobTest;
import com.ixtanix.together.R;
import com.ixtanix.together.new_ui.HomeLoginFragment;
import com.ixtanix.together.new_ui.HomeUserFragment;
import com.ixtanix.together.ui.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Base of the tests that start from the home screen's mine tab. */
public abstract class MineTabTest extends JobTest {

    /** The home screens a test opened; destroyed after it, so that their login tabs stop taking sign-in events. */
    static final List<ActivityController<HomeActivity>> homes = new ArrayList<>();

    /**
     * The profile tab resizes its tabs on every pre-draw, which asks for the next frame: with frames
     * that cost no time the looper never idles, so frames wait for the clock that settle moves.
     * Glide outlives the test's application: a load whose answer the last test's looper dropped would
     * hold every later load of the same picture, and its disk cache stays in the first test's
     * folder. Each test starts a new Glide.
     */
    @Before
    public void framesTakeTimeAndGlideStartsAfresh() throws Exception {
        ShadowChoreographer.setPaused(true);
        clear(Glide.class, null, "glide");
        clear(RequestManagerRetriever.class, RequestManagerRetriever.get(), "applicationManager");
        clear(DiskLruCacheWrapper.class, null, "wrapper");
    }

    private static void clear(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, null);
    }

    @After
    public void closeHomes() {
        for (ActivityController<HomeActivity> home : homes) home.pause().stop().destroy();
        homes.clear();
    }

    /** Runs the main looper, 20 ms of clock a turn, until the condition holds (10 s at most). */
    static void settle(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /** The home screen with its mine tab tapped. */
    static HomeActivity mineTab() throws Exception {
        homes.add(Robolectric.buildActivity(HomeActivity.class).setup());
        HomeActivity home = homes.get(homes.size() - 1).get();
        home.findViewById(R.id.bar_mine).performClick();
        settle(() -> shown(home, HomeLoginFragment.class) != null || shown(home, HomeUserFragment.class) != null);
        return home;
    }

    /** The user leaves the home screen for another and comes back to it. */
    static void backHome() {
        homes.get(homes.size() - 1).pause().stop().restart().resume();
    }

    /** The view of the home's fragment when it is the one shown, else null. */
    static View shown(HomeActivity home, Class<?> fragment) {
        Fragment f = home.getSupportFragmentManager().findFragmentByTag(fragment.getSimpleName());
        return f != null && f.isVisible() ? f.getView() : null;
    }

    /** Waits until the home's fragment is shown with the text in it; its view. */
    static View shows(HomeActivity home, Class<?> fragment, String text) throws Exception {
        settle(() -> shown(home, fragment) != null && texts(shown(home, fragment)).contains(text));
        return shown(home, fragment);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Waits for the activity to start the screen, dropping other starts, and creates it. */
    static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        return Robolectric.buildActivity(screen, opened(from, screen).intent).setup().get();
    }

    /** Waits for the activity to start the screen (for a result or not), dropping other starts. */
    static ShadowActivity.IntentForResult opened(Activity from, Class<?> screen) throws Exception {
        settle(() -> {
            ShadowActivity.IntentForResult start = shadowOf(from).peekNextStartedActivityForResult();
            if (start != null && !screen.getName().equals(start.intent.getComponent() == null ? "" : start.intent.getComponent().getClassName())) {
                shadowOf(from).getNextStartedActivityForResult();
                return false;
            }
            return start != null;
        });
        return shadowOf(from).getNextStartedActivityForResult();
    }
}
