/*
 * Base activity that screens can extend. On create it applies a slide-in transition, stores the
 * application context in a static field and creates a CrashHandler, and on resume and pause it
 * reports to two analytics agents. Subclasses can opt in to connectivity broadcasts by calling
 * registerNetworkReceiver and later unregisterNetworkReceiver. The inner receiver turns each
 * connectivity change into one of three overridable callbacks. isDestroyed records whether
 * onDestroy has run.
 */
package com.dalnefen.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dalnefen.R;
import com.dalnefen.service.CrashHandler;
import com.statistic2345.log.Statistics;
import com.umeng.analytics.MobclickAgent;

/**
 * 说明：继承FragmentActivity，抽取所有Activity共有的属性和方法，作为基类
 */
@SuppressLint("Registered")
public class BaseActivity extends FragmentActivity {

    /**
     * Static, so it is shared by all instances; both onCreate and onResume refresh it with the
     * application context rather than the activity itself.
     */
    public static Context appContext;
    protected CrashHandler crashHandler;
    /**
     * Reset to false in onCreate and set true in onDestroy, so subclasses can read it to tell
     * whether the activity has been destroyed.
     */
    protected boolean isDestroyed = false;

    //网络监听广播
    private NetworkChangeReceiver networkReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.lv_push_left_in,
                R.anim.lv_push_left_out);
        appContext=this.getApplicationContext();
        isDestroyed=false;
        crashHandler=new CrashHandler();
    }


    /**
     *注册网络连接广播
     */
    protected void registerNetworkReceiver(){
        // A new receiver is made on each call. The screen on and off actions are registered too,
        // but onReceive acts only on connectivity changes.
        networkReceiver=new NetworkChangeReceiver();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver,intentFilter);
    }

    /**
     * 注销网络广播监听
     */
    protected void unregisterNetworkReceiver(){
        // Null only if registerNetworkReceiver was never called; the field keeps its value after
        // unregistering.
        if(networkReceiver!=null){
            unregisterReceiver(networkReceiver);
        }

    }

    @Override
    protected void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
        Statistics.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        appContext=this.getApplicationContext();
        //友盟
        MobclickAgent.onResume(this);
        Statistics.onResume(this);
    }

    /**
     * 检测当前activity 是否为竖屏
     */
    public boolean isPortrait() {
        // Compares the requested orientation, not the current one, and only against the exact
        // portrait constant, so sensor or reverse portrait requests return false.
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed=true;
    }
    /**
     * 在连接不上网络的时候调用,子类可以重写
     */
    public void onNetworkUnavailable() {

    }

    /**
     * 当我们wifi网络可用的时候调用,子类可以重写
     */
    public void onWifiAvailable() {

    }

    /**
     * 移动网络可用的时候调用,子类可以重写
     */
    public void onMobileNetworkAvailable() {

    }



    /**
     * 监听当前网络的变化情况
     */
    class NetworkChangeReceiver extends BroadcastReceiver {

        private ConnectivityManager connectivityManager;
        private NetworkInfo activeNetworkInfo;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // 获取当前手机的链接的网络
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // 如果连接上了网络
                if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                    NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (wifiNetworkInfo != null && wifiNetworkInfo.isAvailable()) {
                        // 说明我们的应用程序现在使用的是WIFI网络
                        onWifiAvailable();
                    } else{
                        // 说明我们的应用程序现在使用的是移动网络
                        onMobileNetworkAvailable();
                    }

                } else {
                    // 没有可用的网络
                    onNetworkUnavailable();
                }
            }
        }
    }
}
