package com.yidong2345.pluginlibrary.upgrade;

import android.content.Context;
import android.util.Log;

import com.yidong2345.pluginlibrary.install.IInstallCallBack;
import com.yidong2345.pluginlibrary.pm.CMPackageManager;

/**
 * Stand-in for the maker's plug-in library: the plug-in update check. There is no update server
 * to ask for a newer plug-in, so it (re)installs the built-in one and reports through the callback.
 */
public class UpgradeUtils {

    public static void checkUpdaeAndInstall(Context context, String appKey, String packageName, String channel,
            String version, String pluginName, IInstallCallBack callBack) {
        Log.i("UpgradeUtils", "no newer " + packageName + " than " + version + ", installing the built-in one");
        CMPackageManager.getInstance(context).installBuildinApps(packageName, callBack);
    }
}
