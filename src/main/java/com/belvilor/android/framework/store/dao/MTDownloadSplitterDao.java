/*
 * Stores per-thread progress of a multi-threaded download: one row per thread, grouped by wid and
 * keyed by an auto-assigned numeric _id. save writes the starting length of each thread as one
 * batch. update overwrites the lengths of rows already stored for a wid, getData reads those rows
 * back ordered by threadId, and delete removes them. update and delete both go through getData, so
 * they act on exactly the rows it returns. All four methods catch exceptions and only log them, so
 * a database failure never reaches the caller.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.MTDownloadSplitter;
import com.belvilor.android.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "mtdownloadsplitter".
 * 多线程下载的断点
*/
public class MTDownloadSplitterDao extends SimpleDao<MTDownloadSplitter, Long> {

    public static final String TABLENAME = "mtdownloadsplitter";

    /**
     * Properties of entity MTDownloadSplitter.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The Java field is id but the column is _id, so queries must use this Property rather
         * than the literal name "id".
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property wid = new Property(1, String.class, "wid", false, "wid");
        public final static Property downloadUrl = new Property(2, String.class, "downloadUrl", false, "downloadUrl");
        public final static Property threadId = new Property(3, int.class, "threadId", false, "threadId");
        public final static Property downloadLength = new Property(4, long.class, "downloadLength", false, "downloadLength");
        public final static Property fileSize = new Property(5, long.class, "fileSize", false, "fileSize");
    }

    public MTDownloadSplitterDao(DaoConfig config) {
        super(config);
    }

    public MTDownloadSplitterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'mtdownloadsplitter' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "'wid' TEXT," + // 1: wid
                "'downloadUrl' TEXT," + // 2: downloadUrl
                "'threadId' INTEGER," + // 3: threadId
                "'downloadLength' INTEGER," + // 4: downloadLength
                "'fileSize' INTEGER);"); // 5: fileSize
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'mtdownloadsplitter'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MTDownloadSplitter entity) {
        stmt.clearBindings();
        Long id = entity.id;
        // A null id is left unbound, so on insert the AUTOINCREMENT column takes the next key from
        // SQLite.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String wid = entity.wid;
        if (wid != null) {
            stmt.bindString(2, wid);
        }
        String downloadUrl = entity.downloadUrl;
        if (downloadUrl != null) {
            stmt.bindString(3, downloadUrl);
        }
        stmt.bindLong(4, entity.threadId);
        stmt.bindLong(5, entity.downloadLength);
        stmt.bindLong(6, entity.fileSize);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public MTDownloadSplitter readEntity(Cursor cursor, int offset) {
        MTDownloadSplitter entity = new MTDownloadSplitter();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MTDownloadSplitter entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.wid = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.downloadUrl = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.threadId = cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3);
        entity.downloadLength = cursor.isNull(offset + 4) ? 0 : cursor.getLong(offset + 4);
        entity.fileSize = cursor.isNull(offset + 5) ? 0 : cursor.getLong(offset + 5);
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MTDownloadSplitter entity, long rowId) {
        // Writes the new rowId back into the entity, so a later update or delete of the same
        // object can find its row by key.
        entity.id = rowId;
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(MTDownloadSplitter entity) {
        return entity != null ? entity.id : null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * 某个视频各线程已下载的长度
     */
    public List<MTDownloadSplitter> getData(String wid) {
        List<MTDownloadSplitter> splitters = null;
        try {
            // Ascending threadId gives a fixed order; for example, rows stored for threads 2, 0
            // and 1 come back as 0, 1, 2.
            splitters = queryBuilder().where(Properties.wid.eq(wid)).orderAsc(Properties.threadId).list();
        } catch (Exception e) {
            LogUtil.e(e);
            // On failure the method returns an empty list instead of null, so update and delete
            // then simply do nothing.
            splitters = new ArrayList<MTDownloadSplitter>();
        }
        return splitters;
    }

    /**
     * 记录下载开始时各线程的长度
     */
    public void save(String downloadUrl, String wid, Map<Integer, Long> data, long fileSize) {
        List<MTDownloadSplitter> splitters = new ArrayList<MTDownloadSplitter>();
        // Each map entry becomes one row: the key is the thread id and the value its downloaded
        // length, and every row shares the given url and fileSize. An empty map inserts nothing.
        // Rows already stored for this wid are not removed, so a second call for the same wid adds
        // a second set of rows.
        for (Map.Entry<Integer, Long> entry : data.entrySet()) {
            MTDownloadSplitter splitter = new MTDownloadSplitter();
            splitter.wid = wid;
            splitter.downloadUrl = downloadUrl;
            splitter.threadId = entry.getKey();
            splitter.downloadLength = entry.getValue();
            splitter.fileSize = fileSize;
            splitters.add(splitter);
        }
        try {
            // insertInTx writes the whole batch in one transaction and sets each new _id through
            // updateKeyAfterInsert.
            insertInTx(splitters);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * 更新各线程已下载的长度
     */
    public void update(String wid, Map<Integer, Long> data) {
        try {
            List<MTDownloadSplitter> splitters = getData(wid);
            for (MTDownloadSplitter splitter : splitters) {
                // threadId is an int and is boxed to Integer for the lookup, matching the map's
                // key type. Threads absent from the map keep their stored length: with stored
                // threads 0, 1 and 2 and data {0=500, 2=900}, thread 1 is unchanged, and map
                // entries with no stored row are ignored.
                Long length = data.get(splitter.threadId);
                if (length != null) {
                    splitter.downloadLength = length;
                }
            }
            // The rows carry the _id values loaded by getData, so updateInTx rewrites each one by
            // key inside a single transaction.
            updateInTx(splitters);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * 删除某个视频的断点记录
     */
    public void delete(String wid) {
        try {
            // Deletes by the keys of the rows getData found; if getData fails it returns an empty
            // list and nothing is deleted.
            deleteInTx(getData(wid));
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
