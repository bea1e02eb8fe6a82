/*
 * Builds the framework's greenDAO master over an open SQLiteDatabase. Construction first creates
 * any missing framework tables, then registers each framework DAO class into the inherited
 * daoConfigMap. Every newSession call wraps that same map, so a DAO added through registerDaoClass
 * appears only in sessions created after the registration.
 */
package com.belvilor.android.framework.store.db;

import android.database.sqlite.SQLiteDatabase;

import com.belvilor.android.framework.store.dao.ContactInfoDao;
import com.belvilor.android.framework.store.dao.DynamicPicDao;
import com.belvilor.android.framework.store.dao.EventDao;
import com.belvilor.android.framework.store.dao.LarticleEventDao;
import com.belvilor.android.framework.store.dao.LddEventDao;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.dao.LpLiveEventDao;
import com.belvilor.android.framework.store.dao.LquDianEventDao;
import com.belvilor.android.framework.store.dao.MTDownloadSplitterDao;
import com.belvilor.android.framework.store.dao.PushSimpleMessageDao;
import com.belvilor.android.framework.store.dao.SnapDao;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.dao.UserInfoDao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO: knows all DAOs of the framework. The app registers its own DAOs through
 * registerDaoClass before the first session is made.
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Creates the tables of the DAOs registered here. WqSQLiteOpenHelper creates the tables it
     * names itself; both use IF NOT EXISTS, so each table is made once.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // The same 13 DAO classes are listed here and in the constructor's register calls. A table
        // created but not registered has no DAO in a session, and a DAO registered without its
        // table fails on its first query.
        ContactInfoDao.createTable(db, ifNotExists);
        DynamicPicDao.createTable(db, ifNotExists);
        LarticleEventDao.createTable(db, ifNotExists);
        LddEventDao.createTable(db, ifNotExists);
        LquDianEventDao.createTable(db, ifNotExists);
        PushSimpleMessageDao.createTable(db, ifNotExists);
        SnapDao.createTable(db, ifNotExists);
        UserInfoDao.createTable(db, ifNotExists);
        TopicDao.createTable(db, ifNotExists);
        EventDao.createTable(db, ifNotExists);
        LdwEventDao.createTable(db, ifNotExists);
        LpLiveEventDao.createTable(db, ifNotExists);
        MTDownloadSplitterDao.createTable(db, ifNotExists);
    }

    public DaoMaster(SQLiteDatabase db, int schemaVersion) {
        super(db, schemaVersion);
        // Runs on every construction with true, so existing tables and their rows are kept and
        // only absent tables are created, before any DAO is registered.
        createAllTables(db, true);
        registerDaoClass(ContactInfoDao.class);
        registerDaoClass(DynamicPicDao.class);
        registerDaoClass(LarticleEventDao.class);
        registerDaoClass(LddEventDao.class);
        registerDaoClass(LquDianEventDao.class);
        registerDaoClass(PushSimpleMessageDao.class);
        registerDaoClass(SnapDao.class);
        registerDaoClass(UserInfoDao.class);
        registerDaoClass(TopicDao.class);
        registerDaoClass(EventDao.class);
        registerDaoClass(LdwEventDao.class);
        registerDaoClass(LpLiveEventDao.class);
        registerDaoClass(MTDownloadSplitterDao.class);
    }

    @Override
    public void registerDaoClass(Class<? extends AbstractDao<?, ?>> daoClass) {
        super.registerDaoClass(daoClass);
    }

    public DaoSession newSession() {
        // Uses the Session identity scope, so within one session, loading the same key again
        // returns the same cached object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the scope, for example IdentityScopeType.None for a session
        // without that object cache.
        return new DaoSession(db, type, daoConfigMap);
    }
}
