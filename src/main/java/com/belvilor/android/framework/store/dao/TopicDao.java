/*
 * Maps Topic objects to the two-column topic table, keyed by a text cid that the caller sets.
 * bindValues writes cid and name as statement parameters 1 and 2, and readEntity reads them back
 * from offset + 0 and offset + 1. The Properties ordinals and the createTable column order follow
 * the same sequence, so a change to one must be made in all four places.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.Topic;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "topic".
 * 话题
*/
public class TopicDao extends SimpleDao<Topic, String> {

    public static final String TABLENAME = "topic";

    /**
     * Properties of entity Topic.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Primary-key property; readKey, getKey and updateKeyAfterInsert all work with this field.
         */
        public final static Property cid = new Property(0, String.class, "cid", true, "cid");
        public final static Property name = new Property(1, String.class, "name", false, "name");
    }

    public TopicDao(DaoConfig config) {
        super(config);
    }

    public TopicDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, a second call throws because the topic table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'topic' (" + //
                "'cid' TEXT PRIMARY KEY," + // 0: cid
                "'name' TEXT);"); // 1: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'topic'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Topic entity) {
        // The statement is reused, so clearing it makes a null cid or name store NULL instead of
        // the previous entity's value.
        stmt.clearBindings();
        String cid = entity.cid;
        if (cid != null) {
            stmt.bindString(1, cid);
        }
        String name = entity.name;
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Topic readEntity(Cursor cursor, int offset) {
        Topic entity = new Topic();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Topic entity, int offset) {
        entity.cid = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        // A NULL name column gives a null field; no default string is substituted.
        entity.name = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Topic entity, long rowId) {
        // The key is the cid the caller set, so the rowId SQLite returns is not used.
        return entity.cid;
    }

    /** @inheritdoc */
    @Override
    public String getKey(Topic entity) {
        return entity != null ? entity.cid : null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
}
