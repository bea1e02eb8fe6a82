package com.belvilor.android.framework.store.dao;

import android.database.sqlite.SQLiteDatabase;

/** 
 * DAO for table "song".
 * 歌曲（只建表）
*/
public class SongDao {

    public static final String TABLENAME = "song";

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'song' (" + //
                "'id' TEXT PRIMARY KEY," + // 0: id
                "'name' TEXT," + // 1: name
                "'url' TEXT," + // 2: url
                "'path' TEXT);"); // 3: path
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'song'";
        db.execSQL(sql);
    }
}
