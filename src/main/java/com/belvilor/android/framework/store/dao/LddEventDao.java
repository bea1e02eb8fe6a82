/*
 * Maps LddEvent objects to and from the SQLite table ldd through the hooks that SimpleDao
 * declares, and adds queries over the isSend flag. createTable fixes the column order. The
 * Properties ordinals, the bind indices in bindValues (ordinal plus one) and the cursor offsets in
 * both readEntity methods all follow that order, so any column change must be made in all four
 * places. getBySend and getBySendGroupByRefer read rows whose isSend is 0, and cleanBySend deletes
 * rows whose isSend is 1.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.LddEvent;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class LddEventDao extends SimpleDao<LddEvent, String> {

	/**
	 * Table name. createTable, dropTable and the raw SQL in getBySendGroupByRefer write it out
	 * literally instead of reading this constant, so renaming it here changes none of them.
	 */
	public static final String TABLENAME = "ldd";

	/**
	 * Column descriptors. Each ordinal is the column's position in createTable and its cursor
	 * offset in readEntity. The last argument is the column name that queryBuilder conditions and
	 * the raw SQL use.
	 */
	public static class Properties {
		public final static Property id = new Property(0, String.class, "id", true, "id");
		public final static Property lid = new Property(1, String.class, "lid", false, "lid");
		public final static Property uid = new Property(2, String.class, "uid", false, "uid");
		public final static Property refer = new Property(3, String.class, "refer", false, "refer");
		public final static Property ctag = new Property(4, String.class, "ctag", false, "ctag");
		public final static Property rseq = new Property(5, Long.class, "rseq", false, "rseq");
		public final static Property position = new Property(6, Integer.class, "position", false, "position");
		public final static Property isSend = new Property(7, Integer.class, "isSend", false, "isSend");
		public final static Property otherinfo = new Property(8, String.class, "otherinfo", false, "otherinfo");
	}

	public LddEventDao(DaoConfig config) {
		super(config);
	}

	public LddEventDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'ldd', so running
		// it against a database that already has the table does nothing instead of failing.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'ldd' (" + //
				"'id' TEXT PRIMARY KEY NOT NULL ," + // 0: id
				"'lid' TEXT," + // 1: lid
				"'uid' TEXT," + // 2: uid 用户ID
				"'refer' TEXT," + // 3: refer
				"'ctag' TEXT," + // 4: ctag
				"'rseq' INTEGER," + // 5: rseq
				"'position' INTEGER," + // 6: position
				"'isSend' INTEGER," + // 7: isSend 是否发送
				"'otherinfo' TEXT);"); // 8: otherinfo 其他信息
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// Without ifExists, dropping a table that is not there makes execSQL throw.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ldd'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, LddEvent entity) {
		// The statement is reused across entities. A null text field skips its bind, so without
		// this clear that slot would keep the previous entity's value; with it the column is
		// written as NULL.
		stmt.clearBindings();
		// id is bound without a null check because the column is declared NOT NULL and is the
		// primary key.
		stmt.bindString(1, entity.id);

		String lid = entity.lid;
		if (lid != null) {
			stmt.bindString(2, lid);
		}

		String uid = entity.uid;
		if (uid != null) {
			stmt.bindString(3, uid);
		}

		String refer = entity.refer;
		if (refer != null) {
			stmt.bindString(4, refer);
		}

		String ctag = entity.ctag;
		if (ctag != null) {
			stmt.bindString(5, ctag);
		}

		// rseq, position and isSend are always bound as numbers, at indices 6 to 8, which match
		// ordinals 5 to 7.
		stmt.bindLong(6, entity.rseq);
		stmt.bindLong(7, entity.position);
		stmt.bindLong(8, entity.isSend);

		String otherinfo = entity.otherinfo;
		if (otherinfo != null) {
			stmt.bindString(9, otherinfo);
		}
	}

	/** @inheritdoc */
	@Override
	public String readKey(Cursor cursor, int offset) {
		// The key is the text id in the first column of the slice that starts at offset.
		return cursor.getString(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public LddEvent readEntity(Cursor cursor, int offset) {
		// Every NULL text column becomes an empty string and every NULL number becomes 0. For
		// example, a null lid stored as NULL by bindValues comes back as "" rather than null.
		LddEvent entity = new LddEvent( //
				cursor.getString(offset + 0), // id
				cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // lid
				cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // uid
				cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3), // refer
				cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4), // ctag
				cursor.isNull(offset + 5) ? 0L : cursor.getLong(offset + 5), // rseq
				cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6), // position
				cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7), // isSend
				cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8) // otherinfo
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, LddEvent entity, int offset) {
		// Refills an existing object in place, using the same NULL-to-default mapping as the
		// constructor path above.
		entity.id = cursor.getString(offset + 0);
		entity.lid = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
		entity.uid = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
		entity.refer = cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3);
		entity.rseq = cursor.isNull(offset + 5) ? 0 : cursor.getLong(offset + 5);
		entity.ctag = cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4);
		entity.position = cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6);
		entity.isSend = cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7);
		entity.otherinfo = cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8);
	}

	/** @inheritdoc */
	@Override
	protected String updateKeyAfterInsert(LddEvent entity, long rowId) {
		// The key is the entity's own text id, so the SQLite rowId returned by the insert is
		// ignored.
		return entity.id;
	}

	/** @inheritdoc */
	@Override
	public String getKey(LddEvent entity) {
		// A null entity gives a null key instead of throwing.
		return entity != null ? entity.id : null;
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/**
	 * Returns the unsent rows (isSend 0) whose refer equals the argument. Any exception is logged
	 * and replaced by an empty list, so callers cannot tell a failure from no matches.
	 */
	public List<LddEvent> getBySend(String refer) {
		List<LddEvent> list = null;
		try {
			QueryBuilder<LddEvent> qb = queryBuilder();
			qb.where(Properties.isSend.eq(0), Properties.refer.eq(refer));
			list = qb.list();
		} catch (Exception e) {
			LogUtil.e(e);
			list = new ArrayList<LddEvent>();
		}
		return list;
	}

	public List<LddEvent> getBySendGroupByRefer() {
		List<LddEvent> list = null;
		try {
			// GROUP BY refer yields one row per distinct refer among unsent rows, and SQLite takes
			// each group's other columns from a single row of that group. For example, three
			// unsent rows with refer a, a and b come back as two entities.
			String sql = "SELECT * FROM ldd WHERE " + Properties.isSend.columnName
					+ " = ? GROUP BY " + Properties.refer.columnName;
			// The flag is passed as the text "0". The column's INTEGER affinity converts it, so it
			// compares equal to a stored 0.
			Cursor cursor = db.rawQuery(sql, new String[] { "0" });
			// Turns every row of the cursor into an entity and then closes the cursor.
			list = loadAllAndCloseCursor(cursor);
		} catch (Exception e) {
			LogUtil.e(e);
			list = new ArrayList<LddEvent>();
		}
		return list;
	}

	public void cleanBySend() {
		try {
			QueryBuilder<LddEvent> qb = queryBuilder();
			// Loads every row with isSend 1 and deletes them in one transaction. The empty check
			// skips the delete when nothing matches, and any failure is only logged.
			qb.where(Properties.isSend.eq(1));
			List<LddEvent> list = qb.list();
			if (!CommonUtil.isEmpty(list)) {
				deleteInTx(list);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
}
