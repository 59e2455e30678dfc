/*
 * Reads and writes the userinfo table directly on the writable database from CinemaDbHelper, with
 * no content provider in between. Every method gets that database through getDatabase, which falls
 * back to the application context when none was given. Callers pass their own ContentValues and
 * where clauses for insert, replace, update and delete. getLatest maps the newest row, by ucdate,
 * to a Userinfo.
 */
package com.dalnefen.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalnefen.activity.LiveApplication;
import com.dalnefen.bean.Userinfo;
import com.dalnefen.db.CinemaDbHelper;

public class UserinfoDao {
	
	/**
	 * Table name used by every statement in this class.
	 */
	private String tableName = "userinfo";
	private Context context;

	public UserinfoDao(Context context) {
		this.context = context;
	}
	
	/**
	 * 获取数据库
	 * 
	 * @return 可写数据库
	 */
	public synchronized SQLiteDatabase getDatabase() {
		// A null Context from the constructor is replaced by LiveApplication.appContext and kept
		// for later calls.
		if(context == null){
			context = LiveApplication.appContext;
		}
		return CinemaDbHelper.getInstance(context)
				.getWritableDatabase();
	}
	
	
	
	/**
	 * 添加
	 */
	public Boolean insert(ContentValues contentValues) {
		// False when the insert fails, as SQLiteDatabase.insert then returns -1.
		return getDatabase().insert(tableName, null, contentValues) != -1;
	}
	
	public Boolean replace(ContentValues values){
		 // replace inserts the row or overwrites one that conflicts on a unique key. Its returned
		 // row ID is not checked, so true comes back whenever the call does not throw.
		 getDatabase().replace(tableName, null, values);
		 return true;
	}

	/**
	 * 更新数据,参数为ContentValues,查询条件,查询参数
	 */
	public void update(ContentValues contentValues, String whereClause,
			String[] whereArgs) {
		// whereClause uses ? placeholders filled from whereArgs in order. A null whereClause
		// updates every row in the table.
		getDatabase().update(tableName, contentValues, whereClause, whereArgs);
	}
	
	
	public void delete(String whereClause, String[] whereArgs) {
		// As with update, a null whereClause deletes every row in the table.
		getDatabase().delete(tableName, whereClause, whereArgs);
	}
 
	public Userinfo getLatest(){
		Cursor cursor = null;
		Userinfo userinfo = null;
		try {
			// where 1 keeps every row. Sorting by ucdate descending with limit 0,1 leaves only the
			// newest row.
			String sql = "Select * from " + tableName + " where 1 order by ucdate desc limit 0,1";
			cursor = getDatabase().rawQuery(sql, null);
			// At most one row comes back, so the loop runs once or not at all. null means the
			// table is empty or the query threw.
			while (cursor.moveToNext()) {
				userinfo = new Userinfo();
				// Positions do not follow field order: sex is at 2, the real name at 6, tokens at
				// 10, the access token at 11 and the integer ID at 12.
				String upassid = cursor.getString(0);
				String uname = cursor.getString(1);
				String urealname = cursor.getString(6);
				String qq = cursor.getString(3);
				String tel = cursor.getString(4);
				String nike = cursor.getString(5);
				String sex = cursor.getString(2);
				String utype = cursor.getString(7);
				String avatar = cursor.getString(8);
				String accesstk = cursor.getString(11);
				String tokens = cursor.getString(10);
				userinfo.setId(cursor.getInt(12));
				userinfo.setUname(uname);
				userinfo.setUrealname(urealname);
				userinfo.setNike(nike);
				userinfo.setTel(tel);
				userinfo.setQq(qq);
				userinfo.setSex(sex);
				userinfo.setUpassid(upassid);
				userinfo.setUtype(utype);
				userinfo.setUtype(utype);
				userinfo.setAccesstk(accesstk);
				userinfo.setTokens(tokens);
				userinfo.setAvatar(avatar);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return userinfo;
	}

	
}
