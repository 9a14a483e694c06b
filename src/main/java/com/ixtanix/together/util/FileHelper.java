package com.ixtanix.together.util;

import android.content.Context;

import com.ixtanix.core.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Local file copies and deletes, and texts read from the app's assets and raw resources.
 */
public class FileHelper {

    /** Copies src over dst, creating dst's folder; a failure is logged and leaves no result. */
    public static void copyFile(String src, String dst) {
        try {
            File out = new File(dst);
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            InputStream in = new FileInputStream(src);
            try {
                copy(in, new FileOutputStream(out));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Logger.w(e);
        }
    }

    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    /** The UTF-8 text of assets/name, or "" when it can't be read. */
    public static String getAssetsText(Context context, String name) {
        try {
            return read(context.getAssets().open(name));
        } catch (IOException e) {
            Logger.w(e);
            return "";
        }
    }

    /** The UTF-8 text of a raw resource, or "" when it can't be read. */
    public static String readFromRaw(Context context, int rawId) {
        try {
            return read(context.getResources().openRawResource(rawId));
        } catch (Exception e) {
            Logger.w(e);
            return "";
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toString("utf-8");
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
