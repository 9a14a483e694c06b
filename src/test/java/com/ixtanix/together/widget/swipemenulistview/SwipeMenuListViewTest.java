/*
 * Checks that dragging a SwipeMenuListView row to the left opens its menu, and that tapping a menu
 * item reports the adapter position and the item's index to the listener.
 */
package com.ixtanix.together.widget.swipemenulistview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeMenuListViewTest {

    @Test
    public void swipedRowMenuClickReportsPositionAndIndex() {
        // A started activity lets the list be attached, measured and laid out once it is set as
        // content.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeMenuListView list = new SwipeMenuListView(activity, null);
        list.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Two items of 100 px each, so the open menu covers the last 200 px of the row.
                for (String title : new String[]{"置顶", "踢出"}) {
                    SwipeMenuItem item = new SwipeMenuItem(activity);
                    item.setTitle(title);
                    item.setWidth(100);
                    menu.addMenuItem(item);
                }
            }
        });
        // The one-element array lets the anonymous listener store a result the test can read
        // afterwards.
        final String[] got = new String[1];
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                got[0] = position + "/" + index;
            }
        });
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[]{"a", "b", "c"}));
        activity.setContentView(list);
        // Running the looper performs the layout pass, so the list has child rows to touch.
        shadowOf(Looper.getMainLooper()).idle();

        View row = list.getChildAt(2); // row 0 is the refresh header, so this is adapter row 1
        // Every touch uses the middle of the row, so all of them stay inside that one row.
        float y = row.getTop() + row.getHeight() / 2f;
        int w = list.getWidth();
        // The drag goes from w - 10 to w - 250, 240 px to the left, which is more than the 200 px
        // menu.
        touch(list, MotionEvent.ACTION_DOWN, w - 10, y);
        touch(list, MotionEvent.ACTION_MOVE, w - 150, y);
        touch(list, MotionEvent.ACTION_MOVE, w - 250, y);
        touch(list, MotionEvent.ACTION_UP, w - 250, y);
        // the menu (two items of 100px) is now open at the row's right end: tap the second item
        touch(list, MotionEvent.ACTION_DOWN, w - 50, y);
        touch(list, MotionEvent.ACTION_UP, w - 50, y);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 is the adapter row "b" and index 1 is the second item.
        assertEquals("1/1", got[0]);
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time, event time and meta state are all 0; the tested code only uses the action and
        // position.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // Each event is returned to the pool once it has been dispatched.
        e.recycle();
    }
}
