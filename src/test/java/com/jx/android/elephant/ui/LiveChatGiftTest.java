/*
 * Exercises a viewer's side of a live room against a fresh local backend: filtered chat and
 * muting, paid danmaku, combo gifts, lighting a flame and red packets. A last test covers the
 * anchor's income page after a session. Each room test enters through the home's live channel and
 * records the room's IM group id, and groupTexts reads that group to show what other members
 * receive. Other users act by posting straight to the backend with their own tokens or by sending
 * into the IM group. Balances are read from each user's wallet response.
 */
package com.jx.android.elephant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.Manifest;
import android.widget.EditText;
import android.widget.TabWidget;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.JsonUtil;
import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.live.txy.LiveIncomeActivity;
import com.jx.android.elephant.ui.fragments.TabHomeFragment;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMServerApi;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * In 阿火's room (lsid 1): 小象 uses the app; 牛牛, another member, acts through the stand-in, and what he
 * gets is what the IM group holds. Balances are the wallet's (account/list.json).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveChatGiftTest {

	/**
	 * Set by enterRoom; groupTexts reads it, so a test must enter the room first.
	 */
	private String mGroup;
	private BackendServer mServer;
	private Activity mMain;
	/**
	 * Tokens of the logged-in user, the anchor and the other member, each taken from the server's
	 * session JSON.
	 */
	private String mMe;
	private String mAnchor;
	private String mNiu;

	@Before
	public void setUp() throws ReflectiveOperationException {
		mServer = AppDriver.startBackend();
		mAnchor = token("13800000002");
		mNiu = token("13800000003");
		UserInfo me = JsonUtil.fromJson(mServer.sessionFor("13800000001"), UserInfo.class);
		mMe = me.token;
		Session.getInstance().login(me);
		// The first screen after launch is followed once more, within 2500 ms, to reach the main
		// activity.
		mMain = AppDriver.follow(AppDriver.launch(6000), 2500);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void chatReachesTheRoomFilteredAndAMutedMemberCannotSend() {
		Activity room = enterRoom();
		// The member joins the group before sending, and the custom element carries his user JSON,
		// from which the room takes the name shown before the text.
		TIMServerApi.addGroupMember(mGroup, "10003");
		TIMServerApi.sendGroupMsg(mGroup, "10003", TIMServerApi.textElem("晚上好"),
				TIMServerApi.customElem("{\"fromUser\":{\"uid\":\"10003\",\"nickName\":\"牛牛\"}}".getBytes()));
		waitFor(() -> AppDriver.viewWithText(room, "牛牛:晚上好") != null);

		room.findViewById(R.id.img_chat_enter).performClick();
		// The message holds a filtered word, which must appear masked both in the room and in the
		// group.
		say(room, "一起赌博吗");
		waitFor(() -> AppDriver.viewWithText(room, "小象:一起**吗") != null);
		AppDriver.waitForLog(mServer, "recordChat.json -> 200");
		assertTrue(groupTexts().contains("一起**吗")); // what 牛牛 gets

		// The anchor mutes the logged-in user. The room shows the notice, the chat button then
		// only gives a toast, and the server also refuses a direct chat record.
		AppDriver.post(mServer, mAnchor, "api/v1/live/group/silent.json", "lsid", "1", "fanUid", "10001");
		waitFor(() -> AppDriver.viewWithText(room, "小象被主播禁言") != null);
		room.findViewById(R.id.img_chat_enter).performClick();
		assertEquals("你已被主播禁言", ShadowToast.getTextOfLatestToast());
		assertTrue(AppDriver.post(mServer, mMe, "api/v1/live/session/recordChat.json", "lsid", "1", "content", "x").contains("您已被禁言"));
	}

	@Test
	public void paidDanmakuCostsItsPriceAndTooFewTicketsAreRefused() {
		Activity room = enterRoom();
		room.findViewById(R.id.img_chat_enter).performClick();
		// Switches the input to paid danmaku before the message is typed.
		room.findViewById(R.id.img_danmaku).performClick();
		say(room, "主播好");
		AppDriver.waitForLog(mServer, "sendDanmu.json -> 200");
		// it scrolls over the room (the row hides again when its animation ends)
		waitFor(() -> "主播好".contentEquals(((TextView) room.findViewById(R.id.tv_first_msg)).getText()));
		assertEquals("小象", ((TextView) room.findViewById(R.id.tv_first_name)).getText().toString());
		assertTrue(groupTexts().contains("主播好"));
		// The danmaku takes the sender from 100 to 80 tickets, and the anchor's income reads 220.
		assertTrue(wallet(mMe).contains("\"ft\":{\"dividendType\":\"FT\",\"dividendCount\":80.0"));
		assertTrue(wallet(mAnchor).contains("\"dividendType\":\"FTI\",\"dividendCount\":220.0"));

		// his other tickets spent elsewhere: the stand-in refuses the next one
		AppDriver.post(mServer, mMe, "api/v1/live/gift/giveTicket.json", "lsid", "1", "giftId", "g1", "num", "8");
		room.findViewById(R.id.img_chat_enter).performClick(); // still in danmaku mode
		say(room, "再来一条");
		waitFor(() -> "火票不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
		// The refused danmaku charges nothing, so the balance stays at 0.
		assertTrue(wallet(mMe).contains("\"dividendCount\":0.0"));
	}

	@Test
	public void comboGiftMovesTheBalancesAndTheRoomSeesIt() {
		Activity room = enterRoom();
		room.findViewById(R.id.img_live_gift).performClick();
		waitFor(() -> AppDriver.viewWithText(room, "小火苗") != null);
		tap(AppDriver.viewWithText(room, "小火苗"));
		room.findViewById(R.id.tv_donate_gift).performClick();
		// The pump lets the first send go out and the combo button appear.
		AppDriver.pump(600);
		room.findViewById(R.id.rlayout_combo).performClick(); // the combo's second hit
		AppDriver.waitForLog(mServer, "endGiftCombo.json -> 200"); // when its ring runs out
		// Two hits take the balance from 100 to 80, so each 小火苗 costs 10.
		assertTrue(wallet(mMe).contains("\"dividendType\":\"FT\",\"dividendCount\":80.0"));
		assertTrue(wallet(mAnchor).contains("\"dividendType\":\"FTI\",\"dividendCount\":220.0"));
		waitFor(() -> AppDriver.visibleTexts(room).contains("小象送给主播1个小火苗"));
		// String.split drops trailing empty strings, so three pieces mean two notices only when
		// other text follows the last one in the joined list.
		assertEquals(3, String.join(",", groupTexts()).split("小象送给主播1个小火苗").length); // two hits

		// a gift dearer than the balance is not sent: the app offers to recharge
		room.findViewById(R.id.img_live_gift).performClick();
		AppDriver.pump(500);
		waitFor(() -> AppDriver.viewWithText(room, "火箭") != null);
		tap(AppDriver.viewWithText(room, "火箭"));
		room.findViewById(R.id.tv_donate_gift).performClick();
		// With 80 tickets left the rocket is not sent, and the tip dialog offers a recharge
		// instead.
		assertTrue(AppDriver.viewInDialog(room.getString(R.string.s_buy_ticket_tip), room.getString(R.string.app_recharge)) != null);
	}

	@Test
	public void lightingAFlameTellsTheRoom() {
		Activity room = enterRoom();
		room.findViewById(R.id.img_live_flame).performClick();
		AppDriver.waitForLog(mServer, "giveFire.json -> 200");
		waitFor(() -> AppDriver.viewWithText(room, "小象为主播点亮了火苗") != null);
		assertTrue(String.join(",", groupTexts()).contains("小象为主播点亮了火苗"));
		// After one flame is lit, the user's remainFire reads 9.
		assertTrue(AppDriver.post(mServer, mMe, "api/v1/live/session/getLiveInfo.json", "lsid", "1").contains("\"remainFire\":9"));
	}

	@Test
	public void redPacketShareIsAddedOnceAndAGonePacketSaysSo() {
		Activity room = enterRoom();
		View packet = room.findViewById(R.id.v_live_red_packet);
		// A g2 gift from the other member puts a red packet in the room.
		AppDriver.post(mServer, mNiu, "api/v1/live/gift/giveTicket.json", "lsid", "1", "giftId", "g2", "num", "1");
		waitFor(() -> packet.getVisibility() == View.VISIBLE);
		room.findViewById(R.id.img_live_redpacket).performClick();
		// The grab yields 30 tickets, announced as a toast and as a chat line naming whose packet
		// it was.
		waitFor(() -> "抢到30火票".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> AppDriver.viewWithText(room, "小象:抢到30火票(牛牛的红包)") != null);
		assertTrue(groupTexts().contains("抢到30火票(牛牛的红包)"));
		// The server names the first packet rp1 and the second rp2; grabbing rp1 a second time is
		// refused.
		assertTrue(AppDriver.post(mServer, mMe, "api/v1/live/gift/grabRedpack.json", "lsid", "1", "redpackId", "rp1").contains("你已经抢过"));
		// The starting 100 plus the 30 grabbed.
		assertTrue(wallet(mMe).contains("\"dividendType\":\"FT\",\"dividendCount\":130.0"));

		// the next one is all taken by 牛牛 and 阿火 before 小象 taps it
		AppDriver.post(mServer, mNiu, "api/v1/live/gift/giveTicket.json", "lsid", "1", "giftId", "g2", "num", "1");
		AppDriver.post(mServer, mNiu, "api/v1/live/gift/grabRedpack.json", "lsid", "1", "redpackId", "rp2");
		AppDriver.post(mServer, mAnchor, "api/v1/live/gift/grabRedpack.json", "lsid", "1", "redpackId", "rp2");
		waitFor(() -> packet.getVisibility() == View.VISIBLE);
		room.findViewById(R.id.img_live_redpacket).performClick();
		waitFor(() -> "手慢了，红包已被抢完".equals(ShadowToast.getTextOfLatestToast()));
		// The failed grab adds nothing to the balance.
		assertTrue(wallet(mMe).contains("\"dividendType\":\"FT\",\"dividendCount\":130.0"));
	}

	/** What a viewer gave in the anchor's session, in its income page reached from the end-of-live summary. */
	@Test
	public void anchorSeesTheSessionsIncomeFromTheSummary() {
		// setUp in this class grants no camera or microphone, so going live needs them granted
		// here.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		((TabWidget) mMain.findViewById(android.R.id.tabs)).getChildTabViewAt(TabHomeFragment.TAB_SNAP).performClick();
		AppDriver.pump(300);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_snap_live).performClick();
		Activity preview = AppDriver.follow(mMain, 2000);
		((EditText) preview.findViewById(R.id.tv_create_live_name)).setText("小象的直播");
		preview.findViewById(R.id.tv_start_live).performClick();
		AppDriver.runStartedServices();
		// Session 3 is the new broadcast that the viewer then enters.
		AppDriver.waitForLog(mServer, "live 3 opened");
		Activity room = AppDriver.follow(preview, 3000);

		AppDriver.post(mServer, mNiu, "api/v1/live/session/getLiveInfo.json", "lsid", "3", "isEnterLive", "true");
		AppDriver.post(mServer, mNiu, "api/v1/live/gift/giveTicket.json", "lsid", "3", "giftId", "g1", "num", "10");
		// Ten g1 gifts at 10 each make the 100 tickets that the income page lists, plus two
		// flames.
		AppDriver.post(mServer, mNiu, "api/v1/live/gift/giveFire.json", "lsid", "3", "num", "2");
		AppDriver.pump(500);
		room.findViewById(R.id.imgbtn_exit_live).performClick();
		AppDriver.pump(300);
		AppDriver.viewInDialog("结束直播", "结束直播").performClick();
		Activity summary = AppDriver.follow(room, 3000);
		summary.findViewById(R.id.tv_income_info).performClick();
		Activity income = AppDriver.follow(summary, 2000);
		assertTrue(income instanceof LiveIncomeActivity);
		waitFor(() -> AppDriver.visibleTexts(income).containsAll(java.util.Arrays.asList("牛牛", "送出火票 100", "100")));
		assertTrue(wallet(mMe).contains("\"dividendType\":\"FTI\",\"dividendCount\":120.0"));
		assertTrue(wallet(mNiu).contains("\"dividendType\":\"FT\",\"dividendCount\":4900.0"));
	}

	/** Taps the card or cell that holds the view. */
	private static void tap(View view) {
		// Walks up from a label to the nearest view with a click listener, which is the card or
		// cell that takes the tap.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private void say(Activity room, String text) {
		// The pump lets the input bar opened by the previous tap appear before the text is set.
		AppDriver.pump(200);
		((EditText) room.findViewById(R.id.et_hall_msg)).setText(text);
		room.findViewById(R.id.tv_send_msg).performClick();
	}

	/** The texts the room's IM group holds (what the other members' clients get). */
	private List<String> groupTexts() {
		List<String> texts = new ArrayList<>();
		// Asks for the group's latest 50 messages; onError leaves the list empty.
		TIMManager.getInstance().getConversation(TIMConversationType.Group, mGroup).getMessage(50, null, new TIMValueCallBack<List<TIMMessage>>() {
			@Override
			public void onError(int code, String desc) {
			}

			@Override
			public void onSuccess(List<TIMMessage> msgs) {
				for (TIMMessage m : msgs) {
					for (int i = 0; i < m.getElementCount(); i++) {
						TIMElem e = m.getElement(i);
						// Text elements give their text; every other element is read as a custom
						// one, and its bytes are decoded with the platform charset.
						texts.add(e instanceof TIMTextElem ? ((TIMTextElem) e).getText() : new String(((com.tencent.TIMCustomElem) e).getData()));
					}
				}
			}
		});
		// The callback may be posted to the looper, so the looper is pumped before the list is
		// returned.
		AppDriver.pump(50);
		return texts;
	}

	private String wallet(String token) {
		return AppDriver.post(mServer, token, "api/v1/account/list.json");
	}

	private String token(String phone) {
		return JsonUtil.fromJson(mServer.sessionFor(phone), UserInfo.class).token;
	}

	private static void waitFor(BooleanSupplier condition) {
		// Fails with a message when waitUntil reports that the condition was never reached.
		assertTrue("condition not reached", AppDriver.waitUntil(condition));
	}

	/** From the home's live channel into 阿火's room, as a user opens it; 牛牛 is in the room too. */
	private Activity enterRoom() {
		Activity room = LiveWatchTest.enterRoom(mMain, "阿火的直播间");
		assertTrue(room instanceof AvLiveActivity);
		// The room's chatroom id is its IM group id, which groupTexts reads.
		mGroup = ((AvLiveActivity) room).getLive().chatroomId;
		// Waits for the tab list request so the room has loaded its panels before a test acts.
		AppDriver.waitForLog(mServer, "listTabs.json -> 200");
		return room;
	}
}
