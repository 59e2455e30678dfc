package com.yidong2345.pluginlibrary.api;

/**
 * Stand-in for the maker's plug-in library: receives the class loader of a plug-in (null when it
 * is not installed).
 */
public interface IGetClassLoaderCallback {

    void getClassLoaderCallback(ClassLoader classLoader);
}
