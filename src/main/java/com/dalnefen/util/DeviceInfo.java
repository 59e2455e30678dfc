/*
 * Static helpers that read this app's package data, close an activity with a transition and probe
 * for classes. The lookups return an empty string or false instead of throwing when the package or
 * class is not found.
 */
package com.dalnefen.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dalnefen.R;

/**
 * 应用及设备信息
 */
public class DeviceInfo {

    /* 应用版本名，取不到时为空串 */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /* 渠道名：application的meta-data UMENG_CHANNEL */
    public static String getChannelName(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing metaData bundle or missing key gives an empty string; a non-string value
            // such as a number is turned into text by String.valueOf.
            Object channel = appInfo.metaData == null ? null : appInfo.metaData.get("UMENG_CHANNEL");
            return channel == null ? "" : String.valueOf(channel);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /* 关闭页面并播放退出动画 */
    public static void finishActivityWithAnimation(Activity activity) {
        activity.finish();
        // Must come right after finish, so these enter and exit animations replace the default
        // transition.
        activity.overridePendingTransition(R.anim.lv_push_right_in, R.anim.lv_push_right_out);
    }

    /* 类是否能由context的类加载器加载 */
    public static boolean isClassLoaded(Context context, String className) {
        try {
            // Passing false loads the class without running its static initialisers, so only its
            // presence is checked.
            Class.forName(className, false, context.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
