/*
 * Checks raw JSON text, strips a byte-order mark, and uses Gson to parse JSON into models or to
 * convert one model into another by serializing and re-reading it. Each Gson helper builds a fresh
 * Gson instance. fromJson catches every exception and returns null. The other Gson helpers let
 * exceptions reach the caller.
 */
package com.dalnefen.util;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * 判断是否为合法的JSON字符串
     */
    public static boolean isValidJson(String json) {
        // Returns true only when the text parses as a JSON object and is not exactly "{}". Array
        // text such as "[1]" makes the JSONObject constructor throw, so the result is false.
        boolean valid = false;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (null != object || null != new JSONArray(json)) {
                    if (!"{}".equals(json)) {
                        valid = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return valid;
    }

    /**
     * Utility function that strips the UTF BOM character from the beginning of
     * a string.
     */
    public static String stripBom(String in) {
        // Removes at most one leading U+FEFF character. Null is returned as is.
        if (in != null) {
            final String bom = "\uFEFF";
            if (in.startsWith(bom)) {
                return in.substring(1);
            }
        }
        return in;
    }


    /**
     * 将json字符串格式的数据解析为系统对象–模型类
     *
     * @param json
     *            json格式字符串
     * @param type
     *            模型类型
     * @return 解析得到的对象，失败时为null
     */
    @SuppressWarnings({ "rawtypes", "unused" })
    public Object fromJson(String json, Class type) {
        // Stays null when Gson throws, so null covers both malformed input and a failed mapping.
        Object obj = null;
        Gson gson = new Gson();
        try {
            obj = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    @SuppressWarnings("unchecked")
    public Object convertObject(Object model, Class type){
        // Copies fields by serializing to JSON and reading back as another type. Unlike fromJson,
        // errors propagate to the caller.
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(model), type);
    }

    //泛型接口
    @SuppressWarnings("unchecked")
    public <T> T fromJsonType(String jsonData, Type type){
        // Type, unlike Class, can describe generic types. The cast is unchecked, so a mismatch
        // shows up as a ClassCastException where the caller uses the result.
        Gson gson = new Gson();
        return (T)gson.fromJson(jsonData, type);
    }

    //转换为指定对象
    @SuppressWarnings("unchecked")
    public <T> T convertTo(Object model, Class type){
        Gson gson = new Gson();
        // Same round trip as convertObject, but typed by the caller through an unchecked cast.
        return (T)gson.fromJson(gson.toJson(model), type);
    }

    //转换为指定对象数组
    @SuppressWarnings("unchecked")
    public <T> ArrayList<T> convertToList(Object model, Type type){
        Gson gson = new Gson();
        // The cast to ArrayList is checked at runtime. The given type must therefore make Gson
        // produce an ArrayList, or this line throws ClassCastException.
        return (ArrayList<T>)gson.fromJson(gson.toJson(model), type);
    }
}
