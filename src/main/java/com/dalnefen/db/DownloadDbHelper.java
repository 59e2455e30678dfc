/*
 * Defines and migrates a second SQLite database whose name and version are fixed by DB_NAME and
 * DB_VERSION. Its two main tables, filedown and alreadydownfile, share one column set built from
 * the name constants below; the database also holds videos, VideoDownloading and the single-video
 * table. getInstance gives callers one lazily built helper and getDatabase gives them one cached
 * writable connection, both created from the application context. onUpgrade ignores version
 * numbers and instead reconciles both main tables column by column through addColumnIfMissing, a
 * helper that CinemaDbHelper also calls for its own tables.
 */
package com.dalnefen.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dalnefen.activity.LiveApplication;

public class DownloadDbHelper extends SQLiteOpenHelper {
	private static String DB_NAME = "cinema.db";
	/**
	 * When the stored file has a lower version than this, SQLiteOpenHelper calls onUpgrade on
	 * first open; a file that does not exist yet goes through onCreate instead.
	 */
	private static int DB_VERSION = 5;
	/**
	 * Table and column names are concatenated straight into CREATE and ALTER statements, so each
	 * must stay a plain SQL identifier.
	 */
	public static String VIDEOS_TABLE = "videos";

	public static String SINGLE_VIDEO_TABLE = "video_single_table";
	
	public final static String EPISODE_COLUMN = "eposide";
	
	public static String M3U8_PIECE_POSITION = "videoM3u8PicePosition";// m3u8 视频下载的片位置
	public static String IS_M3U8_VIDEO = "isM3u8Video";// 是否是m3u8视频

	/**
	 * VIDEO_ID through HTML_URL name the columns of filedown and alreadydownfile. onUpgrade adds
	 * several of these columns by literal name rather than through the constant, so renaming a
	 * constant reaches only newly created databases.
	 */
	public static String VIDEO_ID = "videoId";
	public static String VIDEO_NAME = "videoName";
	public static String VIDEO_BASE_NAME = "videoBaseName";
	public static String VIDEO_URL = "videoUrl";
	public static String VIDEO_LOCAL_URL = "videoLocalUrl";
	public static String VIDEO_PIC_URL = "videoPicUrl";
	public static String CURRENT_SIZE = "currentSize";
	public static String ALL_SIZE = "allSize";
	public static String TIME = "time";
	public static String FILE_DOWN_TABLE = "filedown";
	public static String ALREADY_DOWN_TABLE = "alreadydownfile";
	public static String VIDEO_PHASE = "video_phase";
	public static String VIDEO_TYPE = "video_type";// 视频类型
	public static String VIDEO_SOURCE = "video_source";// 视频来源
	public static String SOHU_VID = "video_sohu_vid";// 搜狐的VID
	public static String SOHU_AID = "video_sohu_aid";// 搜狐的AID
	public static String SOHU_SITE = "video_sohu_site";// 搜狐 site
	public static String SOHU_DEFINITION = "video_sohu_difination";// 搜狐视频分辨率

	public static String SOHU_TASK_ID = "video_sohu_taskid";// 搜狐任务id
	public static String WASU_CAN_LOAD = "video_wasu_canload";// 华数视频是否可以下载
	public static String SOHU_CAN_LOAD = "video_sohu_canload";// 搜狐视频是否可以下载
	public static String SOHU_LOAD_COUNT = "video_sohu_loadcount";// 搜狐视频已下载的数量

	/**
	 * 视频来自于哪个网站
	 **/
	public static String VIDEO_SOURCE_ALL = "video_source_all";
	public static String VIDEO_PAUSED_CODE = "videoPausedCode";
	public static String VIDEO_DEFINITION = "videoDefinition"; // 清晰度
	public static String CUR_TIME = "curTime"; // 视频当前播放到第几秒
	public static String TOTAL_TIME = "totalTime"; // 视频总共多少秒
	public static String HTML_URL = "htmlUrl";// 视频的网页url地址
	/**
	 * Cached writable connection returned to every caller of getDatabase.
	 */
	static SQLiteDatabase writableDb;
	/**
	 * Read and written only inside the synchronized getInstance, which holds the class lock. The
	 * public constructors still let other code build further helpers for the same file outside
	 * this cache.
	 */
	private static DownloadDbHelper instance;

