/*
 * Maps the Event model to the event table for greenDAO. Two static methods create and drop the
 * table, bindValues writes an entity's fields into a prepared statement in column order, and the
 * readEntity overloads rebuild an entity from a cursor starting at a given column offset. The
 * autoincrement _id is the key: it is null before insert and set from the new row id afterwards,
 * which lets Analytics delete exactly the rows it loaded.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.Event;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "event".
 * 统计事件，flush前暂存
*/
public class EventDao extends SimpleDao<Event, Long> {

    public static final String TABLENAME = "event";

    /**
     * Properties of entity Event.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the column position: bindValues binds ordinal+1 and readEntity reads
         * offset+ordinal, so the order here, the CREATE statement and both methods must stay in
         * step.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property name = new Property(1, String.class, "name", false, "name");
        public final static Property params = new Property(2, String.class, "params", false, "params");
        public final static Property time = new Property(3, long.class, "time", false, "time");
    }

    public EventDao(DaoConfig config) {
        super(config);
    }

    public EventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT means SQLite never reuses the id of a deleted row, so ids of flushed
        // events do not come back.
        db.execSQL("CREATE TABLE " + constraint + "'event' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "'name' TEXT," + // 1: name
                "'params' TEXT," + // 2: params
                "'time' INTEGER);"); // 3: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'event'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Event entity) {
        // Clearing earlier bindings lets a null field stay NULL when the statement is reused,
        // instead of keeping the previous entity's value.
        stmt.clearBindings();
        Long id = entity.id;
        // A null id leaves the column unbound, so SQLite assigns the next id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.name;
        if (name != null) {
            stmt.bindString(2, name);
        }
        String params = entity.params;
        if (params != null) {
            stmt.bindString(3, params);
        }
        // time is a primitive and is always bound; 0 when never set.
        stmt.bindLong(4, entity.time);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key column sits at offset+0 in the given cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Event readEntity(Cursor cursor, int offset) {
        Event entity = new Event();
        // Shares the field mapping with the overload below, so there is one place to change.
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Event entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.name = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.params = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        // A NULL time column reads back as 0 because the field is primitive.
        entity.time = cursor.isNull(offset + 3) ? 0 : cursor.getLong(offset + 3);
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Event entity, long rowId) {
        // Writes the new row id into the entity, so a later delete of that object finds its row.
        entity.id = rowId;
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Event entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.id : null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
}
