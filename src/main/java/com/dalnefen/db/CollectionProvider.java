/*
 * Serves the collection, playrecord and localvideos SQLite tables through one content authority,
 * mapping each request URI to an integer code with a static UriMatcher and then to a table. query
 * reads the matched table and registers that table's URI for change notifications. insert, update
 * and delete write through the shared CinemaDbHelper and call notifyChange on the same URI when a
 * row was affected, so cursors returned by query refresh after writes. insert keeps one play
 * record per vid and vMedia pair and one local video per absolutepath. URIs that match no code
 * yield null from query and insert and 0 from update and delete.
 */
package com.dalnefen.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

/******************************************************************************************************************************************************************
 *Scheme：收藏，播放记录，本地影片
 ******************************************************************************************************************************************************************/

public class CollectionProvider extends ContentProvider {
    private final static String TAG = "CollectionProvider";
    /**
     * Must equal the authority written into every CollectionUris constant; a URI with any other
     * authority matches no pattern and falls through every switch.
     */
    private final static String AUTHORITY = "com.DalneFen.db.CollectionProvider";
    private final static int COLLECTION_INSERT = 0;
    /**
     * Read codes (COLLECTION, PLAYRECORD, LOCALVIDEOS) are the only ones query accepts, and each
     * write code is handled only by its own method, so an insert URI passed to query returns null.
     */
    private final static int COLLECTION = 1;
    private final static int COLLECTION_UPDATE = 2;
    private final static int COLLECTION_DELETE_ID = 3;
    private final static int COLLECTION_DELETE = 4;

    private final static int PLAYRECORD_INSERT = 5;
    private final static int PLAYRECORD = 6;
    private final static int PLAYRECORD_UPDATE = 7;
    private final static int PLAYRECORD_DELETE_ID = 8;
    private final static int PLAYRECORD_DELETE = 9;

    private final static int LOCALVIDEOS = 10;
    private final static int LOCALVIDEOS_INSERT = 11;
    private final static int LOCALVIDEOS_UPDATE = 14;
    private final static int LOCALVIDEOS_DELETE = 12;
    private final static int LOCALVIDEOS_DELETE_ID = 13;
    /**
     * The # in a delete pattern matches only a numeric last segment, e.g. collection/delete/7 maps
     * to COLLECTION_DELETE_ID while collection/delete maps to COLLECTION_DELETE.
     */
    private static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(AUTHORITY, "collection/insert", COLLECTION_INSERT);
        URI_MATCHER.addURI(AUTHORITY, "collection", COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "collection/update", COLLECTION_UPDATE);
        URI_MATCHER.addURI(AUTHORITY, "collection/delete/#", COLLECTION_DELETE_ID);
        URI_MATCHER.addURI(AUTHORITY, "collection/delete", COLLECTION_DELETE);

        URI_MATCHER.addURI(AUTHORITY, "playrecord/insert", PLAYRECORD_INSERT);
        URI_MATCHER.addURI(AUTHORITY, "playrecord", PLAYRECORD);
        URI_MATCHER.addURI(AUTHORITY, "playrecord/update", PLAYRECORD_UPDATE);
        URI_MATCHER.addURI(AUTHORITY, "localvideos/update", LOCALVIDEOS_UPDATE);
        URI_MATCHER.addURI(AUTHORITY, "playrecord/delete/#", PLAYRECORD_DELETE_ID);
        URI_MATCHER.addURI(AUTHORITY, "playrecord/delete", PLAYRECORD_DELETE);

