/*
 * Reads and writes saved-video (favourite) records through the app's content resolver, using the
 * insert, query and delete URIs held in CollectionUris. getInstance hands out one shared instance,
 * and it keeps the first Context it is given. insert turns a CollectionInfo into column values.
 * getByVid and getAll map cursor rows back into CollectionInfo objects by fixed column positions.
 * The delete methods return the row counts the provider reports.
 */
package com.dalnefen.db.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalnefen.bean.CollectionInfo;
import com.dalnefen.db.CollectionUris;

import java.util.ArrayList;

public class CollectionDao
{

    /**
     * Source of the content resolver for every call; set once by the constructor.
     */
    private Context context;

    public static CollectionDao instance;

    public static CollectionDao getInstance(Context context)
    {
        // Only the first caller's Context is stored; later calls return the same object and ignore
        // their argument.
        if(instance == null)
        {
            instance = new CollectionDao(context);
        }
        return instance;
    }

    public CollectionDao(Context context)
    {
        this.context = context;
    }

    /**
     * 新增收藏信息
     * @param collectionInfo
     * @return 收藏ID
     */
    public long insert(CollectionInfo collectionInfo)
    {
        // Keys must match the collection table's column names. No ID is put; the new row's ID is
        // read back from the URI the provider returns.
        ContentValues values = new ContentValues();
        values.put("vid", collectionInfo.getVid());
        values.put("vMedia", collectionInfo.getvMedia());
        values.put("picUrl", collectionInfo.getPicUrl());
        values.put("vTitle", collectionInfo.getvTitle());
        values.put("collectionTime", collectionInfo.getCollectionTime());
        values.put("description", collectionInfo.getDescription());

        // parseId reads the number at the end of the returned URI, so a URI ending in /12 gives
        // 12. Failures here are not caught and reach the caller.
        return ContentUris.parseId(context.getContentResolver().insert(CollectionUris.COLLECTION_INSERT_URI, values));
    }

    /**
     * 根据视频ID和类型查询收藏信息
     * @param vid
     * @return 收藏信息
     */
    public CollectionInfo getByVid(int vid, String vMedia)
    {
        CollectionInfo collectionInfo = null;
        Cursor cursor = null;
        try
        {
            // A row matches only if both vid and vMedia match. vid is passed as its decimal string
            // because selection arguments are strings.
            cursor = context.getContentResolver().query(CollectionUris.COLLECTION_URI, null, "vid=? and vMedia=?", new String[]{String.valueOf(vid), vMedia}, null);
            // Only the first matching row is read; with no match the method returns null.
            if(cursor != null && cursor.moveToNext())
            {
                collectionInfo = new CollectionInfo();
                collectionInfo.setId(cursor.getLong(0));
                collectionInfo.setVid(cursor.getInt(1));
                collectionInfo.setvMedia(cursor.getString(2));
                collectionInfo.setPicUrl(cursor.getString(3));
                collectionInfo.setvTitle(cursor.getString(4));
                // Positions 5 and 6 are skipped. The positions rely on the provider returning the
                // table's full column list, since the projection is null.
                collectionInfo.setCollectionTime(cursor.getLong(7));
                collectionInfo.setDescription(cursor.getString(8));
            }
        } catch (Exception e)
        {
            // Query errors are logged and give a null result, the same as no match.
            e.printStackTrace();
        }finally
        {
            if(cursor != null)
                cursor.close();
        }
        return collectionInfo;
    }

    /**
     * 查询所有收藏信息
     * @return 所有收藏信息
     */
    public ArrayList<CollectionInfo> getAll()
    {
        ArrayList<CollectionInfo> result = new ArrayList<CollectionInfo>();
        Cursor cursor = null;
        try
        {
            // Only rows whose itype column equals lc are listed, and no sort order is requested.
            cursor = context.getContentResolver().query(CollectionUris.COLLECTION_URI, null, "itype = ?", new String[]{"lc"}, null);
            if(cursor != null)
            {
                while(cursor.moveToNext())
                {
                    CollectionInfo collectionInfo = new CollectionInfo();
                    collectionInfo.setId(cursor.getLong(0));
                    collectionInfo.setVid(cursor.getInt(1));
                    collectionInfo.setvMedia(cursor.getString(2));
                    collectionInfo.setPicUrl(cursor.getString(3));
                    collectionInfo.setvTitle(cursor.getString(4));
                    collectionInfo.setCollectionTime(cursor.getLong(7));
                    collectionInfo.setDescription(cursor.getString(8));
                    // One new object per row. If an error stops the loop midway, the rows read so
                    // far are still returned.
                    result.add(collectionInfo);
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
     * 删除指定视频ID,类型的收藏信息
     * @param vid,vMedia
     * @return 删除的数目
     */
    public int deleteByVid(int vid, String vMedia)
    {
        int count = 0;
        try
        {
            // A failed delete reports -1, so it is not taken for zero matches.
            count = context.getContentResolver().delete(CollectionUris.COLLECTION_DELETE_URI, "vid=? and vMedia=?", new String[]{String.valueOf(vid), vMedia});
        } catch (Exception e)
        {
            count = -1;
        }
        return count;
    }

    /**
     * 删除收藏信息中的所有数据
     * @return 删除的数目
     */
    public int deleteAll()
    {
        // A null selection deletes every row behind the delete URI. Unlike deleteByVid, errors are
        // not caught.
        return context.getContentResolver().delete(CollectionUris.COLLECTION_DELETE_URI, null, null);
    }
}
