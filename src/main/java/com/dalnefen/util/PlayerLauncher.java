/*
 * Starts one of two player activities from the given Context, passing playback parameters as
 * string intent extras.
 */
package com.dalnefen.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalnefen.cibn.CIBNPlayerActivity;
import com.dalnefen.customplayer.CiPlayerActivity;

import java.util.HashMap;

public class PlayerLauncher {

    //聚合播放器
    public static void launchPlayer(Context context, HashMap<String, String> data) {
        Log.i("info", "onToCiCommon");
        // Copies six fixed keys from data into extras of the same names. A key absent from the map
        // gives a null extra, and data itself must not be null.
        Intent intent = new Intent(context, CiPlayerActivity.class);
        intent.putExtra("play_url", data.get("play_url"));
        intent.putExtra("play_name", data.get("play_name"));
        intent.putExtra("play_straight", data.get("play_straight"));
        intent.putExtra("play_tvid", data.get("play_tvid"));
        intent.putExtra("play_tvtype", data.get("play_tvtype"));
        intent.putExtra("play_source", data.get("play_source"));
        context.startActivity(intent);
    }

    //CIBN播放器
    public static void launchCibnPlayer(Context context, String liveId, String liveName) {
        Log.i("info", "onToCIBN");
        // Extra keys come from CIBNPlayerActivity's constants, so both sides agree on the names.
        Intent intent = new Intent(context, CIBNPlayerActivity.class);
        intent.putExtra(CIBNPlayerActivity.KEY_LIVE_ID, liveId);
        intent.putExtra(CIBNPlayerActivity.KEY_LIVE_NAME, liveName);
        context.startActivity(intent);
    }

}
