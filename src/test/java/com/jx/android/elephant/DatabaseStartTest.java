package com.jx.android.elephant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.database.sqlite.SQLiteDatabase;

import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.store.model.Event;
import com.jx.android.elephant.content.VideoRecord;
import com.jx.android.elephant.store.VideoRecordDao;
import com.jx.android.elephant.utils.DbUpgradeUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/**
 * The app's start (BullApplication.onCreate -> DbUpgradeUtil.upgrade) opens the database with its drafts table;
 * a database of the previous version code is upgraded keeping the drafts, its event log tables made anew.
 * The framework's own create/upgrade rules are in com.belvilor...DatabaseUpgradeTest.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseStartTest {

	private BackendServer mServer;

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void previousVersionIsUpgradedKeepingDrafts() {
		mServer = AppDriver.startBackend();
		SQLiteDatabase db = DaoManager.getInstance().getDaoSession(null).getDatabase();
		assertEquals(104, db.getVersion());
		VideoRecord draft = new VideoRecord();
		draft.draftPath = "/sdcard/draft/1/";
		draft.path = "/sdcard/draft/1/1.mp4";
		draft.title = "旧版本的草稿";
		draft.duration = 5000;
		DaoManager.getInstance().getDao(VideoRecord.class).insertOrReplace(draft);
		Event event = new Event();
		event.name = "play";
		event.time = 1;
		DaoManager.getInstance().getDaoSession(null).insert(event);
		// the phone had the previous version: same file, version code 103
		db.setVersion(103);

		// the new version starts in a new process
		ReflectionHelpers.setStaticField(DaoManager.class, "mInstance", null);
		DbUpgradeUtil.upgrade();

		db = DaoManager.getInstance().getDaoSession(null).getDatabase();
		assertEquals(104, db.getVersion());
		VideoRecord kept = (VideoRecord) ((VideoRecordDao) DaoManager.getInstance().getDao(VideoRecord.class)).loadAllByDesc().get(0);
		assertNotNull(kept);
		assertEquals("旧版本的草稿", kept.title);
		assertEquals(5000, kept.duration);
		assertEquals(0, DaoManager.getInstance().getDaoSession(null).loadAll(Event.class).size());
	}
}
