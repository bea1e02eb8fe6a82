/*
 * Saves KeepVideo records through DownloadVideoReSave under logged-in adult and child users, then
 * checks the files in the downloaded_json directory and the list read back from them. The checks
 * cover one record per video and profile, what deleting a video's records removes, and how a wid
 * that begins with another wid is handled.
 */
package com.belvilor.android.framework.utils;

import com.belvilor.android.framework.TestApplication;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A downloaded video is kept as a JSON record under downloaded_json, one per video and profile,
 * listed back from the roots the app records at start and removed with the video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class DownloadVideoReSaveTest {

	@Before
	public void setUp() {
		// Sets up the root paths the record directory depends on.
		FileHelper.checkRootPath(); // as the app's Settings does at start
	}

	private static void save(String wid) {
		KeepVideo video = new KeepVideo();
		video.wid = wid;
		DownloadVideoReSave.saveDownloadObject(video);
	}

	private static void login(boolean adult) {
		UserInfo user = new UserInfo();
		// The uid changes with the profile, so the login is a different user, not the same user
		// with a new flag.
		user.uid = adult ? "u1" : "u2";
		user.adult = adult;
		Session.getInstance().login(user);
	}

	private static List<String> listed() {
		List<String> wids = new ArrayList<String>();
		for (KeepVideo video : DownloadVideoReSave.getDownloadVideoFromJson()) {
			wids.add(video.wid);
		}
		return wids;
	}

	@Test
	public void keepsOneRecordPerProfileUntilTheVideoIsDeleted() {
		login(true);
		save("w1");
		// Saving again under the same profile rewrites the same file instead of adding one.
		save("w1");
		login(false);
		save("w1");
		File dir = new File(FileHelper.getDownloadedJsonDir());
		// Each file is named wid_general_ followed by adult or child.
		assertTrue(new File(dir, "w1_general_adult").isFile());
		assertTrue(new File(dir, "w1_general_child").isFile());
		assertEquals(2, listed().size());
		assertEquals("w1", listed().get(0));
		// The video cannot be deleted while any record for it remains.
		assertFalse(DownloadVideoReSave.canDeleteVideo("w1"));

		// One call removes the records of both profiles, which leaves the directory empty.
		assertTrue(DownloadVideoReSave.canDeleteVideoJson("w1"));
		assertEquals(0, dir.list().length);
		assertTrue(DownloadVideoReSave.canDeleteVideo("w1"));
	}

	@Test
	public void aRecordSavedWithNoUserIsKeptUnderTheAdultProfile() {
		// With no user logged in, the record is filed under the adult name.
		save("w2");
		File record = new File(FileHelper.getDownloadedJsonDir(), "w2_general_adult");
		assertTrue(record.isFile());
		assertEquals("[w2]", listed().toString());
		assertTrue(record.exists());
	}

	@Test
	public void deletingOneVideoLeavesAVideoWhoseIdContainsItsId() {
		login(true);
		save("w1");
		save("w10");
		// Removing w1's records must leave w10's; a plain prefix match on "w1" would also remove
		// "w10".
		assertTrue(DownloadVideoReSave.canDeleteVideoJson("w1"));
		assertTrue(DownloadVideoReSave.canDeleteVideo("w1"));
		assertFalse(DownloadVideoReSave.canDeleteVideo("w10"));
		assertEquals("[w10]", listed().toString());
	}
}