	/**
	 * Synchronized on the class, so the connection is opened once even if several threads make the
	 * first call at the same time.
	 */
	public static synchronized SQLiteDatabase getDatabase() {
		if (writableDb == null) {
			writableDb = getInstance().getWritableDatabase();
		}
		return writableDb;
	}

	/**
	 * Builds the helper from LiveApplication.appContext on the first call, so that context must
	 * already be set; there is no overload that takes a Context.
	 */
	public static synchronized DownloadDbHelper getInstance() {
		if (instance == null) {
			instance = new DownloadDbHelper(LiveApplication.appContext);
		}
		return instance;
	}

	public DownloadDbHelper(Context context) {

		super(context, DB_NAME, null, DB_VERSION);
	}

	public DownloadDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, DB_NAME, factory, DB_VERSION);
	}

	/**
	 * Runs only for a new file and opens no transaction of its own; it relies on the transaction
	 * that SQLiteOpenHelper wraps around onCreate.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists " + VIDEOS_TABLE + " ("
				+ DownloadDbHelper.VIDEO_ID + " integer primary key autoincrement,"
				+ DownloadDbHelper.VIDEO_NAME + " varchar(20))");

		// The primary key is id; VIDEO_ID is an ordinary integer column with no uniqueness, so
		// several rows may carry the same video id.
		db.execSQL("create table if not exists " + FILE_DOWN_TABLE + " ( id "
				+ " integer primary key autoincrement , " + VIDEO_ID
				+ " integer , " + VIDEO_URL + " varchar(100), " + VIDEO_PIC_URL
				+ " varchar(100), " + VIDEO_BASE_NAME + " varchar(100), "
				+ VIDEO_PHASE + " varchar(100), " + IS_M3U8_VIDEO
				+ " INTEGER, " + M3U8_PIECE_POSITION + " INTEGER, "
				+ VIDEO_TYPE + " varchar(100), " + VIDEO_LOCAL_URL
				+ " varchar(100), " + VIDEO_SOURCE_ALL + " varchar(100), "
				+ VIDEO_SOURCE + " varchar(100), " + CURRENT_SIZE
				+ " INTEGER, " + ALL_SIZE + " INTEGER, " + SOHU_AID
				+ " INTEGER, " + SOHU_VID + " INTEGER, " + SOHU_SITE
				+ " INTEGER, " + SOHU_DEFINITION + " INTEGER, "
				+ SOHU_TASK_ID + " INTEGER, " + WASU_CAN_LOAD
				+ " INTEGER, " + SOHU_CAN_LOAD + " INTEGER, "
				+ VIDEO_PAUSED_CODE + " INTEGER, " + SOHU_LOAD_COUNT
				+ " INTEGER, " + TIME + " INTEGER, " + VIDEO_NAME
				+ " varchar(100), " + VIDEO_DEFINITION + " varchar(100), "
				+ CUR_TIME + " INTEGER, " + TOTAL_TIME + " INTEGER," + HTML_URL
				+ " varchar(100) )");
		// Repeats filedown's column list in the same order. A column added to one of these
		// statements must also go into the other and into both halves of onUpgrade to keep the two
		// tables aligned.
		db.execSQL("create table if not exists "
				+ ALREADY_DOWN_TABLE
				+ " ( id "
				+ " integer primary key autoincrement , "
				+ VIDEO_ID
				+ " integer , "
				+ VIDEO_URL
				+ " varchar(100), "
				+ VIDEO_PIC_URL
				+ " varchar(100), "
				+ VIDEO_BASE_NAME
				+ " varchar(100), "
				+ VIDEO_PHASE
				+ " varchar(100), "
				+ IS_M3U8_VIDEO
				+ " INTEGER, "
				+ M3U8_PIECE_POSITION
				+ " INTEGER, "
				+ VIDEO_TYPE
				+ " varchar(100), "
				+ VIDEO_LOCAL_URL
				+ " varchar(100), "
				+ VIDEO_SOURCE_ALL
				+ " varchar(100), "
				+ VIDEO_SOURCE
				+ " varchar(100), "
				+ CURRENT_SIZE
				+ " INTEGER, "
				+ ALL_SIZE
				+ " INTEGER, "
				+ SOHU_AID
				+ " INTEGER, "
				+ SOHU_VID
				+ " INTEGER, "
				+ SOHU_SITE
				+ " INTEGER, "
				+ SOHU_DEFINITION
				+ " INTEGER, "
				+ SOHU_TASK_ID
				+ " INTEGER, "
				+ WASU_CAN_LOAD
				+ " INTEGER, "
				+ SOHU_CAN_LOAD
				+ " INTEGER, "
				+ VIDEO_PAUSED_CODE
				+ " INTEGER, "
				+ SOHU_LOAD_COUNT
				+ " INTEGER, "
				+ TIME
				+ " INTEGER, "
				+ VIDEO_NAME
				+ " varchar(100), "
				+ VIDEO_DEFINITION
				+ " varchar(100), "
				+ CUR_TIME
				+ " INTEGER, "
				+ TOTAL_TIME + " INTEGER, " + HTML_URL + " varchar(100) )");
		// The table name is written literally here and again in onUpgrade, so both places must
		// change together.
		db.execSQL("create table if not exists  VideoDownloading"
				+ " (_id integer primary key autoincrement , downPath "
				+ "varchar(100)" + " , threadId INTEGER , downLength INTEGER )");

		// onUpgrade adds no columns to this table, so a new column here reaches only newly created
		// databases.
		db.execSQL("create table if not exists  " + SINGLE_VIDEO_TABLE + " ("
				+ "_id integer primary key autoincrement , " + VIDEO_URL
				+ " varchar(100), " + VIDEO_NAME + " "
				+ " varchar(100), " + VIDEO_ID + " INTEGER, " + EPISODE_COLUMN
				+ " INTEGER, " + CURRENT_SIZE + " INTEGER," + ALL_SIZE
				+ " INTEGER )");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion and newVersion are only logged; every step runs on every upgrade and relies
		// on if not exists and addColumnIfMissing to skip whatever is already present.
		try {
			System.out.println("onUpdate");
			Log.d("info", "----------------------onUpgrade-------------------oldVersion---------------"+oldVersion+"-------------------newVersion----------------"+newVersion);
			
			// Creates VideoDownloading in a database that lacks it; where it exists, if not exists
			// makes this statement do nothing.
			db.execSQL("create table if not exists  VideoDownloading"
					+ " (_id integer primary key autoincrement , downPath "
					+ "varchar(100)" + " , threadId INTEGER , downLength INTEGER )");
			
			/**************************新添加数据库列*******************************************/
			addColumnIfMissing(db, "videoPausedCode", DownloadDbHelper.FILE_DOWN_TABLE, "INTEGER");

			// VARCHAR(20) here and varchar(100) in onCreate differ only in the declared text,
			// because SQLite does not enforce varchar lengths.
			addColumnIfMissing(db, "video_source_all",DownloadDbHelper.FILE_DOWN_TABLE,"VARCHAR(20)");
			
			addColumnIfMissing(db, "video_source",DownloadDbHelper.FILE_DOWN_TABLE,"VARCHAR(20)");
			
			addColumnIfMissing(db, "video_sohu_vid",DownloadDbHelper.FILE_DOWN_TABLE,"INTEGER");
			
			addColumnIfMissing(db, "video_sohu_aid",DownloadDbHelper.FILE_DOWN_TABLE,"INTEGER");
			
			addColumnIfMissing(db, "video_sohu_difination",DownloadDbHelper.FILE_DOWN_TABLE,"INTEGER");
			
			addColumnIfMissing(db, "video_sohu_site",DownloadDbHelper.FILE_DOWN_TABLE,"INTEGER");
			
			addColumnIfMissing(db, "video_sohu_taskid",DownloadDbHelper.FILE_DOWN_TABLE,"INTEGER");
			
			addColumnIfMissing(db, "video_wasu_canload",DownloadDbHelper.FILE_DOWN_TABLE,"INTEGER");
			
			addColumnIfMissing(db, "video_sohu_canload",DownloadDbHelper.FILE_DOWN_TABLE,"INTEGER");
			
			addColumnIfMissing(db, "video_sohu_loadcount",DownloadDbHelper.FILE_DOWN_TABLE,"INTEGER");

			addColumnIfMissing(db, "videoM3u8PicePosition",DownloadDbHelper.FILE_DOWN_TABLE,"INTEGER");
			
			addColumnIfMissing(db, IS_M3U8_VIDEO,DownloadDbHelper.FILE_DOWN_TABLE,"INTEGER");

			addColumnIfMissing(db, DownloadDbHelper.VIDEO_DEFINITION,DownloadDbHelper.FILE_DOWN_TABLE,"VARCHAR(100)");
			
			addColumnIfMissing(db, DownloadDbHelper.CUR_TIME,DownloadDbHelper.FILE_DOWN_TABLE,"INTEGER");
			
			addColumnIfMissing(db, DownloadDbHelper.TOTAL_TIME, DownloadDbHelper.FILE_DOWN_TABLE,"INTEGER");
			
			addColumnIfMissing(db, DownloadDbHelper.HTML_URL,DownloadDbHelper.FILE_DOWN_TABLE,"varchar(100)");
			
			
			addColumnIfMissing(db, "videoPausedCode", ALREADY_DOWN_TABLE, "INTEGER");

			addColumnIfMissing(db, "video_source_all",ALREADY_DOWN_TABLE,"VARCHAR(20)");
			
			addColumnIfMissing(db, "video_source",ALREADY_DOWN_TABLE,"VARCHAR(20)");
			
			addColumnIfMissing(db, "video_sohu_vid",ALREADY_DOWN_TABLE,"INTEGER");
			
			addColumnIfMissing(db, "video_sohu_aid",ALREADY_DOWN_TABLE,"INTEGER");
			
			addColumnIfMissing(db, "video_sohu_difination",ALREADY_DOWN_TABLE,"INTEGER");
			
			addColumnIfMissing(db, "video_sohu_site",ALREADY_DOWN_TABLE,"INTEGER");
			
			addColumnIfMissing(db, "video_sohu_taskid",ALREADY_DOWN_TABLE,"INTEGER");
			
			addColumnIfMissing(db, "video_wasu_canload",ALREADY_DOWN_TABLE,"INTEGER");
			
			addColumnIfMissing(db, "video_sohu_canload",ALREADY_DOWN_TABLE,"INTEGER");
			
			addColumnIfMissing(db, "video_sohu_loadcount",ALREADY_DOWN_TABLE,"INTEGER");

			addColumnIfMissing(db, "videoM3u8PicePosition",ALREADY_DOWN_TABLE,"INTEGER");
			
			addColumnIfMissing(db, IS_M3U8_VIDEO,ALREADY_DOWN_TABLE,"INTEGER");

			addColumnIfMissing(db, DownloadDbHelper.VIDEO_DEFINITION,ALREADY_DOWN_TABLE,"VARCHAR(100)");
			
			addColumnIfMissing(db, DownloadDbHelper.CUR_TIME,ALREADY_DOWN_TABLE,"INTEGER");
			
			addColumnIfMissing(db, DownloadDbHelper.TOTAL_TIME, ALREADY_DOWN_TABLE,"INTEGER");
			
			addColumnIfMissing(db, DownloadDbHelper.HTML_URL,ALREADY_DOWN_TABLE,"varchar(100)");
			
			
		}catch (Exception e) {
			// An exception reaching this catch skips all remaining steps, prints the trace and
			// lets onUpgrade return normally, so SQLiteOpenHelper still records the new version.
			e.printStackTrace();
		}
	}

	// 若表中没有该列则添加
	public static void addColumnIfMissing(SQLiteDatabase db, String column, String table,
			String columnType) {

		// Adds the column only when the table lacks it. table and column are put into the SQL
		// unquoted, so both must be plain identifiers; columnType is the column type text.
		Cursor cursor = null;
		// limit 0 returns no rows but the cursor still carries the table's column names, so only
		// the schema is read. Example: for table playrecord and column letvid, an index of -1 runs
		// "ALTER TABLE playrecord ADD COLUMN letvid Long;".
		try {
			cursor = db
					.rawQuery("select * from " + table + " limit 0", null);
			if (cursor == null || cursor.getColumnIndex(column) == -1) {
				db.execSQL("ALTER TABLE " + table + " ADD COLUMN "
						+ column + " " + columnType + ";");
			}
		} catch (Exception e) {
			// Any failure, such as a missing table or a rejected ALTER, ends the call quietly with
			// nothing added, and the caller gets no signal that the column is still absent.
			return;
		}finally{
			// Closes the probe cursor on every path, including the early return from the catch.
			if(cursor != null)
				if(!cursor.isClosed())
				cursor.close();
		}
	}

}
