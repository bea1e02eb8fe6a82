/*
 * Stores picture posts in the "dynamic_pic" table, keyed by the text did and tagged with the
 * owner's uid, using the usual greenDAO bind and read mapping. Every query first takes the session
 * user and returns null when there is none, when the session throws IllegalUserException, or when
 * the user is a sid user; otherwise it filters on that user's uid. Rows with publishStatus 0 are
 * listed as published, and getFailDynamic picks the newest non-zero row with tryCount under 3. The
 * reset methods set tryCount back to 0 and publishStatus to 1, so those rows qualify for that pick
 * again.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.DynamicPic;
import com.belvilor.android.framework.store.model.UserInfo;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * 动态图片信息
 *
 */
public class DynamicPicDao extends SimpleDao<DynamicPic, String> {

    public static final String TABLENAME = "dynamic_pic";

    /**
     * Properties of entity DynamicPic.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        //动态id
        public final static Property did = new Property(0, String.class, "did", true, "did");
        //话题id
        public final static Property tid = new Property(1, String.class, "tid", false, "tid");
        public final static Property desc = new Property(2, String.class, "desc", false, "desc");
        //本地图片
        public final static Property nativePic = new Property(3, String.class, "nativePic", false, "nativePic");
        /**
         * ratio is a float stored in a REAL column; the other numeric properties are int or long
         * primitives.
         */
        public final static Property ratio = new Property(4, Float.TYPE, "ratio", false, "ratio");
        public final static Property width = new Property(5, Integer.TYPE, "width", false, "width");
        public final static Property height = new Property(6, Integer.TYPE, "height", false, "height");
        //阿里云图片状态
        public final static Property aliStatus = new Property(7, Integer.TYPE, "aliStatus", false, "aliStatus");
        //发布状态
        public final static Property publishStatus = new Property(8, Integer.TYPE, "publishStatus", false, "publishStatus");
        //创建时间
        public final static Property createTime = new Property(9, Long.TYPE, "createTime", false, "createTime");
        //尝试发布次数
        public final static Property tryCount = new Property(10, Integer.TYPE, "tryCount", false, "tryCount");
        /**
         * The owner's uid; all three query methods below restrict rows to the current user's uid.
         */
        public final static Property uid = new Property(11, String.class, "uid", false, "uid");

    }

    public DynamicPicDao(DaoConfig config) {
        super(config);
    }

    public DynamicPicDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating an existing table is skipped instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'dynamic_pic' (" + //
                "'did' TEXT PRIMARY KEY NOT NULL ," + // 0: did
                "'tid' TEXT," + // 1: tid
                "'desc' TEXT," + // 2: desc
                "'nativePic' TEXT," + // 3: nativePic
                "'ratio' REAL," + // 4: ratio
                "'width' INTEGER," + // 5: width
                "'height' INTEGER," + // 6: height
                "'aliStatus' INTEGER," + // 7: aliStatus
                "'publishStatus' INTEGER," + // 8: publishStatus
                "'createTime' INTEGER," + // 9: createTime
                "'tryCount' INTEGER," + // 10: tryCount
                "'uid' TEXT);"); // 11: uid
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'dynamic_pic'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DynamicPic entity) {
        // Text fields that are null are left unbound after the clear and so store NULL; the
        // primitive fields from slot 5 on are always bound.
        stmt.clearBindings();

        String did = entity.did;
        if (did != null) {
            stmt.bindString(1, did);
        }

        String tid = entity.tid;
        if (tid != null) {
            stmt.bindString(2, tid);
        }

        String desc = entity.desc;
        if (desc != null) {
            stmt.bindString(3, desc);
        }

        String nativePic = entity.nativePic;
        if (nativePic != null) {
            stmt.bindString(4, nativePic);
        }
        // Slot numbers are property index plus one, so ratio (index 4) goes to slot 5. Because
        // primitives are always bound, the 0 defaults in readEntity apply only to rows written
        // some other way.
        stmt.bindDouble(5, entity.ratio);
        stmt.bindLong(6, entity.width);
        stmt.bindLong(7, entity.height);
        stmt.bindLong(8, entity.aliStatus);
        stmt.bindLong(9, entity.publishStatus);
        stmt.bindLong(10, entity.createTime);
        stmt.bindLong(11, entity.tryCount);
        String uid = entity.uid;
        if (uid != null) {
            stmt.bindString(12, uid);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // A NULL did gives a null key here, whereas readEntity turns it into "".
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public DynamicPic readEntity(Cursor cursor, int offset) {
        // Reads the twelve columns from the offset in createTable order, with NULL text becoming
        // "" and NULL numbers becoming 0.
        DynamicPic entity = new DynamicPic( //
                cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0), // did
                cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // tid
                cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // desc
                cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3), // nativePic
                cursor.isNull(offset + 4) ? 0 : cursor.getFloat(offset + 4), //ratio
                cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5), //width
                cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6), //height
                cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7), //aliStatus
                cursor.isNull(offset + 8) ? 0 : cursor.getInt(offset + 8), //publishStatus
                cursor.isNull(offset + 9) ? 0 : cursor.getLong(offset + 9), //createTime
                cursor.isNull(offset + 10) ? 0 : cursor.getInt(offset + 10), //tryCount
                cursor.isNull(offset + 11) ? "" : cursor.getString(offset + 11) // uid
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, DynamicPic entity, int offset) {
        entity.did = cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0);
        entity.tid = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
        entity.desc = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
        entity.nativePic = cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3);
        entity.ratio = cursor.isNull(offset + 4) ? 0 : cursor.getFloat(offset + 4);
        entity.width = cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5);
        entity.height = cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6);
        entity.aliStatus = cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7);
        entity.publishStatus = cursor.isNull(offset + 8) ? 0 : cursor.getInt(offset + 8);
        entity.createTime = cursor.isNull(offset + 9) ? 0 : cursor.getLong(offset + 9);
        entity.tryCount = cursor.isNull(offset + 10) ? 0 : cursor.getInt(offset + 10);
        entity.uid = cursor.isNull(offset + 11) ? "" : cursor.getString(offset + 11);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected String updateKeyAfterInsert(DynamicPic entity, long rowId) {
        // The key is the text did, not the SQLite rowId.
        return entity.did;
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(DynamicPic entity) {
        return entity != null ? entity.did : null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * 获取发布成功的动态
     */
    public List<DynamicPic> getPublishSucDynamicList() {
        // Returns null rather than an empty list when there is no eligible user, so callers must
        // check for null.
        List<DynamicPic> list = null;
        UserInfo userInfo = null;
        try {
            // An IllegalUserException is swallowed and treated the same as having no user.
            userInfo = Session.getInstance().getUserInfo();
        } catch (IllegalUserException e) {
        }
        if (userInfo != null && !userInfo.isSidUser()) {
            QueryBuilder<DynamicPic> qb = queryBuilder();
            // Both conditions are ANDed: publishStatus equal to 0 and uid equal to the current
            // user's.
            qb.where(Properties.publishStatus.eq(0), Properties.uid.eq(userInfo.uid));
            list = qb.list();
        }
        return list;
    }

    public DynamicPic getFailDynamic() {
        DynamicPic entity = null;
        UserInfo userInfo = null;
        try {
            userInfo = Session.getInstance().getUserInfo();
        } catch (IllegalUserException e) {
        }
        if (userInfo != null && !userInfo.isSidUser()) {
            QueryBuilder<DynamicPic> qb = queryBuilder();
            // A row with tryCount 2 qualifies and one with 3 does not; the newest createTime comes
            // first and only one row is kept.
            qb.where(Properties.publishStatus.notEq(0), Properties.tryCount.lt(3), Properties.uid.eq(userInfo.uid));
            qb.orderDesc(Properties.createTime);
            qb.limit(1);
            // unique() gives null when no row matches, so callers see null both for "no user" and
            // "nothing to retry".
            entity = qb.unique();
        }
        return entity;
    }

    /**
     * 获取本地动态列表
     */
    public List<DynamicPic> getNativeDynamicList() {
        List<DynamicPic> list = null;
        UserInfo userInfo = null;
        try {
            userInfo = Session.getInstance().getUserInfo();
        } catch (IllegalUserException e) {
        }
        if (userInfo != null && !userInfo.isSidUser()) {
            QueryBuilder<DynamicPic> qb = queryBuilder();
            // Same status filter as getFailDynamic, but without the tryCount limit, so rows that
            // used up their tries are listed too, newest first.
            qb.where(Properties.publishStatus.notEq(0), Properties.uid.eq(userInfo.uid));
            qb.orderDesc(Properties.createTime);
            list = qb.list();
        }
        return list;
    }

    /**
     * Setting tryCount 0 and publishStatus 1 makes the row match getFailDynamic's filter (1 is not
     * 0, and 0 < 3); update writes it by its did key.
     */
    public void resetTryCountForDynamic(DynamicPic entity) {
        if(entity != null){
            entity.tryCount = 0;
            entity.publishStatus = 1;
            update(entity);
        }
    }

    public void resetTryCount() {
        List<DynamicPic> list = getNativeDynamicList();
        // no logged-in user, nothing to reset
        if (list == null) {
            return;
        }
        for (DynamicPic entity : list) {
            entity.tryCount = 0;
            entity.publishStatus = 1;
        }
        // All reset rows are written together in one transaction instead of one update per row.
        updateInTx(list);
    }
}
