package com.ixtanix.together.util;

import android.os.Handler;

import com.bumptech.glide.Glide;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Size and clearing of Glide's picture cache on disk.
 */
public class ImageCatchUtil {

    private static ImageCatchUtil instance;

    public static ImageCatchUtil getInstance() {
        if (instance == null) {
            instance = new ImageCatchUtil();
        }
        return instance;
    }

    /** Clears the disk cache off the main thread, then sends handler an empty message. */
    public void clearImageDiskCache(final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Glide.get(App.app).clearDiskCache();
                } catch (Exception e) {
                    Logger.w(e);
                }
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /** The cache's size as text, e.g. "1.5MB". */
    public String getCacheSize() {
        double size = sizeOf(Glide.getPhotoCacheDir(App.app));
        String[] units = {"B", "KB", "MB", "GB"};
        int u = 0;
        while (size >= 1024 && u < units.length - 1) {
            size /= 1024;
            u++;
        }
        return new DecimalFormat("0.#").format(size) + units[u];
    }

    private static long sizeOf(File f) {
        if (f == null || !f.exists()) {
            return 0;
        }
        if (f.isFile()) {
            return f.length();
        }
        long sum = 0;
        File[] files = f.listFiles();
        if (files != null) {
            for (File c : files) {
                sum += sizeOf(c);
            }
        }
        return sum;
    }
}
