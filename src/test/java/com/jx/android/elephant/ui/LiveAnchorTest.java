/*
 * Walks the broadcaster's side of live streaming against a fresh local backend, logged in with
 * camera and microphone granted before launch. The main test names a broadcast, switches its
 * quality and sets a cover through the gallery picker and crop activities. It then goes live,
 * checks that another user sees it with an uploaded cover, adjusts beauty, has a viewer enter and
 * give gifts, and ends on the summary. Two more tests work the cover grid's delete mode, once with
 * the server answering and once with the network gone.
 */
package com.jx.android.elephant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TabWidget;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.live.txy.AvLiveCloseActivity;
import com.jx.android.elephant.live.txy.invite_live.LiveCoverPicActivity;
import com.jx.android.elephant.live.txy.invite_live.LivePreviewActivity;
import com.jx.android.elephant.ui.fragments.TabHomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import backend.BackendServer;

/** Setting up a broadcast with a new cover, going live, camera and beauty, ending with the summary; the posters. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveAnchorTest {

	private BackendServer mServer;
	private Activity mMain;

	@Before
	public void setUp() {
		mServer = AppDriver.startBackend();
		// The session comes from the server's own session JSON, so its token is one the backend
		// accepts.
		Session.getInstance().login(JsonUtil.fromJson(mServer.sessionFor("13800000001"), UserInfo.class));
		// the user has let the app use the camera and the microphone
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		// A user is stored, so the launch ends on the main screen whose tab host openPreview uses.
		mMain = AppDriver.launch(6000);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void anchorSetsUpGoesLiveAndEndsWithTheSummary() throws IOException {
		LivePreviewActivity preview = openPreview();
		((EditText) preview.findViewById(R.id.tv_create_live_name)).setText("小象的直播");
		preview.findViewById(R.id.tv_role_switch).performClick();
		assertTrue(AppDriver.visibleTexts(preview).contains(preview.getString(R.string.app_video_hd)));
		// a new cover: picked in the gallery, cropped, then uploaded on start
		LiveCoverPicActivity covers = openCovers(preview);
		// Cell 0 starts a chooser instead of selecting a poster, so it is the add-a-picture cell.
		tapCell(covers, 0);
		Intent chooser = shadowOf(covers).getNextStartedActivity();
		// Answers the chooser with a file URI to the generated PNG, as a gallery would.
		shadowOf(covers).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image())));
		Intent crop = shadowOf(covers).getNextStartedActivity();
		// The crop activity is really started, so that its own result code and intent can be
		// handed back to the cover screen.
		Activity cropping = AppDriver.start(crop);
		shadowOf(covers).receiveResult(crop, shadowOf(cropping).getResultCode(), shadowOf(cropping).getResultIntent());
		// Closes the cover screen and delivers its result to the preview, which then holds the
		// cropped cover.
		AppDriver.returnResult(preview, covers);

		preview.findViewById(R.id.tv_start_live).performClick();
		// Starting live goes through a started service, which Robolectric does not run by itself.
		AppDriver.runStartedServices();
		AppDriver.waitForLog(mServer, "live 3 opened");
		Activity room = AppDriver.follow(preview, 3000);
		assertTrue(room instanceof AvLiveActivity);
		String others = AppDriver.post(mServer, token("13800000003"), "api/v1/live/session/list.json");
		// The broadcast name and an uploaded file path in another user's list show that the cover
		// was uploaded on start.
		assertTrue(others, others.contains("小象的直播") && others.contains("files/"));

		// Camera and beauty while live
		room.findViewById(R.id.img_live_camera).performClick();
		room.findViewById(R.id.img_live_beauty).performClick();
		AppDriver.pump(300);
		SeekBar beauty = room.findViewById(R.id.sb_beauty_level);
		// Robolectric moves no thumb, so a drag to 50 is replayed through the app's listener: the
		// change as if by the user, then the bar's value, then the release.
		shadowOf(beauty).getOnSeekBarChangeListener().onProgressChanged(beauty, 50, true);
		beauty.setProgress(50);
		shadowOf(beauty).getOnSeekBarChangeListener().onStopTrackingTouch(beauty);
		// Progress 50 is stored as the string "5.0".
		assertEquals("5.0", PrefsUtil.getCommonStringPrefs("flag_live_beauty_level", ""));
		// Listing without a token still finds the session, so the camera and beauty taps left it
		// running.
		assertTrue(AppDriver.post(mServer, null, "api/v1/live/session/list.json").contains("小象的直播"));

		// a viewer comes and gives a gift: the summary's figures
		AppDriver.post(mServer, token("13800000003"), "api/v1/live/session/getLiveInfo.json", "lsid", "3", "isEnterLive", "true");
		// One viewer enters and gives ten g1 gifts, so the summary must show 1 and 100.
		AppDriver.post(mServer, token("13800000003"), "api/v1/live/gift/giveTicket.json", "lsid", "3", "giftId", "g1", "num", "10");
		AppDriver.pump(500);
		room.findViewById(R.id.imgbtn_exit_live).performClick();
		AppDriver.pump(300);
		// The exit button asks first, and the dialog's confirm button has the same text as its
		// title.
		AppDriver.viewInDialog("结束直播", "结束直播").performClick();
		Activity summary = AppDriver.follow(room, 3000);
		assertTrue(summary instanceof AvLiveCloseActivity);
		List<String> texts = AppDriver.visibleTexts(summary);
		assertTrue(texts.toString(), texts.contains("1") && texts.contains("100"));
		assertFalse(AppDriver.post(mServer, null, "api/v1/live/session/list.json").contains("小象的直播"));
	}

	@Test
	public void postersArePickedAndDeletedButNeitherTheDefaultNorTheCurrentCover() {
		LivePreviewActivity preview = openPreview();
		LiveCoverPicActivity covers = openCovers(preview);
		GridView grid = covers.findViewById(R.id.gv_live_cover_img_view);
		// Three cells: the add cell plus two posters, which fits the server listing one poster
		// after a single delete.
		assertEquals(3, grid.getAdapter().getCount());

		// Tapping the delete text turns on edit mode, and the pump lets the cells redraw with
		// their selection overlays.
		AppDriver.viewWithText(covers, covers.getString(R.string.app_delete)).performClick();
		AppDriver.pump(300);
		grid.getChildAt(1).findViewById(R.id.v_edit_model).performClick();
		// After cell 1 is tapped, the delete button still reads the plain delete label.
		assertEquals(covers.getString(R.string.app_delete), ((TextView) covers.findViewById(R.id.tv_delete)).getText().toString());
		grid.getChildAt(2).findViewById(R.id.v_edit_model).performClick();
		covers.findViewById(R.id.tv_delete).performClick();
		AppDriver.waitForLog(mServer, "poster/delete.json -> 200");
		AppDriver.pump(300);
		assertEquals(2, grid.getAdapter().getCount());
		String token = JsonUtil.fromJson(mServer.sessionFor("13800000001"), UserInfo.class).token;
		assertEquals(1, AppDriver.post(mServer, token, "api/v1/live/poster/list.json").split("posterId").length - 1);
		// Poster 2 is the default cover, and the server refuses to delete it when asked directly
		// as well.
		assertTrue(AppDriver.post(mServer, token, "api/v1/live/poster/delete.json", "posterId", "2").contains("默认封面不能删除"));

	}

	@Test
	public void aDeleteThatFailsOfflineClosesItsProgressAndSaysSo() {
		LivePreviewActivity preview = openPreview();
		LiveCoverPicActivity covers = openCovers(preview);
		GridView grid = covers.findViewById(R.id.gv_live_cover_img_view);
		AppDriver.viewWithText(covers, covers.getString(R.string.app_delete)).performClick();
		AppDriver.pump(300);
		grid.getChildAt(2).findViewById(R.id.v_edit_model).performClick();
		// the network is gone: the request cannot reach the server
		shadowOf((ConnectivityManager) covers.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		mServer.stop();
		covers.findViewById(R.id.tv_delete).performClick();
		// The latest dialog right after the tap is the progress shown while the request runs.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertTrue(AppDriver.waitUntil(() -> !progress.isShowing()));
		assertEquals(covers.getString(R.string.live_delete_post_fail), ShadowToast.getTextOfLatestToast());
		// The failed delete leaves all three cells in place.
		assertEquals(3, grid.getAdapter().getCount());
	}

	private LivePreviewActivity openPreview() {
		TabWidget tabs = mMain.findViewById(android.R.id.tabs);
		// The snap tab opens a dialog whose live entry leads to the preview, which is followed
		// within 2000 ms.
		tabs.getChildTabViewAt(TabHomeFragment.TAB_SNAP).performClick();
		AppDriver.pump(300);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_snap_live).performClick();
		return (LivePreviewActivity) AppDriver.follow(mMain, 2000);
	}

	private static LiveCoverPicActivity openCovers(Activity preview) {
		preview.findViewById(R.id.iv_add_cover).performClick();
		// Takes the intent from the preview's queue of started activities and really starts it, so
		// the cover screen runs its own lifecycle.
		LiveCoverPicActivity covers = (LiveCoverPicActivity) AppDriver.start(shadowOf(preview).getNextStartedActivity());
		AppDriver.pump(1000);
		return covers;
	}

	private static void tapCell(LiveCoverPicActivity covers, int position) {
		GridView grid = covers.findViewById(R.id.gv_live_cover_img_view);
		// getView with a null convert view builds a fresh cell to pass as the clicked view; the
		// position also serves as the item id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	private String token(String phone) {
		return JsonUtil.fromJson(mServer.sessionFor(phone), UserInfo.class).token;
	}

	private static File image() throws IOException {
		// Builds a 720 by 1280 image in one solid colour and writes it to the cache as a PNG; the
		// quality of 100 does not apply to the lossless format.
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(Color.rgb(40, 120, 200));
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

}
