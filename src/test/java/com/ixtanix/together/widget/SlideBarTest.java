/*
 * Checks that SlideBar turns a touch's height into a letter and its index, and hands each down,
 * move and up event to its listener with that letter and index.
 */
package com.ixtanix.together.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlideBarTest {

    @Test
    public void touchHeightMapsToLetterAndIndex() {
        // The null attribute set builds the bar with no XML attributes, so its letters come from
        // its own defaults.
        SlideBar bar = new SlideBar(RuntimeEnvironment.getApplication(), null);
        bar.layout(0, 0, 30, 270); // 27 slots of 10px: "#", A..Z
        final List<String> got = new ArrayList<String>();
        bar.setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListenner() {
            @Override
            public void onTouchLetterChange(MotionEvent event, String s, int index) {
                // Action code, letter and index are joined into one string so that the whole
                // sequence can be checked by a single assert.
                got.add(event.getAction() + ":" + s + ":" + index);
            }
        });
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 15, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 15, 25, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 15, 265, 0));
        // y = 400 lies below the 270 px bar, and the expected list shows it reported as the last
        // slot, Z:26, rather than dropped.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 15, 400, 0));
        // DOWN, UP and MOVE print as 0, 1 and 2; the slots give 5/10 = 0 for "#", 25/10 = 2 for
        // "B" and 265/10 = 26 for "Z".
        assertEquals("[0:#:0, 2:B:2, 2:Z:26, 1:Z:26]", got.toString());
    }
}
