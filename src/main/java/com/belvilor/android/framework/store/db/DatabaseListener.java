/*
 * Callbacks for database setup: table creation or upgrade, then creation of the DaoMaster and
 * DaoSession.
 */
package com.belvilor.android.framework.store.db;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseListener {

	void onDbCreated(SQLiteDatabase db);

	void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	void onDaoMasterCreated(DaoMaster master);

	void onDaoSessionCreated(DaoSession session);

}
