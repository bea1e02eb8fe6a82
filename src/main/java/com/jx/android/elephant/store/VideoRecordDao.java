/*
 * Stores VideoRecord drafts in the SQLite table video_record using greenDAO through SimpleDao,
 * keyed by the draftPath text column. createTable and dropTable manage the schema. bindValues maps
 * an entity onto an insert or update statement, and both readEntity overloads map a cursor row
 * back into an entity, all using the same 19-column order. The public helpers build queries on top
 * of this mapping: listing by newest modifyTime, deleting by uid, and checking whether a draftPath
 * is present.
 */
package com.jx.android.elephant.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jx.android.elephant.content.VideoRecord;
import com.belvilor.android.framework.store.dao.SimpleDao;
import com.belvilor.android.framework.store.db.DaoSession;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/** 
 * DAO for table "video_record".
*/
public class VideoRecordDao extends SimpleDao<VideoRecord, String> {

    /**
     * Table name; it must match the literal used in createTable and dropTable.
     */
    public static final String TABLENAME = "video_record";

    /**
     * Properties of entity VideoRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's first argument is its column position: it is the cursor offset in
         * readEntity and one less than the bind index in bindValues. Only draftPath is flagged as
         * the primary key.
         */
        public final static Property draftPath = new Property(0, String.class, "draftPath", true, "draftPath");
        public final static Property uid = new Property(1, String.class, "uid", false, "uid");
        public final static Property wid = new Property(2, String.class, "wid", false, "wid");
        public final static Property title = new Property(3, String.class, "title", false, "title");
        public final static Property imgUrl = new Property(4, String.class, "imgUrl", false, "imgUrl");
        public final static Property duration = new Property(5, long.class, "duration", false, "duration");
        public final static Property fileSize = new Property(6, long.class, "fileSize", false, "fileSize");
        public final static Property type = new Property(7, String.class, "type", false, "type");
        public final static Property musicJson = new Property(8, String.class, "musicJson", false, "musicJson");
        public final static Property path = new Property(9, String.class, "path", false, "path");
        public final static Property shootingTime = new Property(10, long.class, "shootingTime", false, "shootingTime");
        public final static Property coverText = new Property(11, String.class, "coverText", false, "coverText");
        public final static Property topicJson = new Property(12, String.class, "topicJson", false, "topicJson");
        public final static Property width = new Property(13, int.class, "width", false, "width");
        public final static Property height = new Property(14, int.class, "height", false, "height");
        public final static Property modifyTime = new Property(15, long.class, "modifyTime", false, "modifyTime");
        public final static Property selectTime = new Property(16, long.class, "selectTime", false, "selectTime");
        public final static Property postPathJs = new Property(17, String.class, "postPathJs", false, "postPathJs");
        public final static Property md5 = new Property(18, String.class, "md5", false, "md5");
    };


    public VideoRecordDao(DaoConfig config) {
        super(config);
    }
    
    public VideoRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // every open does not fail if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here defines the positions that Properties, bindValues and readEntity all
        // rely on; adding or moving a column means updating all four together.
        db.execSQL("CREATE TABLE " + constraint + "'video_record' (" + //
                "'draftPath' TEXT PRIMARY KEY NOT NULL," + // 0: draftPath
                "'uid' TEXT," + // 1: uid
                "'wid' TEXT," + // 2: wid
                "'title' TEXT," + // 3: title
                "'imgUrl' TEXT," + // 4: imgUrl
                "'duration' INTEGER," + // 5: duration
                "'fileSize' INTEGER," + // 6: fileSize
                "'type' TEXT," + // 7: type
                "'musicJson' TEXT," + // 8: musicJson
                "'path' TEXT," + // 9: path
                "'shootingTime' INTEGER," + // 10: shootingTime
                "'coverText' TEXT," + // 11: coverText
                "'topicJson' TEXT," + // 12: topicJson
                "'width' INTEGER," + // 13: width
                "'height' INTEGER," + // 14: height
                "'modifyTime' LONG," + // 15: modifyTime
                "'selectTime' LONG," + // 16: selectTime
                "'postPathJs' TEXT," + // 17: postPathJs
                "'md5' TEXT);"); // 18: md5
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'video_record'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, VideoRecord entity) {
        // Resets every parameter to NULL, so a null field that is skipped below is written as NULL
        // instead of keeping a value bound earlier on the same statement.
        stmt.clearBindings();
 
        String draftPath = entity.draftPath;
        if (draftPath != null) {
            // Bind indexes are 1-based, so column position 0 (draftPath) binds at 1 and position
            // 18 (md5) at 19.
            stmt.bindString(1, draftPath);
        }
 
        String uid = entity.uid;
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String wid = entity.wid;
        if (wid != null) {
            stmt.bindString(3, wid);
        }
 
        String title = entity.title;
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String imgUrl = entity.imgUrl;
        if (imgUrl != null) {
            stmt.bindString(5, imgUrl);
        }
        // Primitive fields cannot be null and are bound every time; for example, a duration of 0
        // is stored as 0, not NULL.
        stmt.bindLong(6, entity.duration);
 
        // Parameter 7, the fileSize column, is filled from the entity's videoSize string.
        String videoSize = entity.videoSize;
        if (videoSize != null) {
            stmt.bindString(7, videoSize);
        }
 
        String type = entity.type;
        if (type != null) {
            stmt.bindString(8, type);
        }
 
        String musicJson = entity.musicJson;
        if (musicJson != null) {
            stmt.bindString(9, musicJson);
        }
 
        String path = entity.path;
        if (path != null) {
            stmt.bindString(10, path);
        }
        stmt.bindLong(11, entity.shootingTime);
 
        String coverText = entity.coverText;
        if (coverText != null) {
            stmt.bindString(12, coverText);
        }
 
        String topicJson = entity.topicJson;
        if (topicJson != null) {
            stmt.bindString(13, topicJson);
        }
        // width and height are ints widened to long for binding.
        stmt.bindLong(14, entity.width);
        stmt.bindLong(15, entity.height);
        stmt.bindLong(16, entity.modifyTime);
        stmt.bindLong(17, entity.selectTime);
 
        String postPathJs = entity.postPathJs;
        if (postPathJs != null) {
            stmt.bindString(18, postPathJs);
        }
 
        String md5 = entity.md5;
        if (md5 != null) {
            stmt.bindString(19, md5);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, read as text.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VideoRecord readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row. A NULL text column is turned
        // into "" and a NULL numeric column into 0, so an entity read back never holds a null
        // field.
        VideoRecord entity = new VideoRecord( //
            cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0), // draftPath
            cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // wid
            cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4), // imgUrl
            cursor.isNull(offset + 5) ? 0 : cursor.getLong(offset + 5), // duration
            cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6), // fileSize
            cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7), // type
            cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8), // musicJson
            cursor.isNull(offset + 9) ? "" : cursor.getString(offset + 9), // path
            cursor.isNull(offset + 10) ? 0 : cursor.getLong(offset + 10), // shootingTime
            cursor.isNull(offset + 11) ? "" : cursor.getString(offset + 11), // coverText
            cursor.isNull(offset + 12) ? "" : cursor.getString(offset + 12), // topicJson
            cursor.isNull(offset + 13) ? 0 : cursor.getInt(offset + 13), // width
            cursor.isNull(offset + 14) ? 0 : cursor.getInt(offset + 14), // height
            cursor.isNull(offset + 15) ? 0 : cursor.getLong(offset + 15), // modifyTime
            cursor.isNull(offset + 16) ? 0 : cursor.getLong(offset + 16), // selectTime
            cursor.isNull(offset + 17) ? "" : cursor.getString(offset + 17), // postPathJs
            cursor.isNull(offset + 18) ? "" : cursor.getString(offset + 18) // md5
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VideoRecord entity, int offset) {
        // Same mapping as the constructor-based readEntity, but it refills an existing instance,
        // including its key.
        entity.draftPath = cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0);
        entity.uid = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
        entity.wid = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
        entity.title = cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3);
        entity.imgUrl = cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4);
        entity.duration = cursor.isNull(offset + 5) ? 0 : cursor.getLong(offset + 5);
        entity.videoSize = cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6);
        entity.type = cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7);
        entity.musicJson = cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8);
        entity.path = cursor.isNull(offset + 9) ? "" : cursor.getString(offset + 9);
        entity.shootingTime = cursor.isNull(offset + 10) ? 0 : cursor.getLong(offset + 10);
        entity.coverText = cursor.isNull(offset + 11) ? "" : cursor.getString(offset + 11);
        entity.topicJson = cursor.isNull(offset + 12) ? "" : cursor.getString(offset + 12);
        entity.width = cursor.isNull(offset + 13) ? 0 : cursor.getInt(offset + 13);
        entity.height = cursor.isNull(offset + 14) ? 0 : cursor.getInt(offset + 14);
        entity.modifyTime = cursor.isNull(offset + 15) ? 0 : cursor.getLong(offset + 15);
        entity.selectTime = cursor.isNull(offset + 16) ? 0 : cursor.getLong(offset + 16);
        entity.postPathJs = cursor.isNull(offset + 17) ? "" : cursor.getString(offset + 17);
        entity.md5 = cursor.isNull(offset + 18) ? "" : cursor.getString(offset + 18);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(VideoRecord entity, long rowId) {
        // The key is the draftPath already held by the entity, so the SQLite rowId is not used.
        return entity.draftPath;
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(VideoRecord entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.draftPath;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allows loaded entities to be updated in place and written back through update calls.
        return true;
    }


    /**
     * Returns every record, newest modifyTime first; an empty table gives an empty list.
     */
    public List<VideoRecord> loadAllByDesc() {
        return queryBuilder().orderDesc(Properties.modifyTime).list();
    }

    public VideoRecord loadLimitByDesc(int limit) {
        // Sorted newest first; with limit 1 this returns the record with the largest modifyTime,
        // or null when the table is empty.
        return queryBuilder().limit(limit).orderDesc(Properties.modifyTime).unique();
    }

    public void deleteAllByUser(String uid) {
        // Deletes all rows whose uid matches, without detaching entities already loaded in the
        // session's cache.
        queryBuilder().where(Properties.uid.eq(uid))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public boolean contains(VideoRecord format) {
        // Loads every row and compares draftPath values; an empty table returns false.
        // format.draftPath must not be null.
        List<VideoRecord> formats = queryBuilder().list();
        for (VideoRecord nFormat : formats) {
            if (format.draftPath.equals(nFormat.draftPath)) {
                return true;
            }
        }
        return false;
    }

}
