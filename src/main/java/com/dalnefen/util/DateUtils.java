/*
 * Static helpers that turn dates, second counts and clock-time strings into display text, and
 * compare two millisecond timestamps by calendar day. Each method creates its own SimpleDateFormat
 * or Calendar, so no formatter state is shared between calls.
 */
package com.dalnefen.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * 一天，86400000毫秒
     */
    public static final int ONE_DAY_MILLIS = 86400000;

    public static String formatToday() {
        // The pattern gives a four-digit year and a zero-padded month and day, separated by the
        // Chinese year, month and day characters, in the default time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        return df.format(new Date());
    }

    public static String formatDate(java.sql.Date date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        return df.format(date);
    }

    public static String formatDuration(int duration) {
        // The input is a count of seconds. 3725 splits into 1 hour, 2 minutes and 5 seconds and
        // prints as "01:02:05". 125 is under an hour, so it prints as "02:05" with no hour field.
        int duration_h = duration / 3600;
        int duration_m = (duration %3600) / 60;
        int duration_s = ((duration %3600) %60);
        String durationStr;
        if (duration >= 3600) {
            durationStr = String.format("%02d:%02d:%02d", duration_h, duration_m, duration_s);
        } else {
            durationStr = String.format("%02d:%02d", duration_m, duration_s);
        }
        return durationStr;
    }

    public static String formatTimeHHmm(String timeStr) {
        // Callers get this empty string for null or empty input and for text that fails to parse
        // as HH:mm:ss. "13:45:30" yields "13:45".
        String timeHHmm = "";
        if (!TextUtils.isEmpty(timeStr)) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            Date d;
            try {
                d = sdf.parse(timeStr);
                timeHHmm = format.format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return timeHHmm;
    }

    /**
     * 判断两个时间是否为同一天
     * @param day 毫秒时间
     * @param currentTime 毫秒时间
     */
    public static boolean isSameDay(long day, long currentTime){
        boolean isSameDay = true;

        Calendar calendarToday;
        try {
            // One Calendar in the default time zone is reused for both timestamps. They match only
            // when both the year and the day-of-year are equal, and any exception yields false.
            calendarToday = Calendar.getInstance();
            //传过来的时间
            calendarToday.setTimeInMillis(day);
            int oldYear = calendarToday.get(Calendar.YEAR);
            int oldDay = calendarToday.get(Calendar.DAY_OF_YEAR);

            //当前时间
            calendarToday.setTimeInMillis(currentTime);
            int currentYear = calendarToday.get(Calendar.YEAR);
            int currentDay = calendarToday.get(Calendar.DAY_OF_YEAR);

            isSameDay = oldYear == currentYear && oldDay == currentDay;
        } catch (Exception e) {
            isSameDay = false;
            e.printStackTrace();
        }
        return isSameDay;
    }
}
