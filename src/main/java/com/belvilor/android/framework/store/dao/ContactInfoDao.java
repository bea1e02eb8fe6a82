/*
 * Maps ContactInfo to the "contact" table through greenDAO, with phone as the text primary key and
 * displayName as an optional column. bindValues writes the fields to statement slots 1 and 2 in
 * schema order, and the readEntity overloads read them back from a cursor offset, turning SQL NULL
 * into "". Because the key is the phone itself, getKey and updateKeyAfterInsert both return it.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.ContactInfo;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "contact".
*/
public class ContactInfoDao extends SimpleDao<ContactInfo, String> {

    public static final String TABLENAME = "contact";

    /**
     * Properties of entity ContactInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's index must match its column position in createTable; the bind slot is
         * that index plus one.
         */
        public final static Property phone = new Property(0, String.class, "phone", true, "phone");
        public final static Property displayName = new Property(1, String.class, "displayName", false, "displayName");
    };


    public ContactInfoDao(DaoConfig config) {
        super(config);
    }
    
    public ContactInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement can run against a database that already has the
        // table without failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'contact' (" + //
                "'phone' TEXT PRIMARY KEY NOT NULL ," + // 0: phone
                "'displayName' TEXT);"); // 1: displayName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'contact'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ContactInfo entity) {
        // Clearing first keeps a reused statement from carrying over the previous entity's values,
        // so a null field here is written as NULL.
        stmt.clearBindings();
 
        String phone = entity.phone;
        if (phone != null) {
            stmt.bindString(1, phone);
        }
 
        String displayName = entity.displayName;
        if (displayName != null) {
            stmt.bindString(2, displayName);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Unlike readEntity, a NULL key stays null here instead of becoming "".
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ContactInfo readEntity(Cursor cursor, int offset) {
        // NULL columns become "": a row with a NULL displayName reads back with displayName "".
        ContactInfo entity = new ContactInfo( //
            cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0), // phone
            cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1) // displayName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ContactInfo entity, int offset) {
        entity.phone = cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0);
        entity.displayName = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
    }
     
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(ContactInfo entity, long rowId) {
        // The text phone is the key, so the SQLite rowId is ignored.
        return entity.phone;
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ContactInfo entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.phone : null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
