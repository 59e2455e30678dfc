package com.yidong2345.pluginlibrary.api;

import android.content.Context;

import com.yidong2345.pluginlibrary.pm.CMPackageManager;

/**
 * Stand-in for the maker's plug-in library: loads an installed plug-in. The built-in plug-in's
 * classes are on the app's class path, so its class loader is the one that loaded the app.
 */
public class TargetActivator {

    public static void loadAndGetClassLoader(Context context, String packageName, IGetClassLoaderCallback callback) {
        if (CMPackageManager.getInstance(context).isPackageInstalled(packageName)) {
            callback.getClassLoaderCallback(TargetActivator.class.getClassLoader());
        } else {
            callback.getClassLoaderCallback(null);
        }
    }
}
