/*
 * Maps UserInfo objects to the 30-column userinfo table, keyed by a text uid. bindValues puts the
 * field at Properties ordinal N into statement parameter N + 1, readEntity reads it from cursor
 * column offset + N, and createTable lists the columns in the same order. String fields may be
 * null and are stored as NULL. Numeric fields are primitives and are always written, and the four
 * boolean fields are kept as INTEGER 1 or 0. Because SimpleDao.save replaces by uid, saving the
 * same uid again overwrites the whole row, including any column whose field is now null.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.UserInfo;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "userinfo".
 * 登录用户，Session读写
*/
public class UserInfoDao extends SimpleDao<UserInfo, String> {

    public static final String TABLENAME = "userinfo";

    /**
     * Properties of entity UserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The only key property; ordinal 0 matches the uid PRIMARY KEY column, and readKey, getKey
         * and updateKeyAfterInsert all return this field.
         */
        public final static Property uid = new Property(0, String.class, "uid", true, "uid");
        public final static Property token = new Property(1, String.class, "token", false, "token");
        public final static Property sid = new Property(2, String.class, "sid", false, "sid");
        public final static Property nickName = new Property(3, String.class, "nickName", false, "nickName");
        public final static Property picAddress = new Property(4, String.class, "picAddress", false, "picAddress");
        public final static Property signature = new Property(5, String.class, "signature", false, "signature");
        public final static Property source = new Property(6, String.class, "source", false, "source");
        public final static Property profile = new Property(7, String.class, "profile", false, "profile");
        /**
         * createTime is the first numeric property and sits between string ones, so parameter 9
         * and cursor column offset + 8 hold a long while their neighbours hold text.
         */
        public final static Property createTime = new Property(8, long.class, "createTime", false, "createTime");
        public final static Property roomId = new Property(9, String.class, "roomId", false, "roomId");
        public final static Property lsid = new Property(10, String.class, "lsid", false, "lsid");
        public final static Property bindMobile = new Property(11, String.class, "bindMobile", false, "bindMobile");
        public final static Property bindAliName = new Property(12, String.class, "bindAliName", false, "bindAliName");
        public final static Property bindWechatName = new Property(13, String.class, "bindWechatName", false, "bindWechatName");
        public final static Property tlsSig = new Property(14, String.class, "tlsSig", false, "tlsSig");
        /**
         * diamond is a String stored as TEXT, so a query comparing it orders values as text rather
         * than as numbers, unlike the integer counters that follow it.
         */
        public final static Property diamond = new Property(15, String.class, "diamond", false, "diamond");
        public final static Property ticketCount = new Property(16, long.class, "ticketCount", false, "ticketCount");
        public final static Property remainVotes = new Property(17, int.class, "remainVotes", false, "remainVotes");
        public final static Property fansCount = new Property(18, int.class, "fansCount", false, "fansCount");
        public final static Property focusCount = new Property(19, int.class, "focusCount", false, "focusCount");
        public final static Property pubCount = new Property(20, int.class, "pubCount", false, "pubCount");
        public final static Property shareCount = new Property(21, int.class, "shareCount", false, "shareCount");
        public final static Property voteCount = new Property(22, int.class, "voteCount", false, "voteCount");
        public final static Property vip = new Property(23, int.class, "vip", false, "vip");
        public final static Property lvNum = new Property(24, int.class, "lvNum", false, "lvNum");
        public final static Property lvPic = new Property(25, String.class, "lvPic", false, "lvPic");
        /**
         * The four boolean properties map to INTEGER columns and use ordinals 26 to 29, the last
         * four columns.
         */
        public final static Property isFocus = new Property(26, boolean.class, "isFocus", false, "isFocus");
        public final static Property isAnchor = new Property(27, boolean.class, "isAnchor", false, "isAnchor");
        public final static Property isLiveCreater = new Property(28, boolean.class, "isLiveCreater", false, "isLiveCreater");
        public final static Property adult = new Property(29, boolean.class, "adult", false, "adult");
    }

    public UserInfoDao(DaoConfig config) {
        super(config);
    }

    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals, because bindValues and readEntity
        // address columns only by position, never by name.
        db.execSQL("CREATE TABLE " + constraint + "'userinfo' (" + //
                "'uid' TEXT PRIMARY KEY," + // 0: uid
                "'token' TEXT," + // 1: token
                "'sid' TEXT," + // 2: sid
                "'nickName' TEXT," + // 3: nickName
                "'picAddress' TEXT," + // 4: picAddress
                "'signature' TEXT," + // 5: signature
                "'source' TEXT," + // 6: source
                "'profile' TEXT," + // 7: profile
                "'createTime' INTEGER," + // 8: createTime
                "'roomId' TEXT," + // 9: roomId
                "'lsid' TEXT," + // 10: lsid
                "'bindMobile' TEXT," + // 11: bindMobile
                "'bindAliName' TEXT," + // 12: bindAliName
                "'bindWechatName' TEXT," + // 13: bindWechatName
                "'tlsSig' TEXT," + // 14: tlsSig
                "'diamond' TEXT," + // 15: diamond
                "'ticketCount' INTEGER," + // 16: ticketCount
                "'remainVotes' INTEGER," + // 17: remainVotes
                "'fansCount' INTEGER," + // 18: fansCount
                "'focusCount' INTEGER," + // 19: focusCount
                "'pubCount' INTEGER," + // 20: pubCount
                "'shareCount' INTEGER," + // 21: shareCount
                "'voteCount' INTEGER," + // 22: voteCount
                "'vip' INTEGER," + // 23: vip
                "'lvNum' INTEGER," + // 24: lvNum
                "'lvPic' TEXT," + // 25: lvPic
                "'isFocus' INTEGER," + // 26: isFocus
                "'isAnchor' INTEGER," + // 27: isAnchor
                "'isLiveCreater' INTEGER," + // 28: isLiveCreater
                "'adult' INTEGER);"); // 29: adult
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'userinfo'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserInfo entity) {
        // The statement is reused, so clearing it makes each null string field below store NULL
        // instead of the value bound for the previous entity.
        stmt.clearBindings();
        String uid = entity.uid;
        if (uid != null) {
            stmt.bindString(1, uid);
        }
        String token = entity.token;
        if (token != null) {
            stmt.bindString(2, token);
        }
        String sid = entity.sid;
        if (sid != null) {
            stmt.bindString(3, sid);
        }
        String nickName = entity.nickName;
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }
        String picAddress = entity.picAddress;
        if (picAddress != null) {
            stmt.bindString(5, picAddress);
        }
        String signature = entity.signature;
        if (signature != null) {
            stmt.bindString(6, signature);
        }
        String source = entity.source;
        if (source != null) {
            stmt.bindString(7, source);
        }
        String profile = entity.profile;
        if (profile != null) {
            stmt.bindString(8, profile);
        }
        // createTime is primitive and always bound; since profile and roomId around it are
        // strings, a field inserted here shifts every later parameter index and cursor offset by
        // one.
        stmt.bindLong(9, entity.createTime);
        String roomId = entity.roomId;
        if (roomId != null) {
            stmt.bindString(10, roomId);
        }
        String lsid = entity.lsid;
        if (lsid != null) {
            stmt.bindString(11, lsid);
        }
        String bindMobile = entity.bindMobile;
        if (bindMobile != null) {
            stmt.bindString(12, bindMobile);
        }
        String bindAliName = entity.bindAliName;
        if (bindAliName != null) {
            stmt.bindString(13, bindAliName);
        }
        String bindWechatName = entity.bindWechatName;
        if (bindWechatName != null) {
            stmt.bindString(14, bindWechatName);
        }
        String tlsSig = entity.tlsSig;
        if (tlsSig != null) {
            stmt.bindString(15, tlsSig);
        }
        String diamond = entity.diamond;
        if (diamond != null) {
            stmt.bindString(16, diamond);
        }
        // The long and int counters are primitives and always bound, so zero is stored as 0, never
        // as NULL; ticketCount goes to parameter 17 and is read back from offset + 16.
        stmt.bindLong(17, entity.ticketCount);
        stmt.bindLong(18, entity.remainVotes);
        stmt.bindLong(19, entity.fansCount);
        stmt.bindLong(20, entity.focusCount);
        stmt.bindLong(21, entity.pubCount);
        stmt.bindLong(22, entity.shareCount);
        stmt.bindLong(23, entity.voteCount);
        stmt.bindLong(24, entity.vip);
        stmt.bindLong(25, entity.lvNum);
        String lvPic = entity.lvPic;
        if (lvPic != null) {
            stmt.bindString(26, lvPic);
        }
        // true is stored as 1L and false as 0L; for example isFocus true becomes the value 1 at
        // parameter 27.
        stmt.bindLong(27, entity.isFocus ? 1L : 0L);
        stmt.bindLong(28, entity.isAnchor ? 1L : 0L);
        stmt.bindLong(29, entity.isLiveCreater ? 1L : 0L);
        stmt.bindLong(30, entity.adult ? 1L : 0L);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the uid from the first mapped column; with offset 0 that is cursor column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        UserInfo entity = new UserInfo();
        // Delegates to the three-argument form so the column mapping exists in only one place.
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        entity.uid = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        entity.token = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.sid = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.nickName = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.picAddress = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.signature = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.source = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.profile = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        // A NULL in a numeric column reads back as 0, the same as a stored 0.
        entity.createTime = cursor.isNull(offset + 8) ? 0 : cursor.getLong(offset + 8);
        entity.roomId = cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9);
        entity.lsid = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
        entity.bindMobile = cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11);
        entity.bindAliName = cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12);
        entity.bindWechatName = cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13);
        entity.tlsSig = cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14);
        entity.diamond = cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15);
        entity.ticketCount = cursor.isNull(offset + 16) ? 0 : cursor.getLong(offset + 16);
        entity.remainVotes = cursor.isNull(offset + 17) ? 0 : cursor.getInt(offset + 17);
        entity.fansCount = cursor.isNull(offset + 18) ? 0 : cursor.getInt(offset + 18);
        entity.focusCount = cursor.isNull(offset + 19) ? 0 : cursor.getInt(offset + 19);
        entity.pubCount = cursor.isNull(offset + 20) ? 0 : cursor.getInt(offset + 20);
        entity.shareCount = cursor.isNull(offset + 21) ? 0 : cursor.getInt(offset + 21);
        entity.voteCount = cursor.isNull(offset + 22) ? 0 : cursor.getInt(offset + 22);
        entity.vip = cursor.isNull(offset + 23) ? 0 : cursor.getInt(offset + 23);
        entity.lvNum = cursor.isNull(offset + 24) ? 0 : cursor.getInt(offset + 24);
        entity.lvPic = cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25);
        // Any non-zero stored value reads as true, so both 1 and 2 give true, while 0 and NULL
        // give false.
        entity.isFocus = cursor.isNull(offset + 26) ? false : cursor.getShort(offset + 26) != 0;
        entity.isAnchor = cursor.isNull(offset + 27) ? false : cursor.getShort(offset + 27) != 0;
        entity.isLiveCreater = cursor.isNull(offset + 28) ? false : cursor.getShort(offset + 28) != 0;
        entity.adult = cursor.isNull(offset + 29) ? false : cursor.getShort(offset + 29) != 0;
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(UserInfo entity, long rowId) {
        // The uid is set by the caller before insert, so the rowId SQLite returns is ignored and
        // the existing key is returned.
        return entity.uid;
    }

    /** @inheritdoc */
    @Override
    public String getKey(UserInfo entity) {
        // A null entity yields a null key instead of throwing.
        return entity != null ? entity.uid : null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
}
