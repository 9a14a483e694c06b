package com.ixtanix.together.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;

import com.ixtanix.core.util.Logger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves pictures to local files and composes share and watermark pictures.
 */
public class MakeImages {

    /**
     * Saves bitmap as JPEG under the app's image folder, the file named after name, and returns
     * the file's path (null when it can't be written).
     */
    public static String saveImage1(String name, Bitmap bitmap) {
        File dir = new File(Environment.getExternalStorageDirectory(), "damai/images");
        return write(new File(dir, name.replaceAll("[^\\w.-]", "_") + ".jpg"), bitmap);
    }

    /** Saves bitmap to a new file in the app's cache folder and returns its path. */
    public static String saveImage(Context context, Bitmap bitmap) {
        return write(new File(context.getExternalCacheDir(), "share_" + System.currentTimeMillis() + ".jpg"), bitmap);
    }

    /** Saves bitmap into the phone's pictures folder and tells the gallery about it. */
    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String path = write(new File(dir, "together_" + System.currentTimeMillis() + ".jpg"), bitmap);
        if (path != null) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
        }
    }

    /** The picture with a white band below it holding "@name". */
    public static Bitmap creatShareBitmap(Context context, Bitmap src, String name) {
        int band = src.getWidth() / 10;
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight() + band, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(src, 0, 0, null);
        Paint paint = textPaint(Color.DKGRAY, band / 2);
        canvas.drawText("@" + name, band / 3, src.getHeight() + band * 2 / 3, paint);
        return out;
    }

    /** The picture with mark in its lower right corner and the two texts in its lower left. */
    public static Bitmap createBitmap(Bitmap src, Bitmap mark, String title, String from) {
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(src, 0, 0, null);
        if (mark != null) {
            canvas.drawBitmap(mark, w - mark.getWidth() - 10, h - mark.getHeight() - 10, null);
        }
        Paint paint = textPaint(Color.WHITE, Math.max(12, w / 30));
        canvas.drawText(title, 10, h - paint.getTextSize() * 2 - 10, paint);
        canvas.drawText(from, 10, h - paint.getTextSize() - 10, paint);
        return out;
    }

    private static Paint textPaint(int color, float size) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(size);
        return paint;
    }

    private static String write(File file, Bitmap bitmap) {
        try {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            Logger.w(e);
            return null;
        }
    }
}
