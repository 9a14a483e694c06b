// Stand-in for the android-spinnerwheel library (antistatic.spinnerwheel), never published to a
// Maven repository: the vertical wheel that layouts inflate.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Dragging up by one row height moves to the next item, dragging down to the previous one; a fling
 * moves by the rows it would cover in a tenth of a second.
 */
public class WheelVerticalView extends AbstractWheel {

    private float lastY;
    private final GestureDetector flingDetector;

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        flingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                moveBy(Math.round(-velocityY * 0.1f / itemHeight()));
                return true;
            }
        });
    }

    private float itemHeight() {
        if (getChildCount() > 0 && getChildAt(0).getHeight() > 0) {
            return getChildAt(0).getHeight();
        }
        if (getHeight() > 0 && visibleItems > 0) {
            return (float) getHeight() / visibleItems;
        }
        return 48 * getResources().getDisplayMetrics().density;
    }

    private void moveBy(int steps) {
        if (steps == 0 || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int target = Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, currentItem + steps));
        setCurrentItem(target);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (flingDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float h = itemHeight();
                int steps = (int) ((lastY - event.getY()) / h);
                if (steps != 0) {
                    lastY -= steps * h;
                    moveBy(steps);
                }
                break;
        }
        return true;
    }
}
