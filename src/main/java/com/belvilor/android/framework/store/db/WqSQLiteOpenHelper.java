/*
 * Opens the app database and makes sure every entity table exists, both on first creation and when
 * the version rises, then passes those events to an optional DatabaseListener.
 */
package com.belvilor.android.framework.store.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belvilor.android.framework.store.dao.AppInfoDao;
import com.belvilor.android.framework.store.dao.EventDao;
import com.belvilor.android.framework.store.dao.FeedbackDao;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.dao.LpLiveEventDao;
import com.belvilor.android.framework.store.dao.SongDao;
import com.belvilor.android.framework.store.dao.UserInfoDao;

public class WqSQLiteOpenHelper extends SQLiteOpenHelper {
	
	/**
	 * This must be set before getWritableDatabase, because that call is what runs onCreate or
	 * onUpgrade.
	 */
	private DatabaseListener listener;

	WqSQLiteOpenHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}
	
	void setOnUpgradeListener(DatabaseListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("greenDAO", "Creating tables for schema version " + db.getVersion());
		createAllTables(db);
		if (listener != null) {
			listener.onDbCreated(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
		
		// Tables are created with the if-not-exists flag, so existing tables and their rows stay
		// and only missing tables are added. The listener then gets onDbCreated, as on a fresh
		// install, followed by onUpgrade with both versions.
		createAllTables(db);
		if (listener != null) {
			listener.onDbCreated(db);
		}
		
		if (newVersion > oldVersion && listener != null) {
			listener.onUpgrade(db, oldVersion, newVersion);
		}
	}

	private static void createAllTables(SQLiteDatabase db) {
		SongDao.createTable(db, true);
		AppInfoDao.createTable(db, true);
		FeedbackDao.createTable(db, true);
		UserInfoDao.createTable(db, true);
		EventDao.createTable(db, true);
		LdwEventDao.createTable(db, true);
		LpLiveEventDao.createTable(db, true);
	}
}
