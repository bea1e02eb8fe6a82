package com.jx.android.elephant.snap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.belvilor.android.framework.store.model.Music;
import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;
import com.jx.android.elephant.content.VideoRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import backend.BackendServer;

/**
 * Record a clip in segments from the centre shoot button and go on to publish with the joined file;
 * record with a chosen track. CameraActivity loads the SenseTime native libraries: instrumented here, Robolectric
 * makes System.loadLibrary the no-op the test JVM needs (there is no native library to load).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.jx.android.elephant.snap.CameraActivity")
public class RecordTest {

	private BackendServer mServer;
	private Activity mMusic;
	private Intent mPublish;

	@Before
	public void setUp() {
		mServer = AppDriver.startBackend();
		mMusic = CreateFlow.shootMenu(CreateFlow.launchAs(mServer, "13800000001"), R.id.tv_snap_record);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void segmentsRecordedOneDeletedTooShortRefusedThenPublishedJoined() throws IOException {
		assertEquals(ClassifyMusicActivity.class, mMusic.getClass());
		AppDriver.viewWithText(mMusic, "直接开拍").performClick();
		Activity camera = AppDriver.follow(mMusic, 1500);
		assertEquals(CameraActivity.class, camera.getClass());
		// the beauty licence is refused: the camera says so and records without beauty
		assertEquals(camera.getString(R.string.camera_st_expired), ShadowToast.getTextOfLatestToast());

		record(camera, 1500);
		record(camera, 1000);
		File[] parts = new File(SnapHandler.SHOOT_PATH).listFiles()[0].listFiles((d, n) -> n.endsWith(".ts"));
		java.util.Arrays.sort(parts);
		assertEquals(2, parts.length);
		camera.findViewById(R.id.recordDel).performClick();
		assertEquals(camera.getString(R.string.record_back_remove), ((android.widget.TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.tv_msg)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertTrue(parts[0].exists());
		assertFalse(parts[1].exists());

		camera.findViewById(R.id.recordDone).performClick();
		assertEquals("至少录制3秒", ShadowToast.getTextOfLatestToast());
		assertNull(CreateFlow.nextScreen(camera, 500));

		record(camera, 2000);
		camera.findViewById(R.id.recordDone).performClick();
		VideoRecord video = published(camera);
		assertEquals("camera", video.type);
		assertTrue(video.duration >= 3500 && video.duration < 3600);
		assertNull(video.music);
		// the kept segments joined, the deleted one left out: the engine reads the clip's length and size
		com.belvilor.wqedit.WaquEditAVFileInfo joined = com.belvilor.wqedit.WaquEditWrapper.getInstance().getAVFileInfoFromFile(video.path);
		assertEquals(video.duration, joined.duration);
		assertEquals("720*1280", joined.width + "*" + joined.height);
		assertTrue(coverAndPublish("两段拍摄").contains("\"title\":\"两段拍摄\""));
	}

	@Test
	public void recordingStopsByItselfAtThirtySeconds() {
		AppDriver.viewWithText(mMusic, "直接开拍").performClick();
		Activity camera = AppDriver.follow(mMusic, 1500);
		camera.findViewById(R.id.recordIv).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(30000, published(camera).duration);
	}

	@Test
	public void chosenTrackIsDownloadedAndRecordedWith() throws IOException {
		View row = (View) AppDriver.viewWithText(mMusic, "晴天小调").getParent().getParent();
		row.findViewById(R.id.tv_record_music).performClick();
		Intent open = CreateFlow.nextScreen(mMusic, 5000);
		assertTrue(mMusic.isFinishing());
		Music track = (Music) open.getSerializableExtra("music");
		assertEquals("m1", track.musicId);
		// the track's file as the server serves it, now on the phone
		String fetched = mServer.log().toString().replaceAll(".*GET /(files/[^ ]*m1\\.aac) -> 200.*", "$1");
		try (InputStream in = new URL(mServer.url() + fetched).openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(track.musicUrl).toPath()));
		}

		Activity camera = AppDriver.start(open);
		record(camera, 3200);
		camera.findViewById(R.id.recordDone).performClick();
		VideoRecord video = published(camera);
		assertEquals("m1", video.music.musicId);
		assertEquals(track.musicUrl, video.music.musicUrl);
		assertTrue(coverAndPublish("配乐拍摄").contains("\"title\":\"配乐拍摄\""));
	}

	/** Taps record, lets the time pass, taps again to pause: one segment. */
	private static void record(Activity camera, long millis) {
		camera.findViewById(R.id.recordIv).performClick();
		AppDriver.pump(millis);
		camera.findViewById(R.id.recordIv).performClick();
		AppDriver.pump(50);
	}

	/** On the publish screen the camera asked for: the cover picked (完成), then published; the user's videos listed. */
	private String coverAndPublish(String title) {
		Activity publish = AppDriver.start(mPublish);
		publish.findViewById(R.id.publishCoverLayout).performClick();
		Activity cover = AppDriver.follow(publish, 1000);
		AppDriver.viewWithText(cover, "完成").performClick();
		assertTrue(AppDriver.waitUntil(cover::isFinishing));
		AppDriver.returnResult(publish, cover);
		return CreateFlow.publish(mServer, publish, title);
	}

	/** The publish screen the camera opens once the clip is joined, and the clip it is given. */
	private VideoRecord published(Activity camera) {
		Intent publish = mPublish = CreateFlow.nextScreen(camera, 5000);
		assertNotNull(publish);
		assertEquals(PublishMediaActivity.class.getName(), publish.getComponent().getClassName());
		VideoRecord video = (VideoRecord) publish.getSerializableExtra("video_record");
		assertTrue(new File(video.path).isFile());
		return video;
	}
}
