package com.ixtanix.together.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixtanix.core.util.Logger;

import java.io.FileOutputStream;

public class BitmapTools {

    private static final int RECIPE_WIDTH = 720;

    /**
     * Decodes path, halving the size while the result stays at least w x h, so a large photo does
     * not fill the memory. Null when the file is no picture.
     */
    public static Bitmap getBitmap(String path, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /** Shrinks the picture at path to at most 720 pixels wide and saves it there as JPEG. */
    public static void resizeRecipePic(String path) {
        try {
            Bitmap bitmap = getBitmap(path, RECIPE_WIDTH, RECIPE_WIDTH);
            if (bitmap == null) {
                return;
            }
            if (bitmap.getWidth() > RECIPE_WIDTH) {
                int height = bitmap.getHeight() * RECIPE_WIDTH / bitmap.getWidth();
                bitmap = Bitmap.createScaledBitmap(bitmap, RECIPE_WIDTH, height, true);
            }
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (Exception e) {
            Logger.w(e);
        }
    }
}
