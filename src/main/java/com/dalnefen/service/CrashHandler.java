/*
 * Process-wide uncaught-exception handler kept as one static instance. init stores the context,
 * optionally one activity and an ActivityManager, and installs this object as the default handler
 * after remembering the previous one. On a crash with a non-null throwable it gathers the app
 * version and the Build fields into deviceInfo and builds a text report with the stack trace and
 * its causes. It then waits one second, finishes every registered activity and kills the process.
 * The previous handler is called only for a null throwable.
 */
package com.dalnefen.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.dalnefen.widget.NetWarningDialog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Static and read by handleException, so an init overload must run before a crash for
     * collectDeviceInfo to have a context.
     */
    private static Context appContext;
    /**
     * Every activity here is finished before the process is killed; setActivities replaces the
     * whole list.
     */
    private List<Activity> activities = new ArrayList<Activity>();
    private Map<String, String> deviceInfo = new HashMap<String, String>();
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    static NetWarningDialog dialog;
    ActivityManager activityManager;

    public static CrashHandler getInstance() {
        return instance;
    }

    public List<Activity> getActivities() {
        return activities;
    }

    public void setActivities(List<Activity> activities) {
        this.activities = activities;
    }

    /**
     * Each call adds one more activity and captures whatever default handler is current, which
     * after an earlier init is this instance.
     */
    public void init(Activity activity, Context context, ActivityManager activityManager) {
        activities.add(activity);
        appContext = context;
        this.activityManager = activityManager;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Same as the other init, but registers no activity or ActivityManager.
     */
    public void init(Context context) {
        appContext = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException is false only for a null throwable; if there is also no previous handler
        // the else branch still kills the process.
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // One-second pause before the activities are finished and the process ends.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.e("info", "error : ", e);
            }
            for (Activity activity : activities) {
                try {
                    activity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // killProcess followed by System.exit(0) ends the process, so nothing after this loop
            // runs.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }


    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        } else {
            collectDeviceInfo(appContext);
            saveCrashInfo(ex);
            return true;
        }
    }

    public void collectDeviceInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing versionName is stored as the string "null"; versionCode is stored as
                // its decimal text.
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Exception", "an error occured when collect package info", e);
        }
        // Reads every field Build declares by reflection, keyed by field name; an instance field
        // or a null value throws on get(null) or toString, and is logged and skipped.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
                Log.d("Exception", field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Log.e("Exception", "an error occured when collect crash info", e);
            }
        }
    }

    private String saveCrashInfo(Throwable ex) {
        // Report lines are key=value in HashMap iteration order, followed by the throwable's stack
        // trace.
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // Walks the cause chain to its end, printing each cause's trace after the main one.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        writer.toString();
        return null;
    }
}
