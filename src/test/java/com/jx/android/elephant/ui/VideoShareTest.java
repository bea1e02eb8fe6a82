/*
 * Drives a seed user's hot feed to a video page and checks the page's share sheet, its report and
 * delete actions and its diamond dialog, both on screen and in the backend's own answers. Each
 * test starts a fresh backend in setUp and stops it in tearDown. home() logs a user in by phone,
 * keeps the main activity and the feed in fields, and returns the feed's first page. The sheet,
 * share and diamonds helpers each tap a view and pump the looper before reading the latest dialog,
 * because that dialog only exists once the posted work has run.
 */
package com.jx.android.elephant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.JsonUtil;
import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;
import com.jx.android.elephant.ui.fragments.HomeHotVideoFragment;
import com.jx.android.elephant.ui.fragments.VideoDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** A video shared (counted), its link copied, reported once, deleted by its owner; its diamond rewards list. */
@RunWith(RobolectricTestRunner.class)
public class VideoShareTest {

	private BackendServer mServer;
	private Activity mMain;
	private HomeHotVideoFragment mHot;

	@Before
	public void setUp() {
		mServer = AppDriver.startBackend();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void sharesAreCountedAndTheLinkIsCopied() {
		VideoDetailFragment page = home("13800000003");
		TextView count = VideoScreens.top(page).findViewById(R.id.tv_share_count);
		// This is the count before any share. Each share row must raise it by one: 9 becomes 10
		// after the first row and 11 after the second.
		assertEquals("9", count.getText().toString());

		share(page, R.id.ll_share_wx);
		assertEquals("10", count.getText().toString());
		share(page, R.id.ll_share_qq);
		assertEquals("11", count.getText().toString());
		String wid = page.getVideo().wid;
		// After the two shares, the clipboard starts with the video title, a fixed line and this
		// wid's page link, joined by semicolons. The link is built on the backend's own URL.
		assertTrue(clipboard().startsWith("猫咪午睡;快来看看这个小视频;" + mServer.url() + "hb/juxiang/Video.html?wid=" + wid + "&source=mobileclient"));
		// Copying the link uses the same sheet, but the asserts below show it leaves the count at
		// 11, both on screen and on the server.
		share(page, R.id.ll_action_copy);
		assertTrue(clipboard().startsWith(mServer.url() + "hb/juxiang/Video.html?wid=" + wid + "&"));
		assertTrue(clipboard().contains("-11&"));

		assertEquals("11", count.getText().toString());
		// This reads the sharer's list anonymously. Uid 10003 belongs to this phone, as the report
		// log line in the next test also shows. The video must be the first card, and the server's
		// count must match the screen.
		String shared = get("api/v1/user/share/videos.json", "showUid", "10003");
		assertTrue(shared, shared.matches(".*\"cards\":\\[\\{\"ct\":\"video\",\"video\":\\{\"wid\":\"" + wid + "\".*\"shareCount\":11.*"));
	}

	@Test
	public void aVideoIsReportedOnceAndOnlyItsOwnerDeletesIt() {
		VideoDetailFragment page = home("13800000003");
		assertEquals(View.GONE, sheet(page).findViewById(R.id.ll_action_delete).getVisibility());
		// The same report is made twice. The first and the repeat get different toasts, so a
		// second report by one user is told apart from the first.
		for (String answer : new String[]{"举报成功，我们会尽快处理", "你已经举报过这个视频了"}) {
			sheet(page).findViewById(R.id.ll_action_report).performClick();
			AppDriver.pump(500);
			// This picks the reason at list position 1. That reason's text is what the server log
			// line below must contain.
			ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
			AppDriver.pump(1000);
			assertEquals(answer, ShadowToast.getTextOfLatestToast());
		}
		assertTrue(mServer.log().contains("video " + page.getVideo().wid + " reported by 10003: 暴力血腥"));
		// The delete goes straight to the API with the viewer's token, so the refusal comes from
		// the server and not from the hidden row.
		String byOther = AppDriver.post(mServer, JsonUtil.fromJson(mServer.sessionFor("13800000003"), UserInfo.class).token,
				"api/v1/video/delete.json", "wid", page.getVideo().wid);
		assertTrue(byOther.contains("只能删除自己的视频"));
	}

	@Test
	public void theOwnerDeletesHisVideoAndItLeavesTheLists() {
		VideoDetailFragment page = home("13800000001");
		String wid = page.getVideo().wid;
		// The owner sees the reverse of the viewer's sheet: report is hidden and delete is shown.
		assertEquals(View.GONE, sheet(page).findViewById(R.id.ll_action_report).getVisibility());
		sheet(page).findViewById(R.id.ll_action_delete).performClick();
		AppDriver.pump(500);
		Dialog sure = ShadowDialog.getLatestDialog();
		assertEquals(mMain.getString(R.string.video_delete_title), ((TextView) sure.findViewById(R.id.message)).getText().toString());
		sure.findViewById(R.id.btn_right).performClick();
		AppDriver.pump(1000);

		assertEquals(mMain.getString(R.string.video_delete_success), ShadowToast.getTextOfLatestToast());
		// After the delete, the video has left the hot feed and the owner's published list while
		// his other video stays. Its play info now fails.
		assertFalse(get("api/v1/video/hot.json").contains(wid));
		assertFalse(get("api/v1/user/publish/videos.json", "showUid", "10001").contains(wid));
		assertTrue(get("api/v1/user/publish/videos.json", "showUid", "10001").contains("\"title\":\"城市夜景\""));
		assertTrue(get("api/v1/video/getPlayInfo.json", "wid", wid).contains("\"success\":false"));
	}

	@Test
	public void theDiamondRewardsListShowsWhoGotHowMany() {
		home("13800000003");
		Dialog empty = diamonds(mHot.getVideoFragment(0));
		assertEquals(mMain.getString(R.string.video_diamond_empty), ((TextView) empty.findViewById(R.id.tv_data_error)).getText().toString());
		empty.dismiss();

		Dialog list = diamonds(VideoScreens.swipeTo(mHot, "火锅里的秘密"));
		// The total is the sum of the three rows below: 12.5 + 3.25 + 1.5 = 17.25.
		assertEquals(mMain.getString(R.string.video_diamond_total, "17.25"), ((TextView) list.findViewById(R.id.tv_video_diamond_total)).getText().toString());
		RecyclerView rows = list.findViewById(R.id.v_list);
		assertEquals("阿火 作者 12.5", row(rows, 0));
		assertEquals("小象 点赞用户 3.25", row(rows, 1));
		assertEquals("牛牛 点赞用户 1.5", row(rows, 2));
	}

	private VideoDetailFragment home(String phone) {
		mMain = VideoScreens.home(mServer, phone);
		mHot = VideoScreens.feed(mMain, R.id.flayout_hot_video);
		return mHot.getVideoFragment(0);
	}

	/** Taps the share button of the page: its share sheet. */
	private static Dialog sheet(VideoDetailFragment page) {
		VideoScreens.top(page).findViewById(R.id.img_share).performClick();
		AppDriver.pump(500);
		return ShadowDialog.getLatestDialog();
	}

	private static void share(VideoDetailFragment page, int row) {
		sheet(page).findViewById(row).performClick();
		AppDriver.pump(1000);
	}

	private static Dialog diamonds(VideoDetailFragment page) {
		VideoScreens.top(page).findViewById(R.id.tv_bull_diamond_count).performClick();
		AppDriver.pump(1000);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Builds one row as "name identity amount". findViewHolderForAdapterPosition only finds rows
	 * that are already laid out, so pos must be on screen.
	 */
	private static String row(RecyclerView rows, int pos) {
		View item = rows.findViewHolderForAdapterPosition(pos).itemView;
		return ((TextView) item.findViewById(R.id.tv_user_name)).getText() + " " + ((TextView) item.findViewById(R.id.tv_user_identify)).getText()
				+ " " + ((TextView) item.findViewById(R.id.tv_video_diamond)).getText();
	}

	private String clipboard() {
		return ((ClipboardManager) mMain.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
	}

	private String get(String path, String... fields) {
		return AppDriver.post(mServer, null, path, fields);
	}
}
