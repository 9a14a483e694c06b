/*
 * Reads and writes one private SharedPreferences file through a lazily created single instance;
 * each call takes a Context only to open that file. Plain values come back as a default when the
 * key is absent. save and read round-trip a Serializable object by storing it as a Base64 string
 * through saveString, so an object and a string under one key share the same slot.
 */
package com.ixtanix.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Key/value settings in the app's SharedPreferences. Objects are stored Java-serialized.
 */
public class SharePersistent {

    private static final String PREFS = "share_persistent";

    private static SharePersistent instance;

    protected SharePersistent() {
    }

    public static SharePersistent getInstance() {
        if (instance == null) {
            instance = new SharePersistent();
        }
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public void saveString(Context context, String key, String value) {
        // commit writes to disk before it returns, so it blocks the calling thread.
        prefs(context).edit().putString(key, value).commit();
    }

    public void saveInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public void saveBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public void deletePerference(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }

    public void save(Context context, String key, Object value) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(value);
            oos.close();
            // Base64 lets the serialized bytes be stored as a preference string. Any failure, such
            // as a value that is not Serializable, is logged and leaves the key as it was.
            saveString(context, key, Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
        } catch (Exception e) {
            Logger.w(e);
        }
    }

    /** The object saved under key, or null when there is none or it can't be read back. */
    public Object read(Context context, String key) {
        String s = getString(context, key);
        // An absent key reads as the empty string, which counts here as nothing saved.
        if (s.length() == 0) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(s, Base64.DEFAULT)));
            Object o = ois.readObject();
            ois.close();
            return o;
        } catch (Exception e) {
            Logger.w(e);
            return null;
        }
    }
}
