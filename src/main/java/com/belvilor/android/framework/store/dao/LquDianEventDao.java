/*
 * Maps LquDianEvent objects to and from the SQLite table ldi through the hooks that SimpleDao
 * declares, and adds queries over the isSend flag. The column order set in createTable is shared
 * by the Properties ordinals, the bind indices in bindValues (ordinal plus one) and the cursor
 * offsets in both readEntity methods. getBySend and getBySendGroupByRefer read rows whose isSend
 * is 0, and cleanBySend removes rows whose isSend is 1. Each query method logs and swallows its
 * exceptions.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.LquDianEvent;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class LquDianEventDao extends SimpleDao<LquDianEvent, String> {

	/**
	 * Table name. createTable, dropTable and the raw SQL in getBySendGroupByRefer spell it out
	 * literally instead of reading this constant.
	 */
	public static final String TABLENAME = "ldi";

	/**
	 * Column descriptors whose ordinals equal the column positions in createTable and the cursor
	 * offsets in readEntity. Here isSend is ordinal 8 and position is 9, the reverse of the ldd
	 * table's order.
	 */
	public static class Properties {
		public final static Property id = new Property(0, String.class, "id", true, "id");
		public final static Property qudianId = new Property(1, String.class, "qudianId", false, "qudianId");
		public final static Property ctag = new Property(2, String.class, "ctag", false, "ctag");
		public final static Property refer = new Property(3, String.class, "refer", false, "refer");
		public final static Property cid = new Property(4, String.class, "cid", false, "cid");
		public final static Property referCid = new Property(5, String.class, "referCid", false, "referCid");
		public final static Property rseq = new Property(6, Long.class, "rseq", false, "rseq");
		public final static Property query = new Property(7, String.class, "query", false, "query");
		public final static Property isSend = new Property(8, Integer.class, "isSend", false, "isSend");
		public final static Property position = new Property(9, Integer.class, "position", false, "position");
		public final static Property otherInfo = new Property(10, String.class, "otherInfo", false, "otherInfo");
	}

	public LquDianEventDao(DaoConfig config) {
		super(config);
	}

	public LquDianEventDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// IF NOT EXISTS is added only when requested, so repeated creation succeeds only with
		// ifNotExists set.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'ldi' (" + //
				"'id' TEXT PRIMARY KEY NOT NULL ," + // 0: id
				"'qudianId' TEXT," + // 1: qudianId 趣点ID
				"'ctag' TEXT," + // 2: ctag
				"'refer' TEXT," + // 3: refer
				"'cid' TEXT," + // 4: cid
				"'referCid' TEXT," + // 5: referCid
				"'rseq' INTEGER," + // 6: rseq
				"'query' TEXT," + // 7: query
				"'isSend' INTEGER," + // 8: isSend 是否发送
				"'position' INTEGER," + // 9: position
				"'otherInfo' TEXT);"); // 10: otherInfo 其他信息
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// Without ifExists, dropping a missing table makes execSQL throw.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ldi'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, LquDianEvent entity) {
		// Clearing matters because the statement is reused: a null text field skips its bind, and
		// without the clear that slot would keep the previous entity's value instead of NULL.
		stmt.clearBindings();
		// id is bound unchecked, since the column is NOT NULL and serves as the primary key.
		stmt.bindString(1, entity.id);

		String qudianId = entity.qudianId;
		if (qudianId != null) {
			stmt.bindString(2, qudianId);
		}

		String ctag = entity.ctag;
		if (ctag != null) {
			stmt.bindString(3, ctag);
		}

		String refer = entity.refer;
		if (refer != null) {
			stmt.bindString(4, refer);
		}

		String cid = entity.cid;
		if (cid != null) {
			stmt.bindString(5, cid);
		}

		String referCid = entity.referCid;
		if (referCid != null) {
			stmt.bindString(6, referCid);
		}

		// rseq goes to index 7 (ordinal 6), between referCid and query, following the table's
		// column order.
		stmt.bindLong(7, entity.rseq);

		String query = entity.query;
		if (query != null) {
			stmt.bindString(8, query);
		}

		// isSend and position are always bound as numbers, at indices 9 and 10.
		stmt.bindLong(9, entity.isSend);
		stmt.bindLong(10, entity.position);
		// otherInfo is written as an empty string when null, so this path never stores NULL in
		// that column, unlike the other text fields.
		stmt.bindString(11, entity.otherInfo == null ? "" : entity.otherInfo);
	}

	/** @inheritdoc */
	@Override
	public String readKey(Cursor cursor, int offset) {
		// The key is the text id at the start of the slice that begins at offset.
		return cursor.getString(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public LquDianEvent readEntity(Cursor cursor, int offset) {
		// NULL text columns become empty strings and NULL numbers become 0. For example, a null
		// cid stored as NULL comes back as "", the same value a null otherInfo gets when it is
		// written.
		LquDianEvent entity = new LquDianEvent( //
				cursor.getString(offset + 0), // id
				cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // qudianId
				cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // ctag
				cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3), // refer
				cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4), // cid
				cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5), // referCid
				cursor.isNull(offset + 6) ? 0L : cursor.getLong(offset + 6), // rseq
				cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7), // query
				cursor.isNull(offset + 8) ? 0 : cursor.getInt(offset + 8), // isSend
				cursor.isNull(offset + 9) ? 0 : cursor.getInt(offset + 9), // position
				cursor.isNull(offset + 10) ? "" : cursor.getString(offset + 10) // otherInfo
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, LquDianEvent entity, int offset) {
		// Refills an existing object in place with the same offsets and NULL defaults as the
		// constructor path.
		entity.id = cursor.getString(offset + 0);
		entity.qudianId = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
		entity.ctag = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
		entity.refer = cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3);
		entity.cid = cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4);
		entity.referCid = cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5);
		entity.rseq = cursor.isNull(offset + 6) ? 0 : cursor.getLong(offset + 6);
		entity.query = cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7);
		entity.isSend = cursor.isNull(offset + 8) ? 0 : cursor.getInt(offset + 8);
		entity.position = cursor.isNull(offset + 9) ? 0 : cursor.getInt(offset + 9);
		entity.otherInfo = cursor.isNull(offset + 10) ? "" : cursor.getString(offset + 10);
	}

	/** @inheritdoc */
	@Override
	protected String updateKeyAfterInsert(LquDianEvent entity, long rowId) {
		// The key is the entity's own text id, so the rowId from the insert is not used.
		return entity.id;
	}

	/** @inheritdoc */
	@Override
	public String getKey(LquDianEvent entity) {
		// A null entity gives a null key instead of throwing.
		return entity != null ? entity.id : null;
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/**
	 * Returns the unsent rows (isSend 0) with the given refer. On any exception it logs and
	 * returns an empty list, which looks the same as no matches.
	 */
	public List<LquDianEvent> getBySend(String refer) {
		List<LquDianEvent> list = null;
		try {
			QueryBuilder<LquDianEvent> qb = queryBuilder();
			qb.where(Properties.isSend.eq(0), Properties.refer.eq(refer));
			list = qb.list();
		} catch (Exception e) {
			LogUtil.e(e);
			list = new ArrayList<LquDianEvent>();
		}
		return list;
	}

	public List<LquDianEvent> getBySendGroupByRefer() {
		List<LquDianEvent> list = null;
		try {
			// Grouping by refer returns one entity per distinct refer among unsent rows, and
			// SQLite fills each group's other columns from a single row of that group. For
			// example, four unsent rows with refer x, x, x and y come back as two entities.
			String sql = "SELECT * FROM ldi WHERE " + Properties.isSend.columnName
					+ " = ? GROUP BY " + Properties.refer.columnName;
			// The bound text "0" is converted by the column's INTEGER affinity, so it matches rows
			// storing the number 0.
			Cursor cursor = db.rawQuery(sql, new String[] { "0" });
			// Builds an entity for each row and closes the cursor afterwards.
			list = loadAllAndCloseCursor(cursor);
		} catch (Exception e) {
			LogUtil.e(e);
			list = new ArrayList<LquDianEvent>();
		}
		return list;
	}

	public void cleanBySend() {
		try {
			QueryBuilder<LquDianEvent> qb = queryBuilder();
			// Every row with isSend 1 is loaded and then deleted in a single transaction. An empty
			// result skips the delete, and any failure is logged and ignored.
			qb.where(Properties.isSend.eq(1));
			List<LquDianEvent> list = qb.list();
			if (!CommonUtil.isEmpty(list)) {
				deleteInTx(list);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
}
