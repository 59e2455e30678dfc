package com.yidong2345.pluginlibrary.install;

/**
 * Stand-in for the maker's plug-in library: the result of installing a plug-in.
 */
public interface IInstallCallBack {

    void onPackageInstallFail(String packageName, int reason);

    void onPacakgeInstalled(String packageName, String version);
}
