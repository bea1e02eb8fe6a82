/*
 * Follows a phone video from the local picker through trimming, compiling, cover choice and
 * publishing, and checks the draft box when the server refuses the upload. PHONE_VIDEOS is static
 * so that the MediaStore provider, which Robolectric creates itself, can list the files a test
 * adds. tearDown clears that list before stopping the server. setUp logs the seed user in and
 * registers the provider before launching the app. openCrop then walks home, shoot tab, local
 * video, and the single listed file. mp4 writes files the editing engine reads back for duration
 * and size.
 */
package com.jx.android.elephant.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TabHost;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.wqedit.WaquEditWrapper;
import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;
import com.jx.android.elephant.content.VideoRecord;
import com.jx.android.elephant.snap.weiget.SnapSliderView;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** A video of the phone trimmed and compiled, its cover picked, published; a refused one kept as a draft. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishVideoTest {

	/** The phone's videos as the system's media store lists them. */
	private static final List<File> PHONE_VIDEOS = new ArrayList<>();

	/**
	 * Answers any query whose path contains /video/media with one row per PHONE_VIDEOS file. The
	 * values are positional, ignoring projection names: 1-based list index, name, path, duration,
	 * size, last modified in milliseconds and in seconds. A projection of another length than
	 * seven makes addRow throw.
	 */
	public static class MediaStore extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// Any other URI gets an empty cursor.
			if (uri.getPath().contains("/video/media")) {
				for (File f : PHONE_VIDEOS) {
					com.belvilor.wqedit.WaquEditAVFileInfo info = WaquEditWrapper.getInstance().getAVFileInfoFromFile(f.getPath());
					// When the engine cannot read a file, as for broken.mp4, the row still appears
					// with 5000 ms.
					long duration = info != null ? info.duration : 5000;
					cursor.addRow(new Object[] {PHONE_VIDEOS.indexOf(f) + 1, f.getName(), f.getPath(), duration, f.length(),
							f.lastModified(), f.lastModified() / 1000});
				}
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private BackendServer mServer;
	private UserInfo mUser;
	private Activity mMain;

	@Before
	public void setUp() {
		mServer = AppDriver.startBackend();
		// Kept so later calls can use the token for direct requests to the backend.
		mUser = JsonUtil.fromJson(mServer.sessionFor("13800000001"), UserInfo.class);
		Session.getInstance().login(mUser);
		// Registered under "media" before launch, so the picker's first query reaches this
		// provider.
		Robolectric.setupContentProvider(MediaStore.class, "media");
		mMain = AppDriver.launch(6000);
		AppDriver.pump(1500);
	}

	@After
	public void tearDown() {
		// PHONE_VIDEOS is static and outlives the test instance; without clearing, the next test's
		// picker would list this test's files too.
		PHONE_VIDEOS.clear();
		mServer.stop();
	}

	@Test
	public void trimmedClipIsCompiledAndGetsTheCoverPicked() throws IOException {
		Activity crop = openCrop(mp4("trip.mp4", 720, 1280, 12000));
		// The 12000 ms file shows as 00:12, the whole clip selected.
		assertEquals("已选取 00:12", text(crop, R.id.clipDuration));
		SnapSliderView slider = crop.findViewById(R.id.snapSlider);
		// Only bounds are checked afterwards: the drag must leave 3000 to under 10000 ms selected,
		// whatever the exact pixels-per-millisecond.
		dragRightHandle(slider, slider.getWidth() / 3);
		long selected = slider.getDuration();
		assertTrue(selected < 10000 && selected >= 3000);

		Activity publish = next(crop);
		VideoRecord record = (VideoRecord) publish.getIntent().getSerializableExtra("video_record");
		// The record, the slider and the compiled file all carry the same duration, so the trim
		// reached the output.
		assertEquals(selected, record.duration);
		assertEquals(selected, WaquEditWrapper.getInstance().getAVFileInfoFromFile(record.path).duration);
		// The 720x1280 source is compiled to 540*960, width first; the 1280x720 file in the next
		// test gives 960*540.
		assertEquals("540*960", record.videoSize);
		assertTrue(new File(record.imgUrl).length() > 0);

		publish.findViewById(R.id.publishCoverLayout).performClick();
		Activity cover = AppDriver.follow(publish, 2000);
		assertTrue(cover instanceof VideoCropImageActivity);
		android.view.ViewGroup thumbs = cover.findViewById(R.id.ll_crop_thumbnails);
		assertTrue(thumbs.getChildCount() > 1);
		View bar = cover.findViewById(R.id.crop_selection_bar);
		int margin = ((android.view.ViewGroup.MarginLayoutParams) bar.getLayoutParams()).leftMargin;
		long t = SystemClock.uptimeMillis();
		// Down at x 5, move to 65, up at 65: a 60-pixel drag must shift the bar's left margin by
		// exactly 60.
		for (int[] move : new int[][] {{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 65}, {MotionEvent.ACTION_UP, 65}}) {
			bar.dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], move[1], 10, 0));
		}
		assertEquals(margin + 60, ((android.view.ViewGroup.MarginLayoutParams) bar.getLayoutParams()).leftMargin);
		AppDriver.viewWithText(cover, "完成").performClick();
		AppDriver.follow(cover, 1000);
		assertTrue(cover.isFinishing());
		// The cover screen's result reaches the publish screen only through returnResult;
		// finishing alone does not deliver it.
		AppDriver.returnResult(publish, cover);
		String coverPath = shadowOf(cover).getResultIntent().getStringExtra("cover_path");
		assertEquals(coverPath, record.imgUrl);
		// The cover is written in the same folder as the compiled video.
		assertEquals(new File(record.path).getParent(), new File(coverPath).getParent());
	}

	@Test
	public void publishedVideoShowsInTheFeed() throws IOException {
		Activity publish = next(openCrop(mp4("beach.mp4", 1280, 720, 8000)));
		((EditText) publish.findViewById(R.id.publishTitleET)).setText("海边的一天");
		publish.findViewById(R.id.publishBtn).performClick();
		// The publish screen closes at once; the upload runs in a started service, so
		// runStartedServices is needed before the request reaches the server.
		assertTrue(publish.isFinishing());
		AppDriver.pump(500);
		AppDriver.runStartedServices();
		AppDriver.waitForLog(mServer, "/api/v1/video/publish.json");
		AppDriver.pump(1000);

		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// new, unliked: on the feed's second page
		String feed = AppDriver.post(mServer, mUser.token, "api/v1/video/hot.json", "start", "10");
		// The 1280x720 source shows up with duration 8000 and size 960*540 in the returned feed
		// page.
		assertTrue(feed, feed.contains("\"title\":\"海边的一天\",\"imgUrl\"") && feed.contains("\"duration\":8000,\"videoSize\":\"960*540\""));
		assertFalse(UploadSnapHelper.INSTANCE.isUploading());
		// After a successful upload nothing is uploading and no draft record remains.
		assertTrue(drafts().isEmpty());
	}

	@Test
	public void refusedVideoIsKeptAsDraftThenPublishedOrCleared() throws IOException {
		// A 2000 ms clip, which the server refuses with the toast checked below.
		Activity publish = next(openCrop(mp4("blink.mp4", 720, 1280, 2000)));
		publish.findViewById(R.id.publishBtn).performClick();
		AppDriver.pump(500);
		AppDriver.runStartedServices();
		AppDriver.waitForLog(mServer, "/api/v1/video/publish.json");
		AppDriver.pump(1000);

		assertEquals("视频时长不能少于3秒", ShadowToast.getTextOfLatestToast());
		List<VideoRecord> drafts = drafts();
		assertEquals(1, drafts.size());
		// The draft keeps the clip's duration, and its file stays on disk.
		assertEquals(2000, drafts.get(0).duration);
		assertTrue(new File(drafts.get(0).path).exists());

		// my page: the draft card on my videos opens the drafts
		find(mMain.getWindow().getDecorView(), TabHost.class).getTabWidget().getChildTabViewAt(4).performClick();
		AppDriver.pump(1500);
		View card = AppDriver.viewWithText(mMain, mMain.getString(R.string.draft));
		while (!(card instanceof com.jx.android.elephant.ui.card.CardSmallVideoView)) {
			card = (View) card.getParent();
		}
		card.performClick();
		Activity box = AppDriver.follow(mMain, 1000);
		android.widget.ListView list = box.findViewById(R.id.draftLV);
		assertEquals(1, list.getAdapter().getCount());
		// No view is passed; position 0 alone picks the single draft.
		list.performItemClick(null, 0, 0);
		Activity again = AppDriver.follow(box, 1000);
		assertTrue(again instanceof PublishMediaActivity);
		again.finish();

		AppDriver.viewWithText(box, "清空").performClick();
		// Clearing asks for confirmation; its sure button is found in the latest dialog.
		View ok = ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure);
		ok.performClick();
		// the records and files go on the app's IO pool; the list shows none once they are gone
		assertTrue(AppDriver.waitUntil(() -> drafts().isEmpty() && !new File(drafts.get(0).path).exists() && list.getChildCount() == 0));
	}

	@Test
	public void videoTheEngineCannotReadIsNotCompiled() throws IOException {
		File broken = new File(Environment.getExternalStorageDirectory(), "DCIM/broken.mp4");
		broken.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(broken)) {
			out.write("not a video".getBytes());
		}
		Activity crop = openCrop(broken);
		AppDriver.viewWithText(crop, "下一步").performClick();
		// follow returning the crop screen itself means no next screen was started.
		assertEquals(crop, AppDriver.follow(crop, 1500));
		assertEquals(crop.getString(R.string.status_compile_fail_try_again), ShadowToast.getTextOfLatestToast());
		// The failed compile leaves no output under SnapHandler.SNAP_PATH: the folder is absent or
		// empty.
		assertFalse(new File(SnapHandler.SNAP_PATH).exists() && new File(SnapHandler.SNAP_PATH).list().length > 0);
	}

	@SuppressWarnings("unchecked")
	private static List<VideoRecord> drafts() {
		// The double cast reinterprets the DAO's list as VideoRecord elements without copying it.
		return (List<VideoRecord>) (List<?>) ((com.jx.android.elephant.store.VideoRecordDao) DaoManager.getInstance()
				.getDao(VideoRecord.class)).loadAllByDesc();
	}

	/** From the home screen: the shoot tab, then "local video" in the shoot dialog, then the video in the list. */
	private Activity openCrop(File video) {
		// Added before the picker opens, so its query lists the file; the assertion below expects
		// exactly one entry, so each test can call this once only.
		PHONE_VIDEOS.add(video);
		TabHost tabs = find(mMain.getWindow().getDecorView(), TabHost.class);
		tabs.getTabWidget().getChildTabViewAt(2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_snap_local).performClick();
		Activity local = AppDriver.follow(mMain, 1500);
		GridView grid = local.findViewById(R.id.gridMedia);
		assertEquals(1, grid.getAdapter().getCount());
		// No view is passed; position 0 is the only listed video.
		grid.performItemClick(null, 0, 0);
		Activity crop = AppDriver.follow(local, 1500);
		assertTrue(crop instanceof VideoCropActivity);
		return crop;
	}

	/** Taps "next": the clip is compiled, then the publish screen opens. */
	private static Activity next(Activity crop) {
		AppDriver.viewWithText(crop, "下一步").performClick();
		Activity publish = AppDriver.follow(crop, 3000);
		assertTrue(publish instanceof PublishMediaActivity);
		return publish;
	}

	/** Drags the right handle of the trim slider to the left by the distance, a few pixels a move. */
	private static void dragRightHandle(SnapSliderView slider, float distance) {
		// Starts 3 pixels right of the handle's x, read by reflection, so the down event lands on
		// the handle.
		float x = (float) ReflectionHelpers.getField(slider, "mRightSliderX") + 3;
		long t = SystemClock.uptimeMillis();
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		// Moves 2 pixels per event: for a distance of 100, 50 moves end 100 pixels left; for 101,
		// 51 moves end 102 pixels left.
		for (float moved = 0; moved < distance; moved += 2) {
			x -= 2;
			slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 10, 0));
		}
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 10, 0));
	}

	private static String text(Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Depth-first in child order, the view itself first; returns the first match, or null when
	 * none is found.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A video made on the phone: an MP4 (movie and video track headers, one media box) in the camera folder. */
	static File mp4(String name, int width, int height, int durationMs) throws IOException {
		// Written under external storage's DCIM folder; an existing file of that name is
		// overwritten. The duration and size given are what the engine reads back.
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(UtilityAdapter.placeholderMp4(durationMs, width, height, new byte[64 * 1024]));
		}
		return file;
	}
}
