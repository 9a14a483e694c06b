/*
 * Lets the user pan and zoom an image in a PhotoView, then cuts a square out of it as a new
 * bitmap. onFinishInflate sizes the content view to a square as wide as the device. setImageBitmap
 * records the device size and shows the image. getBitmap redraws the image through PhotoView's
 * current display matrix and crops the square.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixtanix.core.util.Device;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;

import uk.co.senab.photoview.PhotoView;

public class ClipImageViewWidget extends FrameLayout {
    private final String TAG = ClipImageViewWidget.class.getSimpleName();
    private View content;
    private PhotoView photoView;
    private Bitmap circle;
    private Bitmap rect;
    private Paint paint;
    private Bitmap maskBitmap;
    private int width;
    private int height;

    public ClipImageViewWidget(Context context) {
        super(context);
        paint = new Paint();
    }

    public ClipImageViewWidget(Context context, AttributeSet attr) {
        super(context, attr);
        paint = new Paint();
    }

    public ClipImageViewWidget(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        paint = new Paint();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        content = findViewById(R.id.content);
        // The square matches the width × width region that getBitmap cuts out.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Device.getInstance(App.app).getDeviceWidth(), Device.getInstance(App.app).getDeviceWidth());
        content.setLayoutParams(lp);

        photoView = (PhotoView) findViewById(R.id.photo);
    }
    public Bitmap getBitmap() {
        if (photoView.getDrawable() == null) {
            return null;
        }

        // width and height stay 0 until setImageBitmap runs, and createBitmap rejects a 0 size, so
        // setImageBitmap must be called first. The RGB_565 bitmap has no alpha channel.
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bm);
        Matrix m = new Matrix();
        m.set(photoView.getDisplayMatrix());
        canvas.concat(m);
        photoView.getDrawable().draw(canvas);
        // Takes the vertically centered square. On a 1080 × 1920 device the crop starts at row
        // (1920 - 1080) / 2 = 420 and is 1080 rows high.
        Bitmap b= Bitmap.createBitmap(bm,0,(height-width)/2,width,width);
        // createBitmap can return its source when the region covers all of it. Recycling only a
        // distinct bitmap keeps the returned one usable.
        if (bm != b)
        {
            bm.recycle();
        }
        return b;
    }

    public void setImageBitmap(Bitmap originalBitmap) {

        width = Device.getInstance(App.app).getDeviceWidth();
        height = Device.getInstance(App.app).getDeviceHeight();
        Logger.e(TAG, width + "-----" + height);

        photoView.setImageBitmap(originalBitmap);
    }


}
