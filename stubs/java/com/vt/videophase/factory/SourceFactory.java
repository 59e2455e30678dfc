package com.vt.videophase.factory;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the URL-parsing plug-in (loaded by PlugInvoke through the plug-in library): there
 * is no site to parse, so it hands the given address back as the one to play.
 */
public class SourceFactory {

    public String getUrl(String title, String url) {
        return url;
    }

    public String getJsonUrl(String title, String url, Context context) {
        return toJson(url);
    }

    public String getLiveJsonUrl(String title, String url) {
        return toJson(url);
    }

    private String toJson(String url) {
        try {
            return new JSONObject().put("normal", url).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
