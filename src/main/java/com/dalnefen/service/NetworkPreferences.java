/*
 * Wraps the private SharedPreferences file "networkreference" as a string key-value store.
 * putValue writes at once with commit, and getValue returns null for a missing key. The
 * constructor only logs exceptions, so a failure leaves the fields null for later calls.
 */
package com.dalnefen.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存储本地数据
 */
public class NetworkPreferences {

	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	Context context;

	public NetworkPreferences(Context context) {
		try {
			this.context = context;
			preferences = context.getSharedPreferences("networkreference", Context.MODE_PRIVATE);
			editor = preferences.edit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void putValue(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	public String getValue(String key) {
		return preferences.getString(key, null);
	}

	/**
	 * Reopens the file from the given context and replaces both fields before removing the key.
	 */
	public void removeValue(Context context, String key) {
		preferences = context.getSharedPreferences("networkreference", Context.MODE_PRIVATE);
		editor = preferences.edit();
		editor.remove(key);
		editor.commit();
	}

}
