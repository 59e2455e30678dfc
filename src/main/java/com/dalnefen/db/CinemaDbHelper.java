/*
 * Defines and migrates the schema of one SQLite database with six tables: collection, playrecord,
 * searchrecord, userinfo, localvideos and liveorder. It hands out one shared helper and one cached
 * writable connection. getDatabase builds the helper on first use and keeps the opened database in
 * a static field, which it returns on every later call. onCreate builds all tables in one
 * transaction. onUpgrade runs its version gates in ascending order and adds later columns on every
 * run, using the column check from DownloadDbHelper.
 */
package com.dalnefen.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalnefen.activity.LiveApplication;

/**
 * Single shared helper for "DalneFen.db". Tables are created in onCreate and brought up to
 * schema version 8 in onUpgrade.
 */
public class CinemaDbHelper extends SQLiteOpenHelper {
	/**
	 * Cached writable connection returned by getDatabase; once set it is never reset here, so
	 * every caller works on the same database object.
	 */
	static SQLiteDatabase writableDb;
	/**
	 * volatile so that the unlocked first null check in getInstance sees a fully built helper
	 * written by another thread.
	 */
	private static volatile CinemaDbHelper instance;

	/**
	 * Synchronized on the class, so two threads racing on the first call still open the database
	 * only once.
	 */
	public static synchronized SQLiteDatabase getDatabase() {
		if (writableDb == null) {
			writableDb = getDefaultInstance().getWritableDatabase();
		}
		return writableDb;
	}

	/**
	 * Needs LiveApplication.appContext to be set before the first call, since that context is what
	 * the helper is built from; holding the class lock here and again inside getInstance is fine
	 * because Java locks are reentrant.
	 */
	public static synchronized CinemaDbHelper getDefaultInstance() {
		if (instance == null) {
			instance = getInstance(LiveApplication.appContext);
		}
		return instance;
	}

