/*
 * Parses an ads array into nested AdBean entries. Each entry can report, from its eft and ept
 * strings, whether it has started and whether it has ended, measured against the device clock.
 * Both checks read the strings in yyyy-MM-dd HH:mm:ss form, using the default locale and time
 * zone.
 */
package com.ixtanix.together.bean;

import android.text.TextUtils;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdBeans extends DamaiBaseBean {

    public ArrayList<AdBean> ads = new ArrayList<AdBean>();

    @Override
    protected void onParseJson(final JSONObject json) throws Exception {
        super.onParseJson(json);
        // Without an ads key the list stays empty, and a repeated parse appends because the list
        // is never cleared.
        if (json.has("ads")) {
            final JSONArray arr = json.getJSONArray("ads");
            for (int i = 0; i < arr.length(); i++) {
                AdBean recipeIngreida = new AdBean();
                final JSONObject d = arr.getJSONObject(i);
                recipeIngreida.onParseJson(d);
                ads.add(recipeIngreida);
            }
        }
    }

    /**
     * One element of ads, where eft and ept are time strings that isEffect and isExpire check.
     */
    public static class AdBean extends DamaiBaseBean {
        private static final long serialVersionUID = -8131941193408303823L;
        public long dr;
        public String iu, ju;
        public int id;
        public String eft;
        public String ept;

        /**
         * Returns true only once the current time is strictly past ept. An empty or null ept means
         * no end, so the result is false, while an ept that cannot be parsed counts as expired.
         * For example, an ept one minute ahead of now gives false.
         */
        public boolean isExpire() {
            boolean isEx = true;

            if (TextUtils.isEmpty(ept))
                return false;
            // A formatter is built on each call, so no SimpleDateFormat instance, which is not
            // thread-safe, is shared between calls.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = null;
            try {
                date = format.parse(ept);
            } catch (ParseException e) {
                // A parse failure is logged and returns the initial true.
                Logger.w(e);
                return isEx;
            }

            // Compares epoch milliseconds, with the parsed wall-clock text taken in the default
            // time zone.
            isEx = System.currentTimeMillis() > date.getTime();
            return isEx;
        }

        /**
         * 判断是否生效
         */
        public boolean isEffect() {
            boolean isEx = true;

            // An empty or null eft means the entry is in effect at once. An eft that cannot be
            // parsed also counts as in effect, through the initial true.
            if (TextUtils.isEmpty(eft))
                return true;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = null;
            try {
                date = format.parse(eft);
            } catch (ParseException e) {
                Logger.w(e);
                return isEx;
            }

            // At exactly the eft instant this still returns false, because the comparison is
            // strict.
            isEx = System.currentTimeMillis() > date.getTime();
            return isEx;
        }

        @Override
        protected void onParseJson(final JSONObject json) throws Exception {
            super.onParseJson(json);
        }

    }

}
