/*
 * Writes rows through the DAOs that DaoManager hands out, reads them back and deletes them. The
 * splitter test reopens the database between writing and reading.
 */
package com.belvilor.android.framework.store;

import com.belvilor.android.framework.TestApplication;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.dao.MTDownloadSplitterDao;
import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.MTDownloadSplitter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * DAOs write and read rows: the download splitter records, and the list-display events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class MTDownloadSplitterDaoTest {

	@Test
	public void savesUpdatesAndDeletesSplitters() {
		MTDownloadSplitterDao dao = (MTDownloadSplitterDao) DaoManager.getInstance().getDao(MTDownloadSplitter.class);
		// Maps a thread id to the bytes that thread has downloaded; the same map is saved for two
		// wids.
		Map<Integer, Long> data = new HashMap<Integer, Long>();
		data.put(1, 0L);
		data.put(2, 10L);
		// The last argument is the file size; each map entry becomes one row with it.
		dao.save("http://127.0.0.1/v.mp4", "w1", data, 2048);
		dao.save("http://127.0.0.1/x.mp4", "w2", data, 99);

		data.put(1, 512L);
		// Only thread 1 changes, from 0 to 512; thread 2 keeps 10.
		dao.update("w1", data);
		// Reset so the rows are read from the database and not from the DAO's memory.
		TestApplication.resetSingletons();
		dao = (MTDownloadSplitterDao) DaoManager.getInstance().getDao(MTDownloadSplitter.class);
		List<MTDownloadSplitter> rows = dao.getData("w1");
		assertEquals(2, rows.size());
		// The rows come back in thread id order: 1, then 2.
		assertEquals(1, rows.get(0).threadId);
		assertEquals(512L, rows.get(0).downloadLength);
		assertEquals(10L, rows.get(1).downloadLength);
		assertEquals(2048L, rows.get(0).fileSize);
		assertEquals("http://127.0.0.1/v.mp4", rows.get(0).downloadUrl);

		dao.delete("w1");
		assertTrue(dao.getData("w1").isEmpty());
		// delete is keyed by wid, so both rows for w2 remain.
		assertEquals(2, dao.getData("w2").size());
	}

	@Test
	public void cleansSentEvents() {
		LdwEventDao dao = (LdwEventDao) DaoManager.getInstance().getDao(LdwEvent.class);
		LdwEvent sent = new LdwEvent("w1", "", "c", 1, "phome");
		// isSend = 1 marks an event as sent, so cleanBySend removes it and keeps the pending one.
		sent.isSend = 1;
		LdwEvent pending = new LdwEvent("w2", "", "c", 2, "phome");
		dao.save(sent);
		dao.save(pending);
		assertEquals(2, dao.count());
		dao.cleanBySend();
		List<LdwEvent> left = dao.loadAll();
		assertEquals(1, left.size());
		assertEquals("w2", left.get(0).wid);
		// The id joins the wid, the page argument and the number: "w2" + "phome" + "2".
		assertEquals("w2phome2", left.get(0).id);
	}
}
