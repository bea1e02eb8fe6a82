/*
 * Opens the database through DaoManager with a Recorder listener, checks the order of callbacks
 * and that every framework table exists, then reopens it under a higher version code. The row
 * inserted before the reset must load again after the upgrade.
 */
package com.belvilor.android.framework.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvilor.android.framework.TestApplication;
import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.store.db.DaoMaster;
import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.db.DatabaseListener;
import com.belvilor.android.framework.store.model.Topic;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * DaoManager opens the database with all framework tables, tells the listener, and on a new
 * version code upgrades it keeping the data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class DatabaseUpgradeTest {

	/**
	 * Keeps each listener callback in order as a string, so one comparison checks both which
	 * callbacks came and their order.
	 */
	static class Recorder implements DatabaseListener {
		final List<String> calls = new ArrayList<String>();

		@Override
		public void onDbCreated(SQLiteDatabase db) {
			calls.add("created");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			calls.add("upgrade " + oldVersion + "->" + newVersion);
		}

		@Override
		public void onDaoMasterCreated(DaoMaster master) {
			calls.add("master");
		}

		@Override
		public void onDaoSessionCreated(DaoSession session) {
			calls.add("session");
		}
	}

	@After
	public void tearDown() {
		// versionCode is static and outlives the test, so later tests would otherwise open at
		// version 2.
		TestApplication.versionCode = 1;
	}

	private static List<String> tables(SQLiteDatabase db) {
		List<String> names = new ArrayList<String>();
		// Lists the tables by querying SQLite's own sqlite_master catalogue.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
		while (c.moveToNext()) {
			names.add(c.getString(0));
		}
		c.close();
		return names;
	}

	@Test
	public void createsThenUpgrades() {
		TestApplication.versionCode = 1;
		Recorder first = new Recorder();
		DaoSession session = DaoManager.getInstance().getDaoSession(first);
		// On a new file the order is created, then the DaoMaster, then the DaoSession.
		assertEquals("[created, master, session]", first.calls.toString());
		SQLiteDatabase db = session.getDatabase();
		assertEquals(1, db.getVersion());
		List<String> names = tables(db);
		for (String table : new String[]{"userinfo", "event", "ldw", "lplive", "song", "appinfo", "feedback",
				"snap", "topic", "mtdownloadsplitter", "pushmsgs"}) {
			assertTrue(table + " in " + names, names.contains(table));
		}
		Topic topic = new Topic();
		topic.cid = "7";
		topic.name = "旅行";
		session.insert(topic);

		// The next app version opens the same file.
		TestApplication.resetSingletons();
		// Set after the reset so that the new DaoManager sees version 2, as the next app version
		// would.
		TestApplication.versionCode = 2;
		Recorder second = new Recorder();
		session = DaoManager.getInstance().getDaoSession(second);
		// On the existing file the listener gets created, then "upgrade 1->2", before master and
		// session.
		assertEquals("[created, upgrade 1->2, master, session]", second.calls.toString());
		assertEquals(2, session.getDatabase().getVersion());
		// The topic is loaded by the key "7", its cid, so the row from version 1 must have
		// survived the upgrade.
		Topic kept = session.load(Topic.class, "7");
		assertNotNull(kept);
		assertEquals("旅行", kept.name);
	}
}
