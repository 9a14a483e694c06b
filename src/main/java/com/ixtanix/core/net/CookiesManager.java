/*
 * Keeps cookies in memory, keyed by host name. saveFromResponse replaces any kept cookie for that
 * host that has the same name. loadForRequest returns the host's unexpired cookies that match the
 * url and drops expired ones as it goes. The map is static and every access locks it, so all
 * instances and threads share one store.
 */
package com.ixtanix.core.net;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps the cookies the server sets, per host, for the life of the process. OkHttp builds one
 * manager per request, so the store is shared by all of them.
 */
public class CookiesManager implements CookieJar {

    /**
     * Maps a host to its cookies. Each list is read or changed only while holding the lock on this
     * map.
     */
    private static final HashMap<String, List<Cookie>> store = new HashMap<String, List<Cookie>>();

    public CookiesManager(Context context) {
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        synchronized (store) {
            List<Cookie> kept = store.get(url.host());
            if (kept == null) {
                kept = new ArrayList<Cookie>();
                store.put(url.host(), kept);
            }
            for (Cookie c : cookies) {
                for (Iterator<Cookie> it = kept.iterator(); it.hasNext(); ) {
                    // Only the name is compared, so a new cookie replaces a kept one with that
                    // name even when path or domain differ.
                    if (it.next().name().equals(c.name())) it.remove();
                }
                kept.add(c);
            }
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<Cookie>();
        synchronized (store) {
            List<Cookie> kept = store.get(url.host());
            if (kept != null) {
                for (Iterator<Cookie> it = kept.iterator(); it.hasNext(); ) {
                    Cookie c = it.next();
                    if (c.expiresAt() < System.currentTimeMillis()) it.remove();
                    else if (c.matches(url)) result.add(c);
                }
            }
        }
        return result;
    }
}
