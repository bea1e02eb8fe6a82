package com.belvilor.android.framework.store.dao;

import android.database.sqlite.SQLiteDatabase;

/** 
 * DAO for table "feedback".
 * 意见反馈（只建表）
*/
public class FeedbackDao {

    public static final String TABLENAME = "feedback";

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'feedback' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "'sessId' TEXT," + // 1: sessId
                "'messageId' TEXT," + // 2: messageId
                "'feedbackType' INTEGER," + // 3: feedbackType
                "'info' TEXT," + // 4: info
                "'contact' TEXT," + // 5: contact
                "'preInfoIds' TEXT," + // 6: preInfoIds
                "'pageSource' TEXT," + // 7: pageSource
                "'videoWid' TEXT," + // 8: videoWid
                "'videoTitle' TEXT," + // 9: videoTitle
                "'videoUrl' TEXT);"); // 10: videoUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'feedback'";
        db.execSQL(sql);
    }
}
