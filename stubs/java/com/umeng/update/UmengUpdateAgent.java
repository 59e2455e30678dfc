package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's update agent: there is no update server to ask, so it keeps the settings
 * and answers that there is no update.
 */
public class UmengUpdateAgent {

    private static boolean updateOnlyWifi = true;
    private static boolean deltaUpdate = true;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void setDeltaUpdate(boolean delta) {
        deltaUpdate = delta;
    }

    public static void update(Context context) {
        Log.i("UmengUpdateAgent", "no update (onlyWifi=" + updateOnlyWifi + ", delta=" + deltaUpdate + ")");
    }
}
