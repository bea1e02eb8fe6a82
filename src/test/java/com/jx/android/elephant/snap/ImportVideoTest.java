/*
 * Drives the two import entries of the shoot menu end to end under Robolectric, against a local
 * backend server: pasting a link on the site-import screen, and picking a video from the phone's
 * media store. setUp starts a fresh backend for each test and logs a seed user in to reach the
 * main screen, and tearDown stops the server. The link tests wait until the site screen has
 * fetched its script before typing. They read the next started intent without launching it, so the
 * crop intent's media extra can be checked. A small in-memory ContentProvider, registered under
 * the media store authority, supplies the rows the local picker queries.
 */
package com.jx.android.elephant.snap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;
import com.jx.android.elephant.content.MediaFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** Import a video from another site's link, or pick one on the phone, and go on to crop. */
@RunWith(RobolectricTestRunner.class)
public class ImportVideoTest {

	/**
	 * The backend each test talks to; started in setUp and stopped in tearDown, so no test sees
	 * another's log or data.
	 */
	private BackendServer mServer;
	/**
	 * The main screen after login; each test enters the creation screens from it through
	 * CreateFlow.shootMenu.
	 */
	private Activity mMain;

	@Before
	public void setUp() {
		mServer = AppDriver.startBackend();
		mMain = CreateFlow.launchAs(mServer, "13800000001");
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void linkedVideoParsedDownloadedAndCropped() throws IOException {
		Activity site = CreateFlow.shootMenu(mMain, R.id.tv_snap_site);
		// The site screen requests a script from the backend; waiting for that request in the
		// server log, then pumping, lets the page finish before its texts are read or its box is
		// used.
		AppDriver.waitForLog(mServer, "GET /script2.js");
		AppDriver.pump(300);
		assertEquals(true, AppDriver.visibleTexts(site).contains("小象视频站"));

		String link = mServer.url() + "site/v/1001";
		// The pasted text puts other words before the link, yet media.sourcePath must equal the
		// bare link, so the screen has to pick the URL out of the surrounding text.
		Intent crop = importLink(site, "看看这个 " + link);
		assertEquals(VideoCropActivity.class.getName(), crop.getComponent().getClassName());
		MediaFile media = (MediaFile) crop.getSerializableExtra("media");
		assertEquals("site", media.type);
		assertEquals(link, media.sourcePath);
		// the file is the video of the page, as the site serves it
		String video = mServer.log().toString().replaceAll(".*GET /(files/[^ ]*site-1001\\.mp4) -> 200.*", "$1");
		try (InputStream in = new URL(mServer.url() + video).openStream()) {
			// A byte-for-byte match shows that the file at media.path is exactly what the server
			// serves for that path.
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(media.path).toPath()));
		}
		// cropped as it is, compiled, published
		Activity cropping = AppDriver.start(crop);
		// The crop screen opens with the whole clip selected; its 00:08 matches the duration 8000
		// that the published listing must report at the end.
		assertEquals(true, AppDriver.visibleTexts(cropping).contains("已选取 00:08"));
		AppDriver.viewWithText(cropping, "下一步").performClick();
		Activity publish = AppDriver.follow(cropping, 3000);
		assertEquals(PublishMediaActivity.class, publish.getClass());
		// CreateFlow.publish types the title, taps publish, runs the upload service and returns
		// the user's published videos as JSON text.
		String listed = CreateFlow.publish(mServer, publish, "海边日落");
		assertEquals(true, listed.contains("\"title\":\"海边日落\",\"imgUrl\"") && listed.contains("\"duration\":8000"));
	}

	@Test
	public void unsupportedOrMalformedLinkRefused() {
		Activity site = CreateFlow.shootMenu(mMain, R.id.tv_snap_site);
		AppDriver.waitForLog(mServer, "GET /script2.js");
		AppDriver.pump(300);
		// A full URL outside the site/ path yields no next screen, so importLink waits its whole 8
		// seconds and returns null; the toast tells which refusal happened.
		assertNull(importLink(site, mServer.url() + "other/v/1001"));
		assertEquals(site.getString(R.string.parse_site_parse_fail_un_support), ShadowToast.getTextOfLatestToast());
		// Without scheme and host, the same path counts as malformed and gets the URL-error toast
		// instead.
		assertNull(importLink(site, "site/v/1001"));
		assertEquals(site.getString(R.string.parse_site_err_url_tip), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void localVideoPickedAndCropped() throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		File trip = new File(dir, "trip.mp4");
		Files.write(trip.toPath(), "a video taken with the camera".getBytes("UTF-8"));
		// The provider must be registered before the inserts below, or the app's content resolver
		// would not reach it.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// the media scanner's rows: the video, one whose file is gone, one of a kind not offered
		scanned(trip, "trip", 5000);
		// No file is written for gone.mp4, so scanned falls back to a size of 1000 for its row.
		scanned(new File(dir, "gone.mp4"), "gone", 4000);
		scanned(new File(dir, "old.avi"), "old", 3000);

		Activity local = CreateFlow.shootMenu(mMain, R.id.tv_snap_local);
		AppDriver.pump(1000);
		GridView grid = local.findViewById(R.id.gridMedia);
		// Of the three rows only trip.mp4 is listed.
		assertEquals(1, grid.getAdapter().getCount());
		// Duration 5000 ms is shown as 00:05.
		assertEquals(true, AppDriver.visibleTexts(local).contains("00:05"));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// nextScreen returns the crop intent without starting it, so its extras can be read
		// directly.
		Intent crop = CreateFlow.nextScreen(local, 1000);
		assertEquals(VideoCropActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(trip.getPath(), ((MediaFile) crop.getSerializableExtra("media")).path);
	}

	/**
	 * Types the text into the link box and taps the button labelled app_next, then waits up to 8
	 * seconds for a started intent; null means the screen stayed where it was.
	 */
	private static Intent importLink(Activity site, String text) {
		((EditText) site.findViewById(R.id.siteVideoEt)).setText(text);
		AppDriver.viewWithText(site, site.getString(R.string.app_next)).performClick();
		return CreateFlow.nextScreen(site, 8000);
	}

	/**
	 * Inserts one row with the media store's column names through the app's content resolver;
	 * datetaken and date_modified reuse the duration, so the three rows carry the distinct values
	 * 5000, 4000 and 3000.
	 */
	private static void scanned(File file, String title, int duration) {
		ContentValues row = new ContentValues();
		row.put("title", title);
		row.put("_data", file.getPath());
		row.put("duration", duration);
		row.put("_size", file.exists() ? file.length() : 1000);
		row.put("datetaken", duration);
		row.put("date_modified", duration);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
	}

	/** The system's media store as far as the picker reads it: rows inserted as the scanner does, no thumbnails. */
	public static class MediaStoreProvider extends ContentProvider {

		/**
		 * Rows newest first, since insert always adds at index 0.
		 */
		private final List<ContentValues> mVideos = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			ContentValues row = new ContentValues(values);
			// The id is the count before adding plus one: the first row gets 1 and the second 2;
			// the returned URI ends with the same number, read after the add.
			row.put("_id", mVideos.size() + 1);
			mVideos.add(0, row);
			return ContentUris.withAppendedId(uri, mVideos.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Columns follow the caller's projection; a column a row never had gives a null cell,
			// and any other URI gets an empty cursor with those columns.
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
				for (ContentValues row : mVideos) {
					Object[] values = new Object[projection.length];
					for (int i = 0; i < projection.length; i++) {
						values[i] = row.get(projection[i]);
					}
					cursor.addRow(values);
				}
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Nothing is ever removed or changed here: delete and update both report zero rows
		 * affected.
		 */
		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
