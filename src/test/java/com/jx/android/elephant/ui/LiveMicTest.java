/*
 * Drives the single mic seat of a room as a viewer: taking it, being outbid, grabbing it back,
 * muting one's own mic and leaving it. It also drives the anchor's seat settings for a room the
 * test opens itself, and the backend's refusals. setUp grants camera and microphone and launches
 * the app signed in as the first seeded account. tearDown quits the room manager's room as well as
 * stopping the backend, because that manager's state would otherwise carry into the next test.
 */
package com.jx.android.elephant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TabWidget;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.JsonUtil;
import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;
import com.jx.android.elephant.live.helper.LiveOnMicHelper;
import com.jx.android.elephant.live.model.SeatMember;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.ui.fragments.TabHomeFragment;
import com.tencent.ilivesdk.core.ILiveRoomManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The mic seat of a room taken, grabbed, spoken on and left by the viewer 小象; its price and ban set by an anchor. */
@RunWith(RobolectricTestRunner.class)
public class LiveMicTest {

	private BackendServer mServer;
	private Activity mMain;
	/**
	 * Token of the third seeded account, the rival bidder in the seat tests.
	 */
	private String mNiu;

	@Before
	public void setUp() {
		mServer = AppDriver.startBackend();
		mNiu = token("13800000003");
		Session.getInstance().login(JsonUtil.fromJson(mServer.sessionFor("13800000001"), UserInfo.class));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		mMain = AppDriver.follow(AppDriver.launch(6000), 2500);
	}

	@After
	public void tearDown() {
		mServer.stop();
		ILiveRoomManager.getInstance().quitRoom(null); // the next test starts out of any room, as a new process
	}

	@Test
	public void viewerTakesTheSeatIsOutbidGrabsItBackStopsSpeakingAndLeaves() {
		AvLiveActivity room = enterRoom();
		LiveOnMicHelper mic = room.getLiveOnMicHelper();
		// The seat's state loads after entry; clicks before then would find no seat member.
		assertTrue(AppDriver.waitUntil(() -> mic.getSeatMember() != null));
		room.findViewById(R.id.rlayout_single_seat).performClick();
		AppDriver.pump(300);
		// The panel shows the room's minimum bid of 10 before any offer is typed.
		assertTrue(AppDriver.visibleTexts(room).contains("当前抢位至少出价10象素"));
		((EditText) room.findViewById(R.id.tv_cost_wadiamond_count)).setText("20");
		room.findViewById(R.id.tv_order_seat).performClick();
		assertTrue(AppDriver.waitUntil(() -> "10001".equals(mic.getSeatMember().uid)));
		assertEquals("抢位成功", ShadowToast.getTextOfLatestToast());

		// 牛牛 bids more: the seat is his, and 小象 is offered to grab it back at one more
		assertTrue(AppDriver.post(mServer, mNiu, "api/v1/live/mic/onMic.json", "lsid", "1", "ticket", "21").contains("grap_mic"));
		String lost = "牛牛出价21象素抢走了您的麦位，加价可抢回";
		// The app's dialog names the new holder and his price and offers a grab button.
		assertTrue(AppDriver.waitUntil(() -> AppDriver.viewInDialog(lost, "抢座") != null));
		assertEquals("10003", mic.getSeatMember().uid);
		AppDriver.viewInDialog(lost, "抢座").performClick();
		// The grab at a higher price wins the seat back for the viewer.
		assertTrue(AppDriver.waitUntil(() -> "10001".equals(mic.getSeatMember().uid)));
		assertEquals("抢麦成功", ShadowToast.getTextOfLatestToast());
		assertTrue(AppDriver.post(mServer, token("13800000001"), "api/v1/account/list.json").contains("\"dividendType\":\"FT\",\"dividendCount\":58.0"));

		// his own seat: stop speaking, then leave it
		room.findViewById(R.id.rlayout_single_seat).performClick();
		AppDriver.pump(300);
		AppDriver.viewWithText(room, "关闭发言").performClick();
		// The check waits for both the seat state and the backend's answer to the speak call, so
		// the stop is known to have reached the server.
		assertTrue(AppDriver.waitUntil(() -> !mic.getSeatMember().isSpeak && mServer.log().toString().contains("speak.json -> 200")));
		// The speaking ripple hides when the seat member is not speaking.
		assertEquals(View.GONE, room.findViewById(R.id.rip_anim_single_on_line).getVisibility());
		AppDriver.viewWithText(room, "下麦").performClick();
		// An empty uid marks the seat as free after leaving.
		assertTrue(AppDriver.waitUntil(() -> "".equals(mic.getSeatMember().uid)));
		assertEquals("下麦成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anchorSetsThePriceAndBansAndUnbansTheViewerOnTheSeat() {
		TabWidget tabs = mMain.findViewById(android.R.id.tabs);
		tabs.getChildTabViewAt(TabHomeFragment.TAB_SNAP).performClick();
		AppDriver.pump(300);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_snap_live).performClick();
		Activity preview = AppDriver.follow(mMain, 2000);
		preview.findViewById(R.id.tv_start_live).performClick();
		AppDriver.runStartedServices();
		AppDriver.waitForLog(mServer, "live 3 opened");
		AvLiveActivity room = (AvLiveActivity) AppDriver.follow(preview, 3000);
		// Waits for the seat state before opening the seat settings.
		assertTrue(AppDriver.waitUntil(() -> room.getLiveOnMicHelper().getSeatMember() != null));

		room.findViewById(R.id.rlayout_single_seat).performClick();
		// The settings panel loads the current price from the backend before showing it.
		AppDriver.waitForLog(mServer, "getSetting.json -> 200");
		AppDriver.pump(300);
		EditText price = room.findViewById(R.id.tv_cost_wadiamond_count);
		// The default minimum is 10.
		assertEquals("10", price.getText().toString());
		room.findViewById(R.id.iv_plus).performClick();
		// Two taps take the price from 10 to 30, so each tap adds 10.
		room.findViewById(R.id.iv_plus).performClick();
		room.findViewById(R.id.tv_setting_submit).performClick();
		// The backend logs the new price once the submit reaches it.
		AppDriver.waitForLog(mServer, "mic 3: price 30");
		// A bid below the new minimum of 30 is refused, and one of exactly 30 is accepted.
		assertTrue(AppDriver.post(mServer, mNiu, "api/v1/live/mic/onMic.json", "lsid", "3", "ticket", "20").contains("出价不能少于30象素"));
		AppDriver.post(mServer, mNiu, "api/v1/live/mic/onMic.json", "lsid", "3", "ticket", "30");
		assertTrue(AppDriver.waitUntil(() -> "10003".equals(room.getLiveOnMicHelper().getSeatMember().uid)));

		View forbid = room.findViewById(R.id.iv_single_forbid);
		tapSeatAction(room, "禁麦");
		// The ban icon on the seat appears when the anchor bans the seat holder.
		assertTrue(AppDriver.waitUntil(() -> forbid.getVisibility() == View.VISIBLE));
		// A banned holder's request to speak is refused by the backend.
		assertTrue(AppDriver.post(mServer, mNiu, "api/v1/live/mic/speak.json", "lsid", "3", "speaking", "true").contains("您已被禁麦"));
		tapSeatAction(room, "解除禁麦");
		assertTrue(AppDriver.waitUntil(() -> forbid.getVisibility() == View.GONE));
		SeatMember niu = room.getLiveOnMicHelper().getSeatMember();
		// After the lift the holder speaks again and his bid of 30 is still on the seat.
		assertTrue(niu.isSpeak && niu.currentWadiamond == 30);
	}

