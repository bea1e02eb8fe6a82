/*
 * Stores LarticleEvent rows in the "larticle" table through greenDAO, keyed by a non-null text id,
 * with isSend marking whether a row is unsent (0) or sent (1). getBySend lists the unsent rows for
 * a single refer, getBySendGroupByRefer returns unsent rows grouped by refer, and cleanBySend
 * deletes every sent row. Each query method catches any exception and logs it: the two list
 * methods then return an empty list, and the delete just stops.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.LarticleEvent;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class LarticleEventDao extends SimpleDao<LarticleEvent, String> {

	public static final String TABLENAME = "larticle";
	
	public static class Properties {
		public final static Property id = new Property(0, String.class, "id", true, "id");
		public final static Property articleId = new Property(1, String.class, "articleId", false, "articleId");
		public final static Property refer = new Property(2, String.class, "refer", false, "refer");
		/**
		 * Some properties are declared with boxed types, while bindValues binds them as plain
		 * longs without a null check.
		 */
		public final static Property position = new Property(3, Integer.class, "position", false, "position");
		public final static Property isSend = new Property(4, Integer.class, "isSend", false, "isSend");
		public final static Property rseq = new Property(5, Long.class, "rseq", false, "rseq");
		public final static Property ctag = new Property(6, String.class, "ctag", false, "ctag");
		public final static Property otherinfo = new Property(7, String.class, "otherinfo", false, "otherinfo");
	};
	
	public LarticleEventDao(DaoConfig config) {
		super(config);
	}
	
	public LarticleEventDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}
	
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// With ifNotExists true, creating the table again is skipped instead of raising an error.
		db.execSQL("CREATE TABLE " + constraint + "'larticle' (" +
				"'id' TEXT PRIMARY KEY NOT NULL ," +   // 0
				"'articleId' TEXT," +   // 1
				"'refer' TEXT," +   // 2
				"'position' INTEGER," + // 3
				"'isSend' INTEGER," + // 4
				"'rseq' INTEGER," + // 5
				"'ctag' TEXT," + // 6
				"'otherinfo' TEXT);"); // 7
	}
	
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'larticle'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, LarticleEvent entity) {
		stmt.clearBindings();
		// id is bound without a null check, unlike the other text fields, so every entity must
		// carry a non-null id; the column is also NOT NULL.
		stmt.bindString(1, entity.id);
		String articleId = entity.articleId;
		if (null != articleId) {
			stmt.bindString(2, articleId);
		}
		String refer = entity.refer;
		if (null != refer) {
			stmt.bindString(3, refer);
		}
		// position, isSend and rseq are always bound, so they are never stored as NULL from this
		// path.
		stmt.bindLong(4, entity.position);
		stmt.bindLong(5, entity.isSend);
		stmt.bindLong(6, entity.rseq);
		if (entity.ctag != null) {
			stmt.bindString(7, entity.ctag);
		}
		if (entity.otherinfo != null) {
			stmt.bindString(8, entity.otherinfo);
		}
	}

	@Override
	public String readKey(Cursor cursor, int offset) {
		// There is no NULL check here, because the id column is declared NOT NULL.
		return cursor.getString(offset + 0);
	}

	@Override
	public LarticleEvent readEntity(Cursor cursor, int offset) {
		// The id is read as is; other NULL columns become "" for text and 0 for numbers.
		LarticleEvent entity = new LarticleEvent( //
				cursor.getString(offset + 0), // id
				cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // articleId
				cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // refer
				cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3), // position
				cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4), // isSend
				cursor.isNull(offset + 5) ? 0 : cursor.getLong(offset + 5),  //rseq
				cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6), // ctag
				cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7) //otherinfo
			);
		 return entity;
	}

	@Override
	public void readEntity(Cursor cursor, LarticleEvent entity, int offset) {
		entity.id = cursor.getString(offset + 0);
		entity.articleId = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
		entity.refer = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
		entity.position = cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3);
		entity.isSend = cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4);
		entity.rseq = cursor.isNull(offset + 5) ? 0 : cursor.getLong(offset + 5);
		entity.ctag = cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6);
		entity.otherinfo = cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7);
	}

	@Override
	protected String updateKeyAfterInsert(LarticleEvent entity, long rowId) {
		return entity.id;
	}
	
	@Override
	public String getKey(LarticleEvent entity) {
		return entity != null ? entity.id : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
	
	public List<LarticleEvent> getBySend(String refer) {  
		List<LarticleEvent> list = null;
		try {
			QueryBuilder<LarticleEvent> qb = queryBuilder();
			// Unsent rows (isSend 0) whose refer equals the argument.
			qb.where(Properties.isSend.eq(0), Properties.refer.eq(refer));
			list = qb.list();
		} catch (Exception e) {
			LogUtil.e(e);
			list = new ArrayList<LarticleEvent>();
		}
		return list;
	}
	
	public List<LarticleEvent> getBySendGroupByRefer() {  
		List<LarticleEvent> list = null;
		try {
			// Raw SQL with one row per distinct refer among unsent rows. With SELECT * and GROUP
			// BY, SQLite does not say which row of each group supplies the other columns.
			// loadAllAndCloseCursor closes the cursor it is given.
			list = loadAllAndCloseCursor(db.rawQuery("SELECT * FROM " + TABLENAME + " WHERE isSend = ? GROUP BY refer", new String[]{String.valueOf(0)}));
		} catch (Exception e) {
			LogUtil.e(e);
			// Failures yield an empty list, as in getBySend.
			list = new ArrayList<LarticleEvent>();
		}
		return list;
	}
	
	public void cleanBySend() {  
		try {
			QueryBuilder<LarticleEvent> qb = queryBuilder();
			// Sent rows (isSend 1) are loaded first and then deleted in a single transaction; an
			// empty result skips the delete.
			qb.where(Properties.isSend.eq(1));
			List<LarticleEvent> list = qb.list();
			if(!CommonUtil.isEmpty(list)){
				deleteInTx(list);
			}
		} catch (Exception e) {
			// Errors are only logged, and the caller is not told whether anything was deleted.
			LogUtil.e(e);
		}
	}
}
