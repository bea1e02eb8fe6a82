/*
 * Maps the LdwEvent model to the ldw table for greenDAO. The key is a caller-supplied text id, not
 * a generated row id, so insert leaves the key unchanged. Static methods create and drop the
 * table, bindValues and readEntity convert between entity fields and columns in the same order,
 * and cleanBySend removes rows whose isSend column equals 1.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.utils.LogUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ldw".
 * 列表中显示过的视频
*/
public class LdwEventDao extends SimpleDao<LdwEvent, String> {

    /**
     * Also used by cleanBySend as the table name for its direct delete.
     */
    public static final String TABLENAME = "ldw";

    /**
     * Properties of entity LdwEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The id is a string primary key, so every entity needs one before insert, and a second
         * insert with the same id hits the key constraint.
         */
        public final static Property id = new Property(0, String.class, "id", true, "id");
        public final static Property wid = new Property(1, String.class, "wid", false, "wid");
        public final static Property uid = new Property(2, String.class, "uid", false, "uid");
        public final static Property refer = new Property(3, String.class, "refer", false, "refer");
        public final static Property ctag = new Property(4, String.class, "ctag", false, "ctag");
        public final static Property rseq = new Property(5, long.class, "rseq", false, "rseq");
        public final static Property position = new Property(6, int.class, "position", false, "position");
        public final static Property isSend = new Property(7, int.class, "isSend", false, "isSend");
        public final static Property otherinfo = new Property(8, String.class, "otherinfo", false, "otherinfo");
    }

    public LdwEventDao(DaoConfig config) {
        super(config);
    }

    public LdwEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order matches the Properties ordinals and the bind indexes below.
        db.execSQL("CREATE TABLE " + constraint + "'ldw' (" + //
                "'id' TEXT PRIMARY KEY," + // 0: id
                "'wid' TEXT," + // 1: wid
                "'uid' TEXT," + // 2: uid
                "'refer' TEXT," + // 3: refer
                "'ctag' TEXT," + // 4: ctag
                "'rseq' INTEGER," + // 5: rseq
                "'position' INTEGER," + // 6: position
                "'isSend' INTEGER," + // 7: isSend
                "'otherinfo' TEXT);"); // 8: otherinfo
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ldw'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LdwEvent entity) {
        // Clearing first means a null string field is stored as NULL, not a leftover value from
        // the previous use of the statement.
        stmt.clearBindings();
        String id = entity.id;
        if (id != null) {
            // A null id leaves the key column unbound, so the row gets a NULL key.
            stmt.bindString(1, id);
        }
        String wid = entity.wid;
        if (wid != null) {
            stmt.bindString(2, wid);
        }
        String uid = entity.uid;
        if (uid != null) {
            stmt.bindString(3, uid);
        }
        String refer = entity.refer;
        if (refer != null) {
            stmt.bindString(4, refer);
        }
        String ctag = entity.ctag;
        if (ctag != null) {
            stmt.bindString(5, ctag);
        }
        // rseq, position and isSend are primitives and always bound, so they are stored as 0 when
        // never set.
        stmt.bindLong(6, entity.rseq);
        stmt.bindLong(7, entity.position);
        stmt.bindLong(8, entity.isSend);
        String otherinfo = entity.otherinfo;
        if (otherinfo != null) {
            stmt.bindString(9, otherinfo);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read as text at offset+0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public LdwEvent readEntity(Cursor cursor, int offset) {
        LdwEvent entity = new LdwEvent();
        // Delegates to the field-by-field reader so both overloads share one column mapping.
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LdwEvent entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        entity.wid = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.uid = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.refer = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.ctag = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        // NULLs in the three numeric columns read back as 0, matching the primitive defaults.
        entity.rseq = cursor.isNull(offset + 5) ? 0 : cursor.getLong(offset + 5);
        entity.position = cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6);
        entity.isSend = cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7);
        entity.otherinfo = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(LdwEvent entity, long rowId) {
        // The SQLite row id is ignored because the entity's own text id is the key.
        return entity.id;
    }

    /** @inheritdoc */
    @Override
    public String getKey(LdwEvent entity) {
        // A null entity yields a null key instead of throwing.
        return entity != null ? entity.id : null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * 删除已发送的记录
     */
    public void cleanBySend() {
        try {
            // Deletes rows where isSend is 1, using a bound argument; rows with any other value
            // stay. Failures are logged and not rethrown.
            getDatabase().delete(TABLENAME, Properties.isSend.columnName + "=?", new String[]{"1"});
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
