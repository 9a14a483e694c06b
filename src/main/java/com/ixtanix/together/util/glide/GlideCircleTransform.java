/*
 * A Glide transformation that cuts a centred square from the source and paints that square into an
 * equal-sized bitmap through a circular shader.
 */
package com.ixtanix.together.util.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Crops a picture to the largest centred circle.
 */
public class GlideCircleTransform extends BitmapTransformation {

    public GlideCircleTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap src, int outWidth, int outHeight) {
        // This is the side of the square. For example, a 400×300 source gives 300, cut from x 50,
        // y 0; outWidth and outHeight are not used.
        int size = Math.min(src.getWidth(), src.getHeight());
        Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - size) / 2, (src.getHeight() - size) / 2, size, size);
        // Reuses a pooled bitmap of that size when one exists, and otherwise allocates one.
        Bitmap out = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (out == null) {
            out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        float r = size / 2f;
        // Only the inscribed circle is painted; pixels outside it are not drawn.
        new Canvas(out).drawCircle(r, r, r, paint);
        return out;
    }

    @Override
    public String getId() {
        // Every instance shares this id, so Glide's cache treats all circle crops of a source as
        // one result.
        return getClass().getName();
    }
}
