/*
 * Hooks the app's greenDAO setup into the framework's DaoManager by passing it a DatabaseListener
 * whose callbacks create tables, rebuild the event log tables on a version upgrade, and register
 * VideoRecordDao with the master and every session. On creation only the VideoRecord table is
 * made. On upgrade, missing tables are created, the three event tables are dropped and recreated,
 * and then the onDbUpgrade hook runs. The addTableColumn and dropTable helpers issue raw SQL and
 * log failures instead of throwing.
 */
package com.jx.android.elephant.utils;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jx.android.elephant.content.VideoRecord;
import com.jx.android.elephant.store.VideoRecordDao;
import com.belvilor.android.framework.store.dao.EventDao;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.dao.LpLiveEventDao;
import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.store.db.DaoMaster;
import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.db.DatabaseListener;
import com.belvilor.android.framework.utils.LogUtil;

import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**@ClassName DbUpgradeUtil
 * @Description 数据库Dao升级类
 */
public class DbUpgradeUtil {
    public static void upgrade() {
        // The listener passed to getDaoSession drives all table setup and DAO registration; the
        // returned session is not kept here.
        DaoManager.getInstance().getDaoSession(new DatabaseListener() {

            @Override
            public void onDbCreated(SQLiteDatabase db) {
                createAllTables(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                createAllTables(db);
                // Dropping and recreating the event tables on every version change discards their
                // rows, so those tables can change schema without migration code.
                reCreateLogTable(db);
                onDbUpgrade(db);
            }

            @Override
            public void onDaoMasterCreated(DaoMaster daoMaster) {
                registerDaoClass(daoMaster);
            }

            @Override
            public void onDaoSessionCreated(DaoSession daoSession) {
                registerDao(daoSession);
            }
        });
    }

    /**
     * This hook runs last during an upgrade and currently does nothing.
     */
    private static  void onDbUpgrade(SQLiteDatabase db) {

    }

    /**
     * 对于表结构变更记得升级数据库版本
     * 修改了哪张表就在dropTable中删除哪张表
     * @param db
     */
    private static void reCreateLogTable(SQLiteDatabase db) {
        EventDao.dropTable(db, true);
        LdwEventDao.dropTable(db, true);
        LpLiveEventDao.dropTable(db, true);

        EventDao.createTable(db, true);
        LdwEventDao.createTable(db, true);
        LpLiveEventDao.createTable(db, true);
    }

    private static  void createAllTables(SQLiteDatabase db) {
        // The true flag passed to createTable is the if-not-exists form, so calling this on both
        // create and upgrade keeps an existing VideoRecord table and its data.
        VideoRecordDao.createTable(db, true);
    }

    private static  void registerDaoClass(DaoMaster daoMaster) {
        daoMaster.registerDaoClass(VideoRecordDao.class);
    }

    private static  void registerDao(DaoSession daoSession) {
        // The DAO is built from a session-scoped copy of the config, so each session gets its own
        // identity scope for VideoRecord entities.
        DaoConfig daoConfig = daoSession.getDaoConfigCopy(IdentityScopeType.Session, VideoRecordDao.class);
        daoSession.registerDao(VideoRecord.class, new VideoRecordDao(daoConfig, daoSession));
    }

    /**
     * 涉及到属性修改，增加请按照如下方式升级
     * @param db
     * @param tableName
     * @param columnName
     */
    private static void addTableColumn(SQLiteDatabase db, String tableName, String columnName) {
        try {
            // New columns are always added as TEXT; failures such as a column that already exists
            // are logged and ignored.
            db.execSQL("ALTER TABLE " + tableName + " ADD " + columnName + " TEXT");

        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * 可以删除特定表
     * @param db
     * @param tableName
     */
    public static  void dropTable(SQLiteDatabase db, String tableName) {
        try {
            // IF EXISTS makes dropping a missing table a no-op; other SQL errors are logged, not
            // thrown.
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        } catch (SQLException e) {
            LogUtil.e(e);
        }
    }

}
