/*
 * Compile-time build constants for the app: its identifier, build type, version code and name, a
 * channel key name, and debugging turned off.
 */
package com.dalnefen;

public final class AppConfig {
    public static final String APPLICATION_ID = "com.dalnefen";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final String UMENG_CHANNEL_KEY = "_UMENG_CHANNEL_VALUE";
    public static final boolean DEBUG = false;
}
