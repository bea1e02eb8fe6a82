/*
 * Maps LPLiveEvent objects to rows of the lplive table through greenDAO, keyed by a text id that
 * the caller sets. The Properties ordinals, the column order in createTable, the bind indexes in
 * bindValues and the cursor offsets in readEntity all describe the same nine columns. A column at
 * ordinal N is bound at parameter N + 1 and read from cursor column offset + N, so adding or
 * moving a column means changing all four places together. The inherited insert and update calls,
 * and SimpleDao.save, write rows through bindValues; queries build objects through readEntity.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.LPLiveEvent;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "lplive".
 * 列表中显示过的直播
*/
public class LpLiveEventDao extends SimpleDao<LPLiveEvent, String> {

    public static final String TABLENAME = "lplive";

    /**
     * Properties of entity LPLiveEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set, so greenDAO treats id as the entity key;
         * readKey, getKey and updateKeyAfterInsert all return this field.
         */
        public final static Property id = new Property(0, String.class, "id", true, "id");
        public final static Property lsid = new Property(1, String.class, "lsid", false, "lsid");
        public final static Property uid = new Property(2, String.class, "uid", false, "uid");
        public final static Property refer = new Property(3, String.class, "refer", false, "refer");
        public final static Property ctag = new Property(4, String.class, "ctag", false, "ctag");
        public final static Property liveStatus = new Property(5, int.class, "liveStatus", false, "liveStatus");
        public final static Property rseq = new Property(6, long.class, "rseq", false, "rseq");
        public final static Property position = new Property(7, int.class, "position", false, "position");
        public final static Property isSend = new Property(8, int.class, "isSend", false, "isSend");
    }

    public LpLiveEventDao(DaoConfig config) {
        super(config);
    }

    public LpLiveEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty prefix gives a plain CREATE TABLE, which fails if lplive already exists; "IF
        // NOT EXISTS " makes a repeat call do nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'lplive' (" + //
                "'id' TEXT PRIMARY KEY," + // 0: id
                "'lsid' TEXT," + // 1: lsid
                "'uid' TEXT," + // 2: uid
                "'refer' TEXT," + // 3: refer
                "'ctag' TEXT," + // 4: ctag
                "'liveStatus' INTEGER," + // 5: liveStatus
                "'rseq' INTEGER," + // 6: rseq
                "'position' INTEGER," + // 7: position
                "'isSend' INTEGER);"); // 8: isSend
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'lplive'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LPLiveEvent entity) {
        // The statement is reused from entity to entity, and null string fields below are left
        // unbound; clearing first makes such a field store NULL rather than the value bound for
        // the previous entity.
        stmt.clearBindings();
        String id = entity.id;
        if (id != null) {
            stmt.bindString(1, id);
        }
        String lsid = entity.lsid;
        if (lsid != null) {
            stmt.bindString(2, lsid);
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
        // These four fields are primitives, so they are always bound and never stored as NULL; for
        // example position 3 goes to parameter 8 and comes back from offset + 7.
        stmt.bindLong(6, entity.liveStatus);
        stmt.bindLong(7, entity.rseq);
        stmt.bindLong(8, entity.position);
        stmt.bindLong(9, entity.isSend);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first mapped column, so with offset 0 it is cursor column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public LPLiveEvent readEntity(Cursor cursor, int offset) {
        LPLiveEvent entity = new LPLiveEvent();
        // Delegates to the three-argument form so the column-to-field mapping exists in only one
        // place.
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LPLiveEvent entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        entity.lsid = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.uid = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.refer = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.ctag = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        // A NULL in a numeric column reads back as 0, so after loading a NULL cannot be told apart
        // from a stored 0.
        entity.liveStatus = cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5);
        entity.rseq = cursor.isNull(offset + 6) ? 0 : cursor.getLong(offset + 6);
        entity.position = cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7);
        entity.isSend = cursor.isNull(offset + 8) ? 0 : cursor.getInt(offset + 8);
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(LPLiveEvent entity, long rowId) {
        // The text key is already set by the caller before insert, so the rowId SQLite returns is
        // ignored and the existing id is returned unchanged.
        return entity.id;
    }

    /** @inheritdoc */
    @Override
    public String getKey(LPLiveEvent entity) {
        // A null entity yields a null key instead of throwing.
        return entity != null ? entity.id : null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
}
