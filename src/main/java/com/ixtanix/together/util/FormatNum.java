package com.ixtanix.together.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time texts. Dates are "yyyy-MM-dd", times "yyyy-MM-dd HH:mm:ss", and millisecond
 * values travel as decimal strings; a text that can't be parsed gives "0".
 */
public class FormatNum {

    private static final String DATE = "yyyy-MM-dd";
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /** Today's year (0), month (1), day (2) or weekday name (3). */
    public static String StringData(int part) {
        Calendar c = Calendar.getInstance();
        switch (part) {
            case 0:
                return String.valueOf(c.get(Calendar.YEAR));
            case 1:
                return format(c.get(Calendar.MONTH) + 1);
            case 2:
                return format(c.get(Calendar.DAY_OF_MONTH));
            default:
                return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
        }
    }

    /** Two digits: 4 gives "04". */
    public static String format(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    public static String getSystemData() {
        return new SimpleDateFormat(DATE, Locale.CHINA).format(new Date());
    }

    public static String getSystemTimemillisecond() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** Milliseconds of a date (a time's date part is enough). */
    public static String getDateTomillisecond(String date) {
        return toMillis(date, DATE);
    }

    /** Milliseconds of a time. */
    public static String getTimeTomillisecond1(String time) {
        return toMillis(time, TIME);
    }

    /** The time of a millisecond value, or "" when it is not a number. */
    public static String getTimemillisecondtoTime(String millis) {
        try {
            return new SimpleDateFormat(TIME, Locale.CHINA).format(new Date(Long.parseLong(millis.trim())));
        } catch (Exception e) {
            return "";
        }
    }

    /** Whole days from one date to a later one. */
    public static int getGapCount(String startDate, String endDate) {
        long start = Long.parseLong(getDateTomillisecond(startDate));
        long end = Long.parseLong(getDateTomillisecond(endDate));
        return (int) Math.round((end - start) / (24d * 60 * 60 * 1000));
    }

    /** A length in seconds as "mm:ss", e.g. 75 gives "01:15". */
    public static String getDuration(long seconds) {
        return format((int) (seconds / 60)) + ":" + format((int) (seconds % 60));
    }

    private static String toMillis(String text, String pattern) {
        try {
            return String.valueOf(new SimpleDateFormat(pattern, Locale.CHINA).parse(text.trim()).getTime());
        } catch (Exception e) {
            return "0";
        }
    }
}
