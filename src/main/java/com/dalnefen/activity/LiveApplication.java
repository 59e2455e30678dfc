/*
 * Sets up process-wide state at startup: records the app version, starts the network request queue
 * and Fresco image loading, then publishes the application and a preference store through static
 * fields. Statistics setup runs last, inside a try block, so an exception there is printed and
 * startup still completes.
 */
package com.dalnefen.activity;

import android.app.Application;
import android.content.Context;

import com.dalnefen.image.FrescoHelper;
import com.dalnefen.net.volley.RequestManager;
import com.dalnefen.service.NetworkPreferences;
import com.dalnefen.util.DeviceInfo;
import com.statistic2345.log.Statistics;

public class LiveApplication extends Application {
	/**
	 * 全局上下文
	 */
	public static Context appContext;

	/**
	 * 全局配置Preference
	 */
	public static NetworkPreferences configStore;
	
	@Override
	public void onCreate() {
		super.onCreate();

		// versionName holds the value of DeviceInfo.getVersionName. It is an empty string until
		// onCreate.
		LiveApplication.versionName = DeviceInfo.getVersionName(getApplicationContext());
		/* 初始化相关组件 */
		RequestManager.init(getApplicationContext());
		FrescoHelper.initFresco(getApplicationContext());

		appContext = this;
		// configStore stays null until this line; MainActivity reads it through the static field
		// when checking the plugin version.
		configStore = new NetworkPreferences(this);

		// init network request queue
		RequestManager.init(this);

		try {
			// init statistics
			Statistics.setDebug(false);
			Statistics.init(this);
			Statistics.setAppStartInterval(this, 5);
			Statistics.setAppActivateInterval(this, 10);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String versionName = "";
}
