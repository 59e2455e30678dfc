/*
 * Holds the API endpoint URLs as strings joined onto BASE_URL when the class initialises. All
 * fields are public and non-final; reassigning BASE_URL later leaves the other fields pointing at
 * the old base.
 */
package com.dalnefen.util;

/**
 * 接口地址：都在同一个服务地址下，BASE_URL是本机的接口服务
 */
public class ApiEndpoints {
    public static String BASE_URL = "http://127.0.0.1:8089/";

    // 导航标签
    public static String channelUrl = BASE_URL + "api/channel";
    // 推荐页
    public static String indexUrl = BASE_URL + "api/index";
    // 短视频列表
    public static String channelListUrl = BASE_URL + "api/channellist";
    // 直播频道列表
    public static String liveUrl = BASE_URL + "api/live";
    // 选台和节目单
    public static String liveListUrl = BASE_URL + "api/livelist";
    // 收藏和播放记录同步
    public static String favUrl = BASE_URL + "api/fav";
    // 软件升级
    public static String updateUrl = BASE_URL + "api/update";
}
