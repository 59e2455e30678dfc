/*
 * Stores and reads play-history records, each mapped to a PlayRecordInfo. insert, getAll and
 * getByVid go through the content resolver with the play-record URIs from CollectionUris.
 * getLatest instead queries the playrecord table directly on the database from CinemaDbHelper. As
 * in CollectionDao, getInstance keeps one shared instance bound to the first Context it receives.
 * All three reading methods turn rows into PlayRecordInfo objects by the same fixed column
 * positions.
 */
package com.dalnefen.db.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalnefen.bean.PlayRecordInfo;
import com.dalnefen.db.CinemaDbHelper;
import com.dalnefen.db.CollectionUris;

import java.util.ArrayList;

public class PlayRecordDao
{

    /**
     * Supplies the content resolver for insert, getAll, getByVid and deleteAll; getLatest does not
     * use it.
     */
    private Context context;

    public static PlayRecordDao instance;

    public static PlayRecordDao getInstance(Context context)
    {
        // Created on the first call only; the Context passed on later calls is not used.
        if(instance == null)
        {
            instance = new PlayRecordDao(context);
        }
        return instance;
    }

    public PlayRecordDao(Context context)
    {
        this.context = context;
    }

    /**
     * 新增播放记录
     * @param playRecordInfo
     * @return 记录ID
     */
    public long insert(PlayRecordInfo playRecordInfo)
    {
        // Stays -1 if building the values or the insert throws, so callers get -1 instead of an
        // exception.
        long id = -1;
        try
        {
            ContentValues values = new ContentValues();
            values.put("vid", playRecordInfo.getVid());
            values.put("vMedia", playRecordInfo.getvMedia());
            values.put("vPlayUrl", playRecordInfo.getvPlayUrl());
            values.put("picUrl", playRecordInfo.getPicUrl());
            values.put("vTitle", playRecordInfo.getvTitle());
            values.put("totaltime", playRecordInfo.getTotaltime());
            // A missing play time is filled with the current time in milliseconds. This gives
            // every inserted row a playTime value for getLatest to sort on.
            if(playRecordInfo.getPlayTime() == null)
            {
                values.put("playTime", System.currentTimeMillis());
            }else
            {
                values.put("playTime", playRecordInfo.getPlayTime());
            }
            values.put("description", playRecordInfo.getDescription());
            // parseId takes the number at the end of the returned URI. A null URI or a non-numeric
            // tail throws, is logged below, and leaves -1 as the result.
            id =  ContentUris.parseId(context.getContentResolver().insert(CollectionUris.PLAYRECORD_INSERT_URI, values));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * 查询最近一条播放记录
     * @return 第一条记录
     */
    public PlayRecordInfo getLatest()
    {
        PlayRecordInfo playRecordInfo = null;
        Cursor cursor = null;
        try{

            // Bypasses the content provider. Rows are sorted by playTime newest first, and the
            // limit "0, 1" means offset 0, one row, so only the most recent record is read.
            cursor = CinemaDbHelper.getDatabase()
				.query("playrecord", null, null, null, null, null, "playTime desc", "0, 1");
            // With an empty table no object is built and null is returned.
            if(cursor.moveToNext())
            {
                playRecordInfo = new PlayRecordInfo();
                // Indexes follow the playrecord table's column order: playTime at 8,
                // description at 9, totaltime at 17.
                playRecordInfo.setId(cursor.getLong(0));
                playRecordInfo.setVid(cursor.getInt(1));
                playRecordInfo.setvMedia(cursor.getString(2));
                playRecordInfo.setvPlayUrl(cursor.getString(3));
                playRecordInfo.setPicUrl(cursor.getString(4));
                playRecordInfo.setvTitle(cursor.getString(5));
                playRecordInfo.setPlayTime(cursor.getLong(8));
                playRecordInfo.setDescription(cursor.getString(9));
                playRecordInfo.setTotaltime(cursor.getLong(17));
            }
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
        }finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
        }
        return playRecordInfo;
    }

    /**
     * 查询所有播放记录
     * @return 所有记录
     */
    public ArrayList<PlayRecordInfo> getAll()
    {
        ArrayList<PlayRecordInfo> result = new ArrayList<PlayRecordInfo>();
        Cursor cursor = null;
        try
        {
            // Same filter as the favourites list: only rows whose itype equals lc, in the
            // provider's default order.
            cursor = context.getContentResolver().query(CollectionUris.PLAYRECORD_URI, null, "itype = ?", new String[]{"lc"}, null);
            if(cursor != null)
            {
                while(cursor.moveToNext())
                {
                    PlayRecordInfo playRecordInfo = new PlayRecordInfo();
                    playRecordInfo.setId(cursor.getLong(0));
                    playRecordInfo.setVid(cursor.getInt(1));
                    playRecordInfo.setvMedia(cursor.getString(2));
                    playRecordInfo.setvPlayUrl(cursor.getString(3));
                    playRecordInfo.setPicUrl(cursor.getString(4));
                    playRecordInfo.setvTitle(cursor.getString(5));
                    playRecordInfo.setPlayTime(cursor.getLong(8));
                    playRecordInfo.setDescription(cursor.getString(9));
                    playRecordInfo.setTotaltime(cursor.getLong(17));
                    result.add(playRecordInfo);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 根据视频ID和类型查询播放记录
     * @param vid
     * @return 单条记录
     */
    public PlayRecordInfo getByVid(Integer vid, String vMedia)
    {
        PlayRecordInfo playRecordInfo = null;
        Cursor cursor = null;
        try
        {
            // vid+"" turns the Integer into its decimal string; a null vid becomes the text
            // "null".
            cursor = context.getContentResolver().query(CollectionUris.PLAYRECORD_URI, null, "vid = ? and vMedia = ?", new String[]{vid+"", vMedia}, null);
            if(cursor != null)
            {
                // Each matching row replaces the previous object, so with several matches the last
                // row in cursor order is returned; with none, null.
                while(cursor.moveToNext())
                {
                    playRecordInfo = new PlayRecordInfo();
                    playRecordInfo.setId(cursor.getLong(0));
                    playRecordInfo.setVid(cursor.getInt(1));
                    playRecordInfo.setvMedia(cursor.getString(2));
                    playRecordInfo.setvPlayUrl(cursor.getString(3));
                    playRecordInfo.setPicUrl(cursor.getString(4));
                    playRecordInfo.setvTitle(cursor.getString(5));
                    playRecordInfo.setPlayTime(cursor.getLong(8));
                    playRecordInfo.setDescription(cursor.getString(9));
                    playRecordInfo.setTotaltime(cursor.getLong(17));
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
        }
        return playRecordInfo;
    }

    /**
     * 删除播放记录全部
     * @return 删除数目
     */
    public int deleteAll()
    {
        // Deletes every play record through the provider. Errors are not caught.
        return context.getContentResolver().delete(CollectionUris.PLAYRECORD_DELETE_URI, null, null);
    }

}
