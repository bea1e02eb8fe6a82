/*
 * Maps the Snap entity to the SQLite table snap, building on SimpleDao and greenDAO's Property,
 * DaoConfig and QueryBuilder types. The Properties ordinals, the column order in createTable, the
 * bind indices in bindValues and the cursor offsets in both readEntity methods all follow one
 * column order, so a column that is added or moved must change in all four places together. Writes
 * go through the save overloads, which refresh tag from tags before handing off. Reads go through
 * the query helpers, which sort newest first by created. Save and query failures are logged rather
 * than thrown.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "snap".
*/
public class SnapDao extends SimpleDao<Snap, String> {

    /**
     * The createTable and dropTable SQL spell the table name out as a literal instead of using
     * this constant, so a rename has to touch both.
     */
    public static final String TABLENAME = "snap";

    /**
     * Properties of entity Snap.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument of each Property is its column ordinal, which is the cursor offset
         * read in readEntity and one less than its SQLite bind index. The fourth argument marks
         * the primary key, and qudianId is the only property that sets it.
         */
        public final static Property qudianId = new Property(0, String.class, "qudianId", true, "qudianId");
        public final static Property uid = new Property(1, String.class, "uid", false, "uid");
        public final static Property title = new Property(2, String.class, "title", false, "title");
        public final static Property sourceVideo = new Property(3, String.class, "sourceVideo", false, "sourceVideo");
        public final static Property upvoteNum = new Property(4, int.class, "upvoteNum", false, "upvoteNum");
        public final static Property favNum = new Property(5, int.class, "favNum", false, "favNum");
        public final static Property watchNum = new Property(6, int.class, "watchNum", false, "watchNum");
        public final static Property imgUrl = new Property(7, String.class, "imgUrl", false, "imgUrl");
        public final static Property videoSize = new Property(8, String.class, "videoSize", false, "videoSize");
        public final static Property duration = new Property(9, long.class, "duration", false, "duration");
        public final static Property startTime = new Property(10, long.class, "startTime", false, "startTime");
        public final static Property endTime = new Property(11, long.class, "endTime", false, "endTime");
        public final static Property created = new Property(12, long.class, "created", false, "created");
        public final static Property width = new Property(13, int.class, "width", false, "width");
        public final static Property height = new Property(14, int.class, "height", false, "height");
        public final static Property cid = new Property(15, String.class, "cid", false, "cid");
        /**
         * Booleans such as fav have no SQLite type of their own: they are declared INTEGER in
         * createTable, written as 1 or 0 and read back as nonzero or zero.
         */
        public final static Property fav = new Property(16, boolean.class, "fav", false, "fav");
        public final static Property sequenceId = new Property(17, long.class, "sequenceId", false, "sequenceId");
        public final static Property commentCount = new Property(18, int.class, "commentCount", false, "commentCount");
        public final static Property tag = new Property(19, String.class, "tag", false, "tag");
        public final static Property isUpvoted = new Property(20, boolean.class, "isUpvoted", false, "isUpvoted");
        public final static Property localPath = new Property(21, String.class, "localPath", false, "localPath");
        public final static Property isAllowReCr = new Property(22, boolean.class, "isAllowReCr", false, "isAllowReCr");
        public final static Property isOpen = new Property(23, boolean.class, "isOpen", false, "isOpen");
        public final static Property sourceType = new Property(24, String.class, "sourceType", false, "sourceType");
        public final static Property musicId = new Property(25, String.class, "musicId", false, "musicId");
        public final static Property ctag = new Property(26, String.class, "ctag", false, "ctag");
        public final static Property jointContent = new Property(27, String.class, "jointContent", false, "jointContent");
        public final static Property characters = new Property(28, String.class, "characters", false, "characters");
        public final static Property expressIds = new Property(29, String.class, "expressIds", false, "expressIds");
        public final static Property arIds = new Property(30, String.class, "arIds", false, "arIds");
        public final static Property stationUrl = new Property(31, String.class, "stationUrl", false, "stationUrl");
    }


    public SnapDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * This form passes the DaoSession on to SimpleDao together with the config; the config-only
     * constructor above leaves the session out.
     */
    public SnapDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement is a no-op when snap already exists; with false,
        // execSQL throws an SQLException on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only qudianId is NOT NULL. Every other column accepts NULL, which is how the null
        // strings that bindValues skips end up stored.
        db.execSQL("CREATE TABLE " + constraint + "'snap' (" + //
                "'qudianId' TEXT PRIMARY KEY NOT NULL ," + // 0: qudianId
                "'uid' TEXT," + // 1: uid
                "'title' TEXT," + // 2: title
                "'sourceVideo' TEXT," + // 3: sourceVideo
                "'upvoteNum' INTEGER," + // 4: upvoteNum
                "'favNum' INTEGER," + // 5: favNum
                "'watchNum' INTEGER," + // 6: watchNum
                "'imgUrl' TEXT," + // 7: imgUrl
                "'videoSize' TEXT," + // 8: videoSize
                "'duration' INTEGER," + // 9: duration
                "'startTime' INTEGER," + // 10: startTime
                "'endTime' INTEGER," + // 11: endTime
                "'created' INTEGER," + // 12: created
                "'width' INTEGER," + // 13: width
                "'height' INTEGER," + // 14: height
                "'cid' TEXT," + // 15: cid
                "'fav' INTEGER," + // 16: fav
                "'sequenceId' INTEGER," + // 17: sequenceId
                "'commentCount' INTEGER," + // 18: commentCount
                "'tag' TEXT," + // 19: tag
                "'isUpvoted' INTEGER," + // 20: isUpvoted
                "'localPath' TEXT," + // 21: localPath
                "'isAllowReCr' INTEGER," + // 22: isAllowReCr
                "'isOpen' INTEGER," + // 23: isOpen
                "'sourceType' TEXT," + // 24: sourceType
                "'musicId' TEXT," + // 25: musicId
                "'ctag' TEXT," + // 26: ctag
                "'jointContent' TEXT," + // 27: jointContent
                    "'characters' TEXT," + // 28: characters
                    "'expressIds' TEXT," + // 29: expressIds
                    "'arIds' TEXT," + // 30: arIds
                    "'stationUrl' TEXT);"); // 31: stationUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw; with true, it is a
        // no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'snap'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Snap entity) {
        // The statement is reused from one entity to the next. Clearing first is what lets the
        // skipped null strings below land as NULL rather than keep the previous entity's value.
        stmt.clearBindings();
 
        // SQLiteStatement indices start at 1, so ordinal 0 binds at index 1. If qudianId is null,
        // index 1 stays NULL against a NOT NULL primary key, and the write fails with a constraint
        // error.
        String qudianId = entity.qudianId;
        if (qudianId != null) {
            stmt.bindString(1, qudianId);
        }
 
        String uid = entity.uid;
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String title = entity.title;
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String sourceVideo = entity.sourceVideo;
        if (sourceVideo != null) {
            stmt.bindString(4, sourceVideo);
        }
        // Primitive number fields can't be null, so they are always bound. For example, upvoteNum,
        // ordinal 4, goes to index 5.
        stmt.bindLong(5, entity.upvoteNum);
        stmt.bindLong(6, entity.favNum);
        stmt.bindLong(7, entity.watchNum);
 
        String imgUrl = entity.imgUrl;
        if (imgUrl != null) {
            stmt.bindString(8, imgUrl);
        }
 
        String videoSize = entity.videoSize;
        if (videoSize != null) {
            stmt.bindString(9, videoSize);
        }
        stmt.bindLong(10, entity.duration);
        stmt.bindLong(11, entity.startTime);
        stmt.bindLong(12, entity.endTime);
        stmt.bindLong(13, entity.created);
        stmt.bindLong(14, entity.width);
        stmt.bindLong(15, entity.height);
 
        String cid = entity.cid;
        if (cid != null) {
            stmt.bindString(16, cid);
        }
        // fav true binds 1 and false binds 0. isUpvoted, isAllowReCr and isOpen follow the same
        // rule below.
        stmt.bindLong(17, entity.fav ? 1L: 0L);
        stmt.bindLong(18, entity.sequenceId);
        stmt.bindLong(19, entity.commentCount);
 
        String tag = entity.tag;
        if (tag != null) {
            stmt.bindString(20, tag);
        }
        stmt.bindLong(21, entity.isUpvoted ? 1L: 0L);
 
        String localPath = entity.localPath;
        if (localPath != null) {
            stmt.bindString(22, localPath);
        }
        stmt.bindLong(23, entity.isAllowReCr ? 1L: 0L);
        stmt.bindLong(24, entity.isOpen ? 1L: 0L);
 
        String sourceType = entity.sourceType;
        if (sourceType != null) {
            stmt.bindString(25, sourceType);
        }
 
        String musicId = entity.musicId;
        if (musicId != null) {
            stmt.bindString(26, musicId);
        }
 
        String ctag = entity.ctag;
        if (ctag != null) {
            stmt.bindString(27, ctag);
        }

        // The text fields from jointContent to stationUrl take bind indices 28 to 32, one past
        // their ordinals 27 to 31, just like the earlier columns.
        String jointContent = entity.jointContent;

        if (jointContent != null) {
            stmt.bindString(28, jointContent);
        }
        String characters = entity.characters;

        if (characters != null) {
            stmt.bindString(29, characters);
        }

        String expressIds = entity.expressIds;
        if (expressIds != null) {
            stmt.bindString(30, expressIds);
        }

        String arIds = entity.arIds;
        if (arIds != null) {
            stmt.bindString(31, arIds);
        }

        String stationUrl = entity.stationUrl;
        if (stationUrl != null) {
            stmt.bindString(32, stationUrl);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // A NULL key column yields null here, while readEntity turns the same NULL into "".
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Snap readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns start, so column i is read at
        // offset + i. For example, with offset 3, qudianId comes from column 3 and stationUrl from
        // column 34. NULL text becomes "", NULL numbers become 0 and NULL flags become false, so a
        // string saved as null comes back as "".
        Snap entity = new Snap( //
            cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0), // qudianId
            cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3), // sourceVideo
            cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4), // upvoteNum
            cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5), // favNum
            cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6), // watchNum
            cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7), // imgUrl
            cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8), // videoSize
            cursor.isNull(offset + 9) ? 0 : cursor.getLong(offset + 9), // duration
            cursor.isNull(offset + 10) ? 0 : cursor.getLong(offset + 10), // startTime
            cursor.isNull(offset + 11) ? 0 : cursor.getLong(offset + 11), // endTime
            cursor.isNull(offset + 12) ? 0 : cursor.getLong(offset + 12), // created
            cursor.isNull(offset + 13) ? 0 : cursor.getInt(offset + 13), // width
            cursor.isNull(offset + 14) ? 0 : cursor.getInt(offset + 14), // height
            cursor.isNull(offset + 15) ? "" : cursor.getString(offset + 15), // cid
            cursor.isNull(offset + 16) ? false: cursor.getShort(offset + 16) != 0, // fav
            cursor.isNull(offset + 17) ? 0 : cursor.getLong(offset + 17), // sequenceId
            cursor.isNull(offset + 18) ? 0 : cursor.getInt(offset + 18), // commentCount
            cursor.isNull(offset + 19) ? "" : cursor.getString(offset + 19), // tag
            cursor.isNull(offset + 20) ? false: cursor.getShort(offset + 20) != 0, // isUpvoted
            cursor.isNull(offset + 21) ? "" : cursor.getString(offset + 21), // localPath
            cursor.isNull(offset + 22) ? false: cursor.getShort(offset + 22) != 0, // isAllowReCr
            cursor.isNull(offset + 23) ? false: cursor.getShort(offset + 23) != 0, // isOpen
            cursor.isNull(offset + 24) ? "" : cursor.getString(offset + 24), // sourceType
            cursor.isNull(offset + 25) ? "" : cursor.getString(offset + 25), // musicId
            cursor.isNull(offset + 26) ? "" : cursor.getString(offset + 26), // ctag
            cursor.isNull(offset + 27) ? "" : cursor.getString(offset + 27), // jointContent
            cursor.isNull(offset + 28) ? "" : cursor.getString(offset + 28), // characters
                cursor.isNull(offset + 29) ? "" : cursor.getString(offset + 29), // expressIds
                cursor.isNull(offset + 30) ? "" : cursor.getString(offset + 30), // arIds
                cursor.isNull(offset + 31) ? "" : cursor.getString(offset + 31) // stationUrl
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Snap entity, int offset) {
        // This fills an existing Snap in place with the same null defaults as the constructor
        // form. Only the tag column is read back, and tags is not rebuilt from it.
        entity.qudianId = cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0);
        entity.uid = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
        entity.title = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
        entity.sourceVideo = cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3);
        entity.upvoteNum = cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4);
        entity.favNum = cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5);
        entity.watchNum = cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6);
        entity.imgUrl = cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7);
        entity.videoSize = cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8);
        entity.duration = cursor.isNull(offset + 9) ? 0 : cursor.getLong(offset + 9);
        entity.startTime = cursor.isNull(offset + 10) ? 0 : cursor.getLong(offset + 10);
        entity.endTime = cursor.isNull(offset + 11) ? 0 : cursor.getLong(offset + 11);
        entity.created = cursor.isNull(offset + 12) ? 0 : cursor.getLong(offset + 12);
        entity.width = cursor.isNull(offset + 13) ? 0 : cursor.getInt(offset + 13);
        entity.height = cursor.isNull(offset + 14) ? 0 : cursor.getInt(offset + 14);
        entity.cid = cursor.isNull(offset + 15) ? "" : cursor.getString(offset + 15);
        // Any nonzero stored value reads as true, not only 1.
        entity.fav = cursor.isNull(offset + 16) ? false: cursor.getShort(offset + 16) != 0;
        entity.sequenceId = cursor.isNull(offset + 17) ? 0 : cursor.getLong(offset + 17);
        entity.commentCount = cursor.isNull(offset + 18) ? 0 : cursor.getInt(offset + 18);
        entity.tag = cursor.isNull(offset + 19) ? "" : cursor.getString(offset + 19);
        entity.isUpvoted = cursor.isNull(offset + 20) ? false: cursor.getShort(offset + 20) != 0;
        entity.localPath = cursor.isNull(offset + 21) ? "" : cursor.getString(offset + 21);
        entity.isAllowReCr = cursor.isNull(offset + 22) ? false: cursor.getShort(offset + 22) != 0;
        entity.isOpen = cursor.isNull(offset + 23) ? false: cursor.getShort(offset + 23) != 0;
        entity.sourceType = cursor.isNull(offset + 24) ? "" : cursor.getString(offset + 24);
        entity.musicId = cursor.isNull(offset + 25) ? "" : cursor.getString(offset + 25);
        entity.ctag = cursor.isNull(offset + 26) ? "" : cursor.getString(offset + 26);
        entity.jointContent = cursor.isNull(offset + 27) ? "" : cursor.getString(offset + 27);
        entity.characters = cursor.isNull(offset + 28) ? "" : cursor.getString(offset + 28);
        entity.expressIds = cursor.isNull(offset + 29) ? "" : cursor.getString(offset + 29);
        entity.arIds = cursor.isNull(offset + 30) ? "" : cursor.getString(offset + 30);
        entity.stationUrl = cursor.isNull(offset + 31) ? "" : cursor.getString(offset + 31);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Snap entity, long rowId) {
        // The row id SQLite assigns is ignored, because the key is the text qudianId the caller
        // supplies, which the entity already holds.
        return entity.qudianId;
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Snap entity) {
        // A null entity gives a null key instead of a NullPointerException.
        return entity != null ? entity.qudianId : null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows entities handled by this DAO to be updated as well as inserted.
        return true;
    }

	@Override
	public void save(Snap t) {
		try {
			// tag is overwritten with the comma-joined tags whenever tags is non-empty; otherwise
			// tag is saved as it stands. The join mutates the caller's entity before the write.
			if(!CommonUtil.isEmpty(t.tags)){
				t.tag=StringUtil.join(t.tags, ",");
			}
			super.save(t);
		} catch (Exception e) {
			// Exceptions from the join or from the inherited save are logged and swallowed, so the
			// caller can't tell that the entity went unsaved.
			LogUtil.e(e);
		}
	}
	
	/**
	 * This applies the same tag rule as the single-entity save to each entity, then writes all of
	 * them in one transaction with insert-or-replace.
	 */
	public void save(List<Snap> ts) {
		try {
			// The tag pass finishes for every element before any write starts. A null element
			// throws on t.tags inside this loop and lands in the catch, so nothing in the list is
			// written.
			for (Snap t : ts) {
				if(!CommonUtil.isEmpty(t.tags)){
					t.tag=StringUtil.join(t.tags, ",");
				}
			}
			// Insert-or-replace, as in the single-entity save, so a qudianId already present in the
			// table is overwritten. Any exception is logged and swallowed; a null list also ends up
			// in the catch.
			insertOrReplaceInTx(ts);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
    /**
     * Returns every row, newest created first. Rows that share a created value come back in no
     * guaranteed order.
     */
    public List<Snap> getAllSnap(){
    	List<Snap> snaps = null;
    	try {
			QueryBuilder<Snap> qb = queryBuilder();
			qb.orderDesc(Properties.created);
			snaps = qb.list();
		} catch (Exception e) {
			LogUtil.e(e);
			// On any query failure, the caller gets an empty list in place of an exception.
			snaps = new ArrayList<Snap>();
		}
        return snaps;
    }
    
    /**
     * Same as getAllSnap, but restricted to rows whose uid column equals the given uid.
     */
    public List<Snap> getAllSnapByUser(String uid){
    	List<Snap> snaps = null;
    	try {
			QueryBuilder<Snap> qb = queryBuilder();
			qb.where(Properties.uid.eq(uid)).orderDesc(Properties.created);
			snaps = qb.list();
		} catch (Exception e) {
			LogUtil.e(e);
			// As in getAllSnap, a failed query yields an empty list, so callers see no rows rather
			// than an error.
			snaps = new ArrayList<Snap>();
		}
    	return snaps;
    }
}
