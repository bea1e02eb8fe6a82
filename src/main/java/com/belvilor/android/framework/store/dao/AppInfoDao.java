package com.belvilor.android.framework.store.dao;

import android.database.sqlite.SQLiteDatabase;

/** 
 * DAO for table "appinfo".
 * 本机应用（只建表）
*/
public class AppInfoDao {

    public static final String TABLENAME = "appinfo";

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'appinfo' (" + //
                "'packageName' TEXT PRIMARY KEY," + // 0: packageName
                "'appName' TEXT," + // 1: appName
                "'versionName' TEXT," + // 2: versionName
                "'versionCode' INTEGER," + // 3: versionCode
                "'time' INTEGER);"); // 4: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'appinfo'";
        db.execSQL(sql);
    }
}
