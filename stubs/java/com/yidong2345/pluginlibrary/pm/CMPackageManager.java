package com.yidong2345.pluginlibrary.pm;

import android.content.Context;
import android.content.SharedPreferences;

import com.yidong2345.pluginlibrary.install.IInstallCallBack;

/**
 * Stand-in for the maker's plug-in library: the package manager of plug-ins. The built-in
 * plug-ins ship inside the app (their classes are on its class path), so installing one records
 * its package and version in SharedPreferences.
 */
public class CMPackageManager {

    /** Failure reason: the app ships no plug-in of that package. */
    public static final int INSTALL_FAILED_NO_BUILDIN = -1;

    /** Built-in plug-ins: package name, version. */
    private static final String[][] BUILDIN_APPS = {{"com.cinema2345.parseurl", "2"}};

    private final SharedPreferences installed;

    private CMPackageManager(Context context) {
        installed = context.getApplicationContext().getSharedPreferences("plugin_packages", Context.MODE_PRIVATE);
    }

    /** The state lives in SharedPreferences, so each caller may get its own manager over it. */
    public static CMPackageManager getInstance(Context context) {
        return new CMPackageManager(context);
    }

    public void installBuildinApps(String packageName, IInstallCallBack callBack) {
        for (String[] app : BUILDIN_APPS) {
            if (app[0].equals(packageName)) {
                installed.edit().putString(packageName, app[1]).commit();
                callBack.onPacakgeInstalled(packageName, app[1]);
                return;
            }
        }
        callBack.onPackageInstallFail(packageName, INSTALL_FAILED_NO_BUILDIN);
    }

    public boolean isPackageInstalled(String packageName) {
        return installed.contains(packageName);
    }
}
