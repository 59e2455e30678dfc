/*
 * Reads and writes values in one SharedPreferences file named after the app's package, opened in
 * multi-process mode. Objects are stored as Java-serialized bytes in Base64 text. Every write uses
 * commit, so it is stored synchronously before the call returns. A missing string comes back as
 * DEFAULT_VALUE or as null, depending on which getter is used.
 */
package com.dalnefen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PrefsUtils {

    /**
     * getString returns this sentinel for a missing key, so callers must compare against it rather
     * than null.
     */
    public static final String DEFAULT_VALUE = "sp_def_str";

    public static SharedPreferences getPrefs(Context context) {
        String name = context.getPackageName();
        return context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    public static int getInt(Context context, String name){
        SharedPreferences prefs = getPrefs(context);
        // A missing key reads as 0. Together with putFlag, which stores 1, this gives a
        // set-or-unset flag.
        return prefs.getInt(name, 0);
    }

    public static void putFlag(Context context, String name) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit().putInt(name, 1).commit();
    }

    public static String getString(Context context, String name) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(name, DEFAULT_VALUE);
    }

    public static void putString(Context context, String name, String value) {
        SharedPreferences prefs = getPrefs(context);
        // saveString performs the same write.
        prefs.edit().putString(name, value).commit();
    }

    /**
     * 获取SharedPreferences对应Key的字符串值
     * @return null表示没有找到对应的值
     */
    public static String getStringOrNull(Context context, String strFlag) {
        // Unlike getString, a missing key gives null here.
        return getPrefs(context).getString(strFlag, null);
    }

    /*
     * Save strings
     */
    public static void saveString(Context context, String strFlag, String strFlagValue) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit().putString(strFlag, strFlagValue).commit();
    }


    /**
     * 从SharedPrefrence中读取序列化对象
     */
    public static Object getObject(Context context, String objFlag){
        // Returns null when the key is missing or empty, or when deserialization fails with an
        // IOException or a missing class.
        Object obj = null;
        SharedPreferences prefs = getPrefs(context);
        String objStr = prefs.getString(objFlag, null);
        if(!TextUtils.isEmpty(objStr)){
            byte[] objByte = Base64Coder.decode(objStr);
            ByteArrayInputStream bis = new ByteArrayInputStream(objByte);
            ObjectInputStream ois;
            try {
                ois = new ObjectInputStream(bis);
                obj = ois.readObject();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
            }
        }
        return obj;
    }


    /**
     * 将序列化对象保存到SharedPrefrence中
     */
    public static void putObject(Context context, String objFlag, Object object) {
        // The object must be Serializable. Otherwise writeObject throws, the exception is caught,
        // and the stored value under objFlag is left unchanged.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            String objStr = new String(Base64Coder.encode(bos.toByteArray()));   //将byte[]数组转换成base64字符串
            SharedPreferences prefs = getPrefs(context);
            prefs.edit().putString(objFlag, objStr).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