	/**
	 * Double-checked locking: the outer check skips the lock once the helper exists, and the inner
	 * one stops a thread that waited on the lock from building a second helper. Only the context
	 * from the very first call is used; later contexts are ignored.
	 */
	public static CinemaDbHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (CinemaDbHelper.class) {
				if (instance == null) {
					instance = new CinemaDbHelper(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Raising CollectionUris.DATABASE_VERSION is what makes SQLiteOpenHelper run onUpgrade on an
	 * existing database file instead of onCreate.
	 */
	private CinemaDbHelper(Context context) {
		super(context, CollectionUris.DATABASE_NAME, null, CollectionUris.DATABASE_VERSION);
	}

	private CinemaDbHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All CREATE statements commit together or not at all; endTransaction in the finally block
		// rolls everything back unless setTransactionSuccessful was reached.
		try {
			db.beginTransaction();
			// 收藏数据表
			db.execSQL("create table if not exists "
					+ "collection"
					+ "(_id Integer primary key autoincrement,"
					+ "vid Integer,vMedia varchar(5),"
					+ "picUrl varchar(255)," + "vTitle varchar(50),"
					+ "vActor varchar(255)" + ",vScore Double,"
					+ "collectionTime Integer," + "description varchar(255),"
					+ "itype VARCHAR(20),"
					+ "sohuAid Integer,sohuVid Integer,sohuSite Integer );");
			// 播放记录数据
			db.execSQL("create table if not exists "
					+ "playrecord"
					+ "(_id Integer primary key autoincrement,"
					+ "vid Integer,vMedia varchar(5),"
					+ "vPlayUrl varchar(255)," + "picUrl varchar(255),"
					+ "vTitle varchar(50)," + "vActor varchar(255)"
					+ ",vScore Double," + "playTime Integer,"
					+ "description varchar(255)," + "itype VARCHAR(20),"
					+ "latest VARCHAR(20),"
					+ "itime Integer,sohuAid Integer,sohuVid Integer,sohuSite Integer,letvid Long,totaltime Long,bestvvid varchar(255),bestepisode varchar(255) );");
			// 搜索记录
			db.execSQL("create table if not exists " + "searchrecord"
					+ "(_id Integer primary key autoincrement,"
					+ "content varchar(255)," + "searchTime Integer );");
			// Dropping first guarantees that userinfo gets exactly the columns below, because
			// create table if not exists alone would keep an existing table as it is. Unlike the
			// other tables, userinfo declares _id as a plain primary key without autoincrement.
			db.execSQL("DROP TABLE IF EXISTS userinfo");
			
			// 用户信息
			db.execSQL("create table if not exists "
					+ "userinfo"
					+ "(passid Integer,username varchar(255)"
					+ ",usex varchar(255),uqq varchar(255),"
					+ "utel varchar(50),unike varchar(255),urealname varchar(255),"
					+ "utype char(5),uavatar varchar(255),ucdate varchar(20),tokens varchar(255),accesstoken varchar(255),_id Integer,primary key(_id));"
					);

			// This localvideos definition already has playedTime; upgraded databases only get that
			// column from the addColumnIfMissing call that follows the version gates.
			db.execSQL("create table if not exists "
					+ "localvideos"
					+ "(_id Integer primary key autoincrement,"
					+ "title varchar(255),"
					+ "absolutepath varchar(255),"
					+ "vsize long,"
					+ "vduration long,"
					+ "vuri varchar(255),"
					+ "addtime Integer,"
					+ "vdir varchar(255)" + ",isfirst Integer,isfinish Integer,playedTime long);");
			
			// liveorder is keyed by id rather than _id, unlike the other tables in this database.
			db.execSQL("create table if not exists " + "liveorder" + "(id Integer primary key autoincrement,liveid Integer,stamp long,notifytitle varchar(255),notifycontent varchar(255),livename varchar(255));");
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each gate reads oldVersion only, and newVersion is never used. For example, oldVersion 3
		// skips the first two blocks and runs the localvideos block, the ungated column additions
		// and the liveorder block.
		try {
			db.beginTransaction();
			// From version 1, userinfo is rebuilt empty, so its rows are lost, and itype is added
			// to collection and playrecord.
			if (oldVersion < 2) {
				db.execSQL("DROP TABLE IF EXISTS userinfo");
				
				db.execSQL("create table if not exists "
						+ "userinfo"
						+ "(passid Integer,username varchar(255)"
						+ ",usex varchar(255),uqq varchar(255),"
						+ "utel varchar(50),unike varchar(255),urealname varchar(255),"
						+ "utype char(5),uavatar varchar(255),ucdate varchar(20),tokens varchar(255),accesstoken varchar(255),_id Integer,primary key(_id));"
						);
				
				DownloadDbHelper.addColumnIfMissing(db, "itype", "collection",
						"VARCHAR(20)");
				DownloadDbHelper.addColumnIfMissing(db, "itype", "playrecord",
						"VARCHAR(20)");
				// where 1 is true for every row, so all existing rows in both tables get the same
				// itype value.
				db.execSQL("update collection set itype='lc' where 1;");
				db.execSQL("update playrecord set itype='lc' where 1;");
			}
			if (oldVersion < 3) {
				DownloadDbHelper.addColumnIfMissing(db, "latest", "playrecord",
						"VARCHAR(20)");
				DownloadDbHelper.addColumnIfMissing(db, "itime", "playrecord",
						"Integer");
			}
			// The localvideos table created here has no playedTime column; the ungated call below
			// adds it.
			if (oldVersion < 4) {
				db.execSQL("create table if not exists "
						+ "localvideos"
						+ "(_id Integer primary key autoincrement,"
						+ "title varchar(255),"
						+ "absolutepath varchar(255),"
						+ "vsize long,"
						+ "vduration long,"
						+ "vuri varchar(255),"
						+ "addtime Integer,"
						+ "vdir varchar(255)" + ",isfirst Integer,isfinish Integer);");
				
				DownloadDbHelper.addColumnIfMissing(db,"sohuAid","collection","Integer");
				DownloadDbHelper.addColumnIfMissing(db,"sohuVid","collection","Integer");
				DownloadDbHelper.addColumnIfMissing(db,"sohuSite","collection","Integer");
				
				DownloadDbHelper.addColumnIfMissing(db,"sohuAid","playrecord","Integer");
				DownloadDbHelper.addColumnIfMissing(db,"sohuVid","playrecord","Integer");
				DownloadDbHelper.addColumnIfMissing(db,"sohuSite","playrecord","Integer");
			}
			System.out.println("update is 1");
			// These five additions sit outside any version gate and run on every upgrade. Repeat
			// runs change nothing, because addColumnIfMissing only alters a table that lacks the
			// column.
			DownloadDbHelper.addColumnIfMissing(db, "playedTime", "localvideos",
					"Long");
			DownloadDbHelper.addColumnIfMissing(db, "letvid", "playrecord",
					"Long");
			DownloadDbHelper.addColumnIfMissing(db, "totaltime", "playrecord",
					"Long");
			
			DownloadDbHelper.addColumnIfMissing(db, "bestvvid", "playrecord",
					"VARCHAR(255)");
			
			DownloadDbHelper.addColumnIfMissing(db, "bestepisode", "playrecord",
					"VARCHAR(255)");
			
			// liveorder only appears from version 8 on; if not exists keeps any liveorder table
			// that is already there.
			if (oldVersion < 8) {
				db.execSQL("create table if not exists " + "liveorder" + "(id Integer primary key autoincrement,liveid Integer,stamp long,notifytitle varchar(255),notifycontent varchar(255),livename varchar(255));");
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

}
