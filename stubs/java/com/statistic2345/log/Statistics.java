/*
 * Each call only updates static fields. Lines are logged only after init and with debug on, and
 * exitStatistic stops them again.
 */
package com.statistic2345.log;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

/**
 * Stand-in for the maker's statistics SDK: keeps its settings and the current page in memory
 * and logs them when debug is on; it sends nothing.
 */
public class Statistics {

    private static final String TAG = "Statistics";
    private static boolean debug;
    private static boolean started;
    private static int startInterval;
    private static int activateInterval;
    private static String page;
    private static long resumedAt;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void init(Context context) {
        started = true;
        log("init " + context.getPackageName());
    }

    public static void setAppStartInterval(Context context, int seconds) {
        startInterval = seconds;
    }

    public static void setAppActivateInterval(Context context, int seconds) {
        activateInterval = seconds;
    }

    public static void onResume(Context context) {
        page = context.getClass().getName();
        resumedAt = SystemClock.elapsedRealtime();
        log("onResume " + page);
    }

    public static void onPause(Context context) {
        log("onPause " + context.getClass().getName() + " " + (SystemClock.elapsedRealtime() - resumedAt) + "ms");
        page = null;
    }

    public static void exitStatistic() {
        log("exit, intervals " + startInterval + "/" + activateInterval);
        started = false;
        page = null;
    }

    private static void log(String msg) {
        if (debug && started) {
            Log.d(TAG, msg);
        }
    }
}