        URI_MATCHER.addURI(AUTHORITY, "localvideos", LOCALVIDEOS);
        URI_MATCHER.addURI(AUTHORITY, "localvideos/insert", LOCALVIDEOS_INSERT);
        URI_MATCHER.addURI(AUTHORITY, "localvideos/delete", LOCALVIDEOS_DELETE);
        URI_MATCHER.addURI(AUTHORITY, "localvideos/delete/#", LOCALVIDEOS_DELETE_ID);
    }

    /**
     * Set in onCreate from the helper's getInstance, so every request goes through that one
     * helper's databases.
     */
    private CinemaDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = CinemaDbHelper.getInstance(getContext());
        return false;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try{
            // The read runs only when the collection table exists, whichever table the URI names;
            // an exception in the check or the query is printed and gives a null result.
            if (db.isOpen() && tableExists(db, CollectionUris.TABLE_COLLECTION)) {
                Cursor cursor;
                switch (URI_MATCHER.match(uri)) {
                    case COLLECTION:
                        if (db.isOpen()) {
                            cursor = db.query(CollectionUris.TABLE_COLLECTION, projection,
                                    selection, selectionArgs, null, null, sortOrder);
                            if (cursor != null) {
                                // Registering COLLECTION_URI ties this cursor to the notifyChange
                                // calls made by collection writes, so an observer of the cursor
                                // learns of each insert, update or delete.
                                cursor.setNotificationUri(getContext().getContentResolver(),
                                        CollectionUris.COLLECTION_URI);
                            }
                            // Returned even when it has no rows; the caller owns the cursor and
                            // must close it.
                            return cursor;
                        }
                        break;
                    case PLAYRECORD:
                        if (db.isOpen()) {
                            cursor = db.query(CollectionUris.TABLE_PLAYRECORD, projection,
                                    selection, selectionArgs, null, null, sortOrder);
                            if (cursor != null) {
                                cursor.setNotificationUri(getContext().getContentResolver(),
                                        CollectionUris.PLAYRECORD_URI);
                            }
                            return cursor;
                        }
                        break;
                    case LOCALVIDEOS:
                        if (db.isOpen()) {
                            cursor = db.query(CollectionUris.TABLE_LOCALVIDEOS, projection,
                                    selection, selectionArgs, null, null, sortOrder);
                            if (cursor != null) {
                                cursor.setNotificationUri(getContext().getContentResolver(),
                                        CollectionUris.LOCALVIDEOS_URI);
                            }
                            return cursor;
                        }
                        break;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断数据表是否存在
     */
    public boolean tableExists(SQLiteDatabase db, String tableName) {
        // Counts sqlite_master entries of type table with the trimmed name, e.g. "collection " is
        // looked up as "collection"; a null name, a failed query or a count of 0 all give false.
        boolean exists = false;
        if (tableName != null) {
            try {
                Cursor cursor = db.rawQuery("select count(*) as c from sqlite_master where type ='table' and name =? ",
                        new String[]{tableName.trim()});
                if (cursor.moveToNext() && cursor.getInt(0) > 0) {
                    exists = true;
                }
                cursor.close();
            } catch (Exception e) {

            }
        }
        return exists;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stays null for unmatched URIs, a closed database and a local video whose path is already
        // stored.
        Uri resultUri = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id;
        // Only the three insert codes are handled; any other URI, including a table's read URI,
        // returns null.
        switch (URI_MATCHER.match(uri)) {
            case COLLECTION_INSERT:
                if (db.isOpen()) {
                    id = db.insert(CollectionUris.TABLE_COLLECTION, null, values);

                    // SQLiteDatabase.insert returns -1 on failure, so a failed insert sends no
                    // notification.
                    if (id > 0 && getContext().getContentResolver() != null) {
                        getContext().getContentResolver().notifyChange(CollectionUris.COLLECTION_URI, null);
                    }
                    // The id is appended to the request URI itself, e.g. .../collection/insert
                    // with id 12 gives .../collection/insert/12; on failure the URI ends in -1.
                    resultUri = ContentUris.withAppendedId(uri, id);
                }
                break;
            case PLAYRECORD_INSERT:
                if (db.isOpen()) {
                    // Upsert keyed on vid and vMedia: values must carry both, since vid is read as
                    // an Integer and turned into a string bind argument.
                    id = -1;
                    Cursor query = db.rawQuery(
                            "select _id from " + CollectionUris.TABLE_PLAYRECORD + " where vid=? and vMedia=?",
                            new String[]{values.getAsInteger("vid").toString(), values.getAsString("vMedia")});
                    if(query != null && query.moveToFirst()) {
                        id = query.getLong(0);
                    }
                    query.close();
                    // No existing row leaves id at -1 and inserts; an existing row gets all given
                    // values written over it and keeps its _id, so a second save of the same vid
                    // and vMedia stored as row 3 returns .../playrecord/insert/3.
                    if (id < 1) {
                        id = db.insert(CollectionUris.TABLE_PLAYRECORD, null, values);
                    } else {
                        db.update(CollectionUris.TABLE_PLAYRECORD, values, "_id=?", new String[]{String.valueOf(id)});
                    }

                    if (id > 0 && getContext().getContentResolver() != null) {
                        getContext().getContentResolver().notifyChange(CollectionUris.PLAYRECORD_URI, null);
                    }
                    resultUri = ContentUris.withAppendedId(uri, id);
                }
                break;
            case LOCALVIDEOS_INSERT:
                if (db.isOpen()) {
                    Cursor query = db.rawQuery("select _id from " + CollectionUris.TABLE_LOCALVIDEOS + " where absolutepath=?",
                            new String[]{values.getAsString("absolutepath")});
                    // A path already stored ends the case with resultUri still null, so callers
                    // see null rather than an id for a duplicate file.
                    if(query != null && query.getCount() > 0) {
                        query.close();
                        break;
                    }
                    query.close();
                    id = db.insert(CollectionUris.TABLE_LOCALVIDEOS, null, values);
                    if (id > 0 && getContext().getContentResolver() != null) {
                        getContext().getContentResolver().notifyChange(CollectionUris.LOCALVIDEOS_URI, null);
                    }
                    resultUri = ContentUris.withAppendedId(uri, id);
                }
                break;
        }

        return resultUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Unmatched URIs and a closed database fall through and return this 0.
        int count = 0;
        long tempId = -1;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        StringBuilder whereStr;
        switch (URI_MATCHER.match(uri)) {
            case COLLECTION_DELETE_ID:
                if (db.isOpen()) {
                    try {
                        // A last segment that isn't numeric makes parseId throw, which leaves
                        // tempId at -1 so no _id term is added.
                        tempId = ContentUris.parseId(uri);
                    } catch (Exception e) {

                    }
                    whereStr = new StringBuilder();
                    if (tempId > 0) {
                        // The id and the caller's selection are joined with and, e.g.
                        // .../collection/delete/7 with selection vid=? gives "_id = 7 and vid=?";
                        // selectionArgs bind only the selection's placeholders.
                        whereStr.append("_id = ").append(tempId);
                    }
                    if(!TextUtils.isEmpty(selection)) {
                        whereStr.append(" and ").append(selection);
                    }
                    count = db.delete(CollectionUris.TABLE_COLLECTION, whereStr.toString(), selectionArgs);

                    if (count > 0 && getContext().getContentResolver() != null) {
                        getContext().getContentResolver().notifyChange(CollectionUris.COLLECTION_URI, null);
                    }
                    return count;
                }
                break;
            case COLLECTION_DELETE:
                if (db.isOpen()) {
                    // Bulk delete passes the caller's selection and arguments through unchanged.
                    count = db.delete(CollectionUris.TABLE_COLLECTION, selection, selectionArgs);
                    if (count > 0 && getContext().getContentResolver() != null) {
                        getContext().getContentResolver().notifyChange(CollectionUris.COLLECTION_URI, null);
                    }
                    return count;
                }
                break;
            case PLAYRECORD_DELETE_ID:
                if (db.isOpen()) {
                    try {
                        tempId = ContentUris.parseId(uri);
                    } catch (Exception e) {

                    }
                    whereStr = new StringBuilder();
                    if (tempId > 0) {
                        whereStr.append("_id = ").append(tempId);
                    }
                    if(!TextUtils.isEmpty(selection)) {
                        whereStr.append(" and ").append(selection);
                    }
                    try {
                        count = db.delete(CollectionUris.TABLE_PLAYRECORD, whereStr.toString(), selectionArgs);
                    } catch (Exception e) {
                        // As for local videos, -1 tells a failed delete from zero matches.
                        count = -1;
                    }

                    if (count > 0 && getContext().getContentResolver() != null) {
                        getContext().getContentResolver().notifyChange(CollectionUris.PLAYRECORD_URI, null);
                    }
                    return count;
                }
                break;
            case PLAYRECORD_DELETE:
                if (db.isOpen()) {
                    // Unlike the id delete and both local-video deletes, an exception here isn't
                    // caught inside this method.
                    count = db.delete(CollectionUris.TABLE_PLAYRECORD, selection, selectionArgs);
                    if (count > 0 && getContext().getContentResolver() != null) {
                        getContext().getContentResolver().notifyChange(CollectionUris.PLAYRECORD_URI, null);
                    }
                    return count;
                }
                break;
            case LOCALVIDEOS_DELETE:
                if (db.isOpen()) {
                    count = -1;
                    try {
                        count = db.delete(CollectionUris.TABLE_LOCALVIDEOS, selection, selectionArgs);

                        if (count > 0 && getContext().getContentResolver() != null) {
                            getContext().getContentResolver().notifyChange(CollectionUris.LOCALVIDEOS_URI, null);
                        }
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                    return count;
                }
                break;
            case LOCALVIDEOS_DELETE_ID:
                if (db.isOpen()) {
                    try {
                        tempId = ContentUris.parseId(uri);
                    } catch (Exception e) {

                    }
                    whereStr = new StringBuilder();
                    if (tempId > 0) {
                        whereStr.append("_id = ").append(tempId);
                    }
                    if(!TextUtils.isEmpty(selection)) {
                        whereStr.append(" and ").append(selection);
                    }
                    // Same id-plus-selection clause as the collection case, run on the localvideos
                    // table; -1 stays as the result if the delete throws.
                    count = -1;
                    try {
                        count = db.delete(CollectionUris.TABLE_LOCALVIDEOS, whereStr.toString(), selectionArgs);
                        if (count > 0 && getContext().getContentResolver() != null) {
                            getContext().getContentResolver().notifyChange(CollectionUris.LOCALVIDEOS_URI, null);
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    return count;
                }
                break;
        }
        return count;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Each update applies the caller's values and selection unchanged and returns the
        // affected-row count; observers of the table URI are notified only when that count is
        // above 0.
        int count;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (URI_MATCHER.match(uri)) {
            case COLLECTION_UPDATE:
                if (db.isOpen()) {
                    count = db.update(CollectionUris.TABLE_COLLECTION, values, selection, selectionArgs);
                    if (count > 0 && getContext().getContentResolver() != null) {
                        getContext().getContentResolver().notifyChange(CollectionUris.COLLECTION_URI, null);
                    }
                    return count;
                }
                break;
            case PLAYRECORD_UPDATE:
                if (db.isOpen()) {
                    count = db.update(CollectionUris.TABLE_PLAYRECORD, values, selection, selectionArgs);
                    if (count > 0 && getContext().getContentResolver() != null) {
                        getContext().getContentResolver().notifyChange(CollectionUris.PLAYRECORD_URI, null);
                    }
                    return count;
                }
                break;
            case LOCALVIDEOS_UPDATE:
                if (db.isOpen()) {
                    count = db.update(CollectionUris.TABLE_LOCALVIDEOS, values, selection, selectionArgs);
                    if (count > 0 && getContext().getContentResolver() != null) {
                        getContext().getContentResolver().notifyChange(CollectionUris.LOCALVIDEOS_URI, null);
                    }
                    return count;
                }
                break;
        }
        // Unmatched URIs and a closed database report 0 rows.
        return 0;
    }

    /**
     * Logs each column of each row at info level as its string value, starting from the cursor's
     * current position, then moves back to before the first row so the caller can iterate again
     * from the start; null or empty cursors are skipped.
     */
    public static void dumpCursor(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                int columns = cursor.getColumnCount();
                for (int i = 0; i < columns; i++) {
                    String columnName = cursor.getColumnName(i);
                    String val = cursor.getString(i);
                    Log.i(TAG, "当前是第" + cursor.getPosition() + "行:" + columnName + " = " + val);
                }
            }
            cursor.moveToPosition(-1);
        }

    }
}
