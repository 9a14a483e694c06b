package com.ixtanix.together.widget.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image clipped to a round shape: a circle (an oval in a view that
 * isn't square), or a rectangle with rounded corners when a subclass sets cornerRadius.
 */
public class RoundedImageView extends ImageView {
    /** Corner radius in pixels; below 0 the image is clipped to an oval. */
    protected float cornerRadius = -1;
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        if (cornerRadius < 0)
            path.addOval(rect, Path.Direction.CW);
        else
            path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
