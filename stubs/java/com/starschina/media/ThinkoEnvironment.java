package com.starschina.media;

import android.content.Context;

/**
 * Stand-in for the Thinko live player SDK's environment: the SDK's own player service and server
 * are not rebuilt, so setting up only keeps the application context for the player views.
 */
public class ThinkoEnvironment {

    static Context appContext;

    public static void setUp(Context context) {
        appContext = context.getApplicationContext();
    }
}
