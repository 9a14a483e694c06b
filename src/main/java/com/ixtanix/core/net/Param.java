package com.ixtanix.core.net;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Ordered list of request fields (body params or headers). A key may occur more than once; a null
 * value is kept as "".
 */
public class Param {

    private final ArrayList<String[]> pairs = new ArrayList<String[]>();

    public Param append(String key, String value) {
        pairs.add(new String[]{key, value == null ? "" : value});
        return this;
    }

    public Param append(Param p) {
        pairs.addAll(p.pairs);
        return this;
    }

    public boolean isEmpty() {
        return pairs.isEmpty();
    }

    /** k=v&amp;... with raw values, sorted by key then value, so equal sets give equal strings. */
    public String toAscString() {
        ArrayList<String[]> sorted = new ArrayList<String[]>(pairs);
        Collections.sort(sorted, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                int c = a[0].compareTo(b[0]);
                return c != 0 ? c : a[1].compareTo(b[1]);
            }
        });
        StringBuilder sb = new StringBuilder();
        for (String[] p : sorted) {
            if (sb.length() > 0) sb.append('&');
            sb.append(p[0]).append('=').append(p[1]);
        }
        return sb.toString();
    }

    /** application/x-www-form-urlencoded body, UTF-8, in append order. */
    public String toEncodeString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] p : pairs) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(p[0], "utf-8")).append('=').append(URLEncoder.encode(p[1], "utf-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    public ArrayList<NameValuePair> toList() {
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        for (String[] p : pairs) {
            list.add(new BasicNameValuePair(p[0], p[1]));
        }
        return list;
    }

    /** A later value of the same key replaces an earlier one. */
    public HashMap<String, String> toMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        for (String[] p : pairs) {
            map.put(p[0], p[1]);
        }
        return map;
    }
}