	@Test
	public void seatRulesRefuseWhatTheyShould() {
		// The fourth seeded account has too little to bid.
		String poor = token("13800000004");
		assertTrue(AppDriver.post(mServer, poor, "api/v1/live/mic/onMic.json", "lsid", "1", "ticket", "10").contains("象素不足"));
		// The room's own anchor cannot take his room's seat.
		assertTrue(AppDriver.post(mServer, token("13800000002"), "api/v1/live/mic/onMic.json", "lsid", "1", "ticket", "10").contains("主播不能上麦"));
		// The rival takes the seat first, so the next refusal comes from his role, not from an
		// empty seat.
		AppDriver.post(mServer, mNiu, "api/v1/live/mic/onMic.json", "lsid", "1", "ticket", "10");
		assertTrue(AppDriver.post(mServer, mNiu, "api/v1/live/mic/banMic.json", "lsid", "1", "targetUid", "10003").contains("只有主播可以操作"));
		assertTrue(AppDriver.post(mServer, mNiu, "api/v1/live/mic/setSetting.json", "lsid", "1", "setMin", "50").contains("只有主播可以操作"));
		// The anchor may set the price but not below the floor of 10.
		assertTrue(AppDriver.post(mServer, token("13800000002"), "api/v1/live/mic/setSetting.json", "lsid", "1", "setMin", "5").contains("最低价不能少于10象素"));
		// Leaving is refused for someone not on the seat.
		assertTrue(AppDriver.post(mServer, poor, "api/v1/live/mic/offMic.json", "lsid", "1").contains("您不在麦上"));
	}

	/** Taps the occupied seat as the anchor and then the action button of the panel. */
	private void tapSeatAction(AvLiveActivity room, String action) {
		// Opening the seat shows the anchor's panel; the action button appears only after it
		// loads.
		room.findViewById(R.id.rlayout_single_seat).performClick();
		assertTrue(AppDriver.waitUntil(() -> AppDriver.viewWithText(room, action) != null));
		AppDriver.viewWithText(room, action).performClick();
	}

	private String token(String phone) {
		return JsonUtil.fromJson(mServer.sessionFor(phone), UserInfo.class).token;
	}

	/** From the home's live channel into 阿火's room, as a user opens it. */
	private AvLiveActivity enterRoom() {
		// The cast holds because the shared entry path ends on the room activity; mic helper
		// access needs this type.
		return (AvLiveActivity) LiveWatchTest.enterRoom(mMain, "阿火的直播间");
	}
}
