/*
 * Maps PushSimpleMessage objects to and from the three-column table pushmsgs, keyed by the text
 * pushId, and adds no queries beyond what SimpleDao provides. Unlike the event tables, pushId is a
 * PRIMARY KEY without NOT NULL, and the bind, key and read methods here all allow a null pushId.
 * Column order in createTable matches the Properties ordinals, the bind indices (ordinal plus one)
 * and the cursor offsets.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.PushSimpleMessage;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class PushSimpleMessageDao extends SimpleDao<PushSimpleMessage, String> {

	/**
	 * Table name, written literally again in createTable and dropTable.
	 */
	public static final String TABLENAME = "pushmsgs";

	public static class Properties {
		public final static Property pushId = new Property(0, String.class, "pushId", true, "pushId");
		public final static Property pushSource = new Property(1, Integer.class, "pushSource", false, "pushSource");
		public final static Property time = new Property(2, Long.class, "time", false, "time");
	}

	public PushSimpleMessageDao(DaoConfig config) {
		super(config);
	}

	public PushSimpleMessageDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// pushId has no NOT NULL constraint here, whereas the id columns of the event tables do.
		db.execSQL("CREATE TABLE " + constraint + "'pushmsgs' (" + //
				"'pushId' TEXT PRIMARY KEY ," + // 0: pushId
				"'pushSource' INTEGER," + // 1: pushSource
				"'time' INTEGER);"); // 2: time
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// Without ifExists, dropping a missing table makes execSQL throw.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'pushmsgs'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, PushSimpleMessage entity) {
		// The clear runs first so that a null pushId leaves slot 1 as NULL instead of the id bound
		// for the previous entity.
		stmt.clearBindings();

		String pushId = entity.pushId;
		if (pushId != null) {
			stmt.bindString(1, pushId);
		}
		// pushSource and time are always bound as numbers, at indices 2 and 3.
		stmt.bindLong(2, entity.pushSource);
		stmt.bindLong(3, entity.time);
	}

	/** @inheritdoc */
	@Override
	public String readKey(Cursor cursor, int offset) {
		// A NULL key column is read as null rather than an empty string, matching the null check
		// in bindValues.
		return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public PushSimpleMessage readEntity(Cursor cursor, int offset) {
		// pushId keeps null when the column is NULL, while the numbers default to 0.
		PushSimpleMessage entity = new PushSimpleMessage( //
				cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // pushId
				cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1), // pushSource
				cursor.isNull(offset + 2) ? 0 : cursor.getLong(offset + 2) // time
				);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, PushSimpleMessage entity, int offset) {
		entity.pushId = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
		entity.pushSource = cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1);
		entity.time = cursor.isNull(offset + 2) ? 0 : cursor.getLong(offset + 2);
	}

	/** @inheritdoc */
	@Override
	protected String updateKeyAfterInsert(PushSimpleMessage entity, long rowId) {
		// The key is pushId itself and rowId is ignored, so an entity inserted with a null pushId
		// keeps a null key.
		return entity.pushId;
	}

	/** @inheritdoc */
	@Override
	public String getKey(PushSimpleMessage entity) {
		return entity != null ? entity.pushId : null;
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}
