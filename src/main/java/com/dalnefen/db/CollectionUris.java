/*
 * Holds the shared names for the app's SQLite storage: the database file name and version, table
 * names, column names for the live-order table, and the content URIs that CollectionProvider
 * matches and notifies on. Each URI joins the provider's authority, a table name and an action
 * segment (insert, update or delete), and the bare table URI ending in a slash is the one passed
 * to setNotificationUri and notifyChange.
 */
package com.dalnefen.db;

import android.net.Uri;

public class CollectionUris {
    // 数据库名
    public static final String DATABASE_NAME = "DalneFen.db";
    // 数据库版本号
    public static final int DATABASE_VERSION = 8;
    // 收藏
    public static final String TABLE_COLLECTION = "collection";
    // 播放记录
    public static final String TABLE_PLAYRECORD = "playrecord";
    // 搜索记录
    public static final String TABLE_SEARCHRECORD = "searchrecord";
    // 用户信息
    public static final String TABLE_USERINFO = "userinfo";
    // 本地影片
    public static final String TABLE_LOCALVIDEOS = "localvideos";
    // 直播预约
    public static final String TABLE_LIVEORDER = "liveorder";

    // 直播ID
    public static final String COLUMN_LIVE_ID = "liveid";
    // 系统时戳
    public static final String COLUMN_STAMP = "stamp";
    // 通知栏通知标题
    public static final String COLUMN_NOTIFY_TITLE = "notifytitle";
    // 通知栏通知内容
    public static final String COLUMN_NOTIFY_CONTENT = "notifycontent";
    // 直播名称
    public static final String COLUMN_LIVE_NAME = "livename";
    //-----------------------------------------通道处理------------------------------------------------------
    //插入collection数据表
    public static final Uri COLLECTION_INSERT_URI = Uri.parse("content://" + "com.DalneFen.db.CollectionProvider" + "/" + TABLE_COLLECTION + "/insert");
    //collection数据表
    public static final Uri COLLECTION_URI = Uri.parse("content://" + "com.DalneFen.db.CollectionProvider" + "/" + TABLE_COLLECTION + "/");
    //更新collection数据表
    public static final Uri COLLECTION_UPDATE_URI = Uri.parse("content://" + "com.DalneFen.db.CollectionProvider" + "/" + TABLE_COLLECTION + "/" + "update");
    //删除collection数据表中的一条数据
    public static final Uri COLLECTION_DELETE_ID_URI = Uri.parse("content://" +  "com.DalneFen.db.CollectionProvider" + "/" + TABLE_COLLECTION + "/" + "delete" + "/#");
    //根据条件删除collection多条数据
    public static final Uri COLLECTION_DELETE_URI = Uri.parse("content://" + "com.DalneFen.db.CollectionProvider" + "/" + TABLE_COLLECTION + "/" + "delete");

    //插入播放记录的数据
    public static final Uri PLAYRECORD_INSERT_URI = Uri.parse("content://" + "com.DalneFen.db.CollectionProvider" + "/" + TABLE_PLAYRECORD + "/insert");
    //播放记录的数据
    public static final Uri PLAYRECORD_URI = Uri.parse("content://" + "com.DalneFen.db.CollectionProvider" + "/" + TABLE_PLAYRECORD + "/");
    //更新播放记录数据
    public static final Uri PLAYRECORD_UPDATE_URI = Uri.parse("content://" + "com.DalneFen.db.CollectionProvider" + "/" + TABLE_PLAYRECORD + "/" + "update");
    //根据ID删除播放记录数据
    public static final Uri PLAYRECORD_DELETE_ID_URI = Uri.parse("content://" + "com.DalneFen.db.CollectionProvider" + "/" + TABLE_PLAYRECORD + "/" + "delete" + "/#");
    //根据条件删除播放记录多条数据
    public static final Uri PLAYRECORD_DELETE_URI = Uri.parse("content://" + "com.DalneFen.db.CollectionProvider" + "/" + TABLE_PLAYRECORD + "/" + "delete");

    //存储影片表
    public static final Uri LOCALVIDEOS_URI = Uri.parse("content://" + "com.DalneFen.db.CollectionProvider" + "/" + TABLE_LOCALVIDEOS + "/");
    //插入数据
    public static final Uri LOCALVIDEOS_INSERT_URI = Uri.parse("content://" + "com.DalneFen.db.CollectionProvider" + "/" + TABLE_LOCALVIDEOS + "/insert");
    //删除符合条件的数据
    public static final Uri LOCALVIDEOS_DELETE_URI = Uri.parse("content://" + "com.DalneFen.db.CollectionProvider" + "/" + TABLE_LOCALVIDEOS + "/delete");
    //删除某条符合条件的数据
    public static final Uri LOCALVIDEOS_DELETE_ID_URI = Uri.parse("content://" + "com.DalneFen.db.CollectionProvider" + "/" + TABLE_LOCALVIDEOS + "/delete" + "/#");
    //更新数据
    public static final Uri LOCALVIDEOS_UPDATE_URI = Uri.parse("content://" + "com.DalneFen.db.CollectionProvider" + "/" + TABLE_LOCALVIDEOS + "/" + "update");

}
