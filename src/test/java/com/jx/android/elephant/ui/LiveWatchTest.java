/*
 * Covers the home's live list, watching and leaving a room, the followed-anchors dialog, and a
 * room that ends while watched or before it is entered. It also holds the shared entry steps,
 * enterRoom and enter, that the other live tests use to reach a room the way a user does. setUp
 * signs in the first seeded account and launches the app; unlike the other files, mMain is the
 * launched activity itself.
 */
package com.jx.android.elephant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.JsonUtil;
import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;
import com.jx.android.elephant.live.txy.LiveCloseActivity;
import com.jx.android.elephant.ui.card.AbstractCard;
import com.jx.android.elephant.live.txy.AvLiveActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** The live list, watching a room as a viewer, leaving it and a room that ends. */
@RunWith(RobolectricTestRunner.class)
public class LiveWatchTest {

	private BackendServer mServer;
	private Activity mMain;
	/**
	 * The viewer's token, used for follow and end calls made as him.
	 */
	private String mToken;

	@Before
	public void setUp() {
		mServer = AppDriver.startBackend();
		UserInfo user = JsonUtil.fromJson(mServer.sessionFor("13800000001"), UserInfo.class);
		mToken = user.token;
		Session.getInstance().login(user);
		mMain = AppDriver.launch(6000);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void liveListOpensARoomWhereTheViewerIsCountedUntilHeLeaves() {
		openLiveTab();
		// The live list shows both seeded rooms.
		assertTrue(AppDriver.visibleTexts(mMain).contains("阿宝唱歌"));

		Activity room = enter(AppDriver.viewWithText(mMain, "阿火的直播间"));
		assertTrue(room instanceof AvLiveActivity);
		waitFor(() -> AppDriver.visibleTexts(room).contains("阿火"));
		// The viewer is counted in the online count on entering.
		assertTrue(AppDriver.visibleTexts(room).contains(room.getString(R.string.live_online_count, "1")));

		room.findViewById(R.id.imgbtn_exit_live).performClick();
		AppDriver.pump(500);
		// The exit button finishes the room.
		assertTrue(room.isFinishing());
		String info = AppDriver.post(mServer, null, "api/v1/live/session/getLiveInfo.json", "lsid", "1");
		// After leaving, nobody is online but the room has counted one person in total.
		assertTrue(info, info.contains("\"onlineCount\":0,\"peopleAmount\":1"));
	}

	@Test
	public void attendDialogListsTheRoomsOfFollowedAnchors() {
		AppDriver.post(mServer, mToken, "api/v1/user/follow.json", "targetUid", "10002");
		openLiveTab();
		mMain.findViewById(R.id.rlayout_live_attend).performClick();
		String title = "关注的主播";
		waitFor(() -> AppDriver.viewInDialog(title, "阿火") != null);
		// Only the followed anchor's room is listed; the other anchor is not followed.
		assertNull(AppDriver.viewInDialog(title, "阿宝"));

		Activity room = enter(AppDriver.viewInDialog(title, "阿火"));
		assertEquals("1", ((AvLiveActivity) room).getLive().lsid);
	}

	@Test
	public void viewerOfARoomThatEndsReachesTheEndedPageWithOtherRooms() {
		openLiveTab();
		Activity room = enter(AppDriver.viewWithText(mMain, "阿火的直播间"));
		waitFor(() -> AppDriver.visibleTexts(room).contains("阿火"));

		String ended = AppDriver.post(mServer, token("13800000002"), "api/v1/live/session/endLive.json", "lsid", "1");
		// The anchor ends room 1; the viewer's room then moves to the ended page.
		assertTrue(ended, ended.contains("\"liveStatus\":200"));
		Activity close = AppDriver.follow(room, 3000);
		assertTrue(close instanceof LiveCloseActivity);
		assertTrue(room.isFinishing());
		// one room recommended, 阿宝's: a tap enters it
		String watching = close.getString(R.string.live_people_count, "0");
		waitFor(() -> AppDriver.viewWithText(close, watching) != null);
		Activity next = enter(AppDriver.viewWithText(close, watching));
		assertEquals("2", ((AvLiveActivity) next).getLive().lsid);
	}

	@Test
	public void onlyTheAnchorEndsHisRoomAndAStaleCardOfItLeadsToTheEndedPage() {
		// The viewer cannot end room 1, and an unknown room id is reported as missing.
		assertTrue(AppDriver.post(mServer, mToken, "api/v1/live/session/endLive.json", "lsid", "1").contains("只有主播可以结束直播"));
		assertTrue(AppDriver.post(mServer, mToken, "api/v1/live/session/getLiveInfo.json", "lsid", "99").contains("直播不存在"));
		openLiveTab();

		AppDriver.post(mServer, token("13800000002"), "api/v1/live/session/endLive.json", "lsid", "1");
		// The ended room drops out of the list, but the card loaded earlier is still on screen.
		assertFalse(AppDriver.post(mServer, null, "api/v1/live/session/list.json").contains("阿火的直播间"));
		// Tapping the stale card opens the room, which then shows the ended dialog.
		Activity room = enter(AppDriver.viewWithText(mMain, "阿火的直播间"));
		String ended = room.getString(R.string.live_closed_recommend);
		waitFor(() -> AppDriver.viewInDialog(ended, ended) != null);
		AppDriver.viewInDialog(ended, room.getString(R.string.app_sure)).performClick();
		// Confirming leads to the ended page.
		assertTrue(AppDriver.follow(room, 3000) instanceof LiveCloseActivity);
	}

	private void openLiveTab() {
		mMain.findViewById(R.id.tv_live_tab).performClick();
		// Waits for the list to load from the backend before any card is tapped.
		waitFor(() -> AppDriver.viewWithText(mMain, "阿火的直播间") != null);
	}

	private String token(String phone) {
		return JsonUtil.fromJson(mServer.sessionFor(phone), UserInfo.class).token;
	}

	/** From the home's live channel into the room of that title, as a user opens it. */
	static Activity enterRoom(Activity main, String title) {
		main.findViewById(R.id.tv_live_tab).performClick();
		assertTrue(AppDriver.waitUntil(() -> AppDriver.viewWithText(main, title) != null));
		return enter(AppDriver.viewWithText(main, title));
	}

	/** Taps the card of the text (agreeing to watch over mobile data); returns the room. */
	static Activity enter(View view) {
		while (!(view instanceof AbstractCard)) {
			view = (View) view.getParent();
		}
		view.performClick();
		// Gives the mobile data dialog time to appear before it is looked up.
		AppDriver.pump(300);
		View sure = AppDriver.viewInDialog(view.getContext().getString(R.string.live_mobile_enter_room),
				view.getContext().getString(R.string.app_sure));
		// With no dialog, nothing more is needed before following.
		if (sure != null) {
			sure.performClick();
		}
		Context host = view.getContext();
		// The card's context may be a wrapper; base contexts are unwrapped until an activity is
		// reached.
		while (!(host instanceof Activity)) {
			host = ((ContextWrapper) host).getBaseContext();
		}
		return AppDriver.follow((Activity) host, 3000);
	}

	private static void waitFor(BooleanSupplier condition) {
		// Fails with one fixed message when the driver's wait gives up.
		assertTrue("condition not reached", AppDriver.waitUntil(condition));
	}
}
