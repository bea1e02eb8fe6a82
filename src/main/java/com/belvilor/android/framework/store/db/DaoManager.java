/*
 * Lazily builds one shared database stack: the first request opens the app database through
 * WqSQLiteOpenHelper, wraps it in a DaoMaster, then opens one DaoSession that later getDao calls
 * reuse. All three live in the singleton and are made once. A DatabaseListener passed to the first
 * getDaoSession call is told about the database, the master and the session as each is made.
 */
package com.belvilor.android.framework.store.db;

import android.database.sqlite.SQLiteDatabase;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.store.dao.SimpleDao;
import com.belvilor.android.framework.utils.LogUtil;

public class DaoManager {

	private DaoMaster mDaoMaster;
	private DaoSession mDaoSession;

	private static DaoManager mInstance;

	private DaoManager() {}

	public static synchronized DaoManager getInstance() {
		if (mInstance == null) {
			mInstance = new DaoManager();
		}
		return mInstance;
	}

	/**
	 * When no session exists yet this falls back to getDaoSession(null), so listener callbacks are
	 * skipped if this runs first. A failing lookup is logged and null is returned.
	 */
	public synchronized <T, K> SimpleDao getDao(Class<T> entityClass) {
		if (mDaoSession == null) {
			mDaoSession = getDaoSession(null);
		}
		SimpleDao dao = null;
		try {
			dao = (SimpleDao) mDaoSession.getDao(entityClass);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return dao;
	}

	public synchronized DaoSession getDaoSession(DatabaseListener upgradeListener) {
		if (mDaoSession == null) {
			if (mDaoMaster == null) {
				mDaoMaster = getDaoMaster(upgradeListener);
			}
			mDaoSession = mDaoMaster.newSession();
			if (upgradeListener != null) {
				upgradeListener.onDaoSessionCreated(mDaoSession);
			}
		}
		return mDaoSession;
	}

	private DaoMaster getDaoMaster(DatabaseListener upgradeListener) {
		if (mDaoMaster == null) {
			// The app version code doubles as the schema version, so each higher version code
			// makes SQLiteOpenHelper run onUpgrade.
			int version = Application.getInstance().getVersionCode();
			WqSQLiteOpenHelper helper = new WqSQLiteOpenHelper(Application.getInstance(), Config.DEFAULT_DATABASE, version);
			helper.setOnUpgradeListener(upgradeListener);
			SQLiteDatabase db = helper.getWritableDatabase();
			mDaoMaster = new DaoMaster(db, version);
			if (upgradeListener != null) {
				upgradeListener.onDaoMasterCreated(mDaoMaster);
			}
		}
		return mDaoMaster;
	}
}
