/*
 * Wraps the TelephonyManager to read the line-1 phone number. It also maps the leading operator
 * code of the subscriber ID to a one-digit provider code.
 */
package com.dalnefen.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import io.vov.vitamio.utils.Log;

/**
 * 获取手机号码
 *
 **/
public class SimInfo {

    private TelephonyManager telephonyManager;
    /**
     * Holds the subscriber ID read by the most recent getProviderName call.
     */
    private String subscriberId;

    @SuppressWarnings("static-access")
    public SimInfo(Context context) {
        telephonyManager = (TelephonyManager) context
                .getSystemService(context.TELEPHONY_SERVICE);
    }

    /*得到该手机号码*/
    public String getPhoneNumber() {
        // TelephonyManager may return null or an empty string here when the number is unavailable.
        return telephonyManager.getLine1Number();
    }

    /**
     * 获取运营商
     * 中国移动：46000 46002
     * 中国联通：46001
     * 中国电信：46003
     *
     */
    public String getProviderName() {
        // "1" is both the China Mobile code and the fallback. A null ID or an unmatched prefix
        // also yields "1", while an ID starting "46001" yields "2".
        String ProvidersName = "1";
        subscriberId = telephonyManager.getSubscriberId();
        if (subscriberId != null) {
            if (subscriberId.startsWith("46000")
                    || subscriberId.startsWith("46002")) {
                ProvidersName = "1";
            } else if (subscriberId.startsWith("46001")) {
                ProvidersName = "2";
            } else if (subscriberId.startsWith("46003")) {
                ProvidersName = "3";
            }
        }
        Log.i("info","ProvidersName-->:"+ProvidersName );
        return ProvidersName;
    }
}
