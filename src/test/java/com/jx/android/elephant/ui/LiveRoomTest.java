/*
 * Exercises room 1 with the first seeded account as viewer, while room 1's anchor and another
 * member act through direct API calls. It checks the backend's refusals for gifts, red packets,
 * mutes and flames, the audience order and the anchor's card, and a kick with its later lift.
 * setUp stores the anchor's and the member's tokens and launches the app signed in as the viewer.
 */
package com.jx.android.elephant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.JsonUtil;
import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.tencent.TIMServerApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import backend.BackendServer;

/** Inside 阿火's room, as the viewer 小象; 牛牛 (another member) and the anchor act through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {

	/**
	 * Chat group id of room 1, used to add a member to it without going through the app.
	 */
	private static final String GROUP = "@TGS#seed10002";
	private BackendServer mServer;
	private Activity mMain;
	private String mAnchor;
	private String mNiu;

	@Before
	public void setUp() {
		mServer = AppDriver.startBackend();
		mAnchor = JsonUtil.fromJson(mServer.sessionFor("13800000002"), UserInfo.class).token;
		mNiu = JsonUtil.fromJson(mServer.sessionFor("13800000003"), UserInfo.class).token;
		Session.getInstance().login(JsonUtil.fromJson(mServer.sessionFor("13800000001"), UserInfo.class));
		mMain = AppDriver.follow(AppDriver.launch(6000), 2500);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void roomRulesRefuseWhatTheyShould() {
		String poor = token("13800000004");
		// The poor account cannot pay for a bullet comment or a gift.
		assertTrue(AppDriver.post(mServer, poor, "api/v1/live/gift/sendDanmu.json", "lsid", "1", "content", "x").contains("火票不足"));
		assertTrue(AppDriver.post(mServer, poor, "api/v1/live/gift/giveTicket.json", "lsid", "1", "giftId", "g1", "num", "1").contains("火票不足"));
		// A grab by the poor account is answered with hasPay false instead of an error.
		assertTrue(AppDriver.post(mServer, poor, "api/v1/live/gift/grabRedpack.json", "lsid", "1", "redpackId", "rp1").contains("\"hasPay\":false"));
		// The anchor of room 1 cannot give a gift in his own room.
		assertTrue(AppDriver.post(mServer, mAnchor, "api/v1/live/gift/giveTicket.json", "lsid", "1", "giftId", "g1", "num", "1").contains("不能给自己送礼物"));
		assertTrue(AppDriver.post(mServer, mNiu, "api/v1/live/group/silent.json", "lsid", "1", "fanUid", "10001").contains("只有主播可以操作"));
		// An unknown red packet id is answered as already taken.
		assertTrue(AppDriver.post(mServer, mNiu, "api/v1/live/gift/grabRedpack.json", "lsid", "1", "redpackId", "none").contains("红包已被抢完"));
		// Ten single flames use up the member's supply, so the eleventh is refused with zero left.
		for (int i = 0; i < 10; i++) {
			AppDriver.post(mServer, mNiu, "api/v1/live/gift/giveFire.json", "lsid", "1", "num", "1");
		}
		String out = AppDriver.post(mServer, mNiu, "api/v1/live/gift/giveFire.json", "lsid", "1", "num", "1");
		assertTrue(out, out.contains("火苗已经用完") && out.contains("\"remainFire\":0"));
	}

	@Test
	public void cardAndAudienceTopGiverFirst() {
		Activity room = enterRoom();
		// Adds the member to the chat group so he is listed in the audience once he has given.
		TIMServerApi.addGroupMember(GROUP, "10003");
		// Ten g1 gifts make this member the room's top giver.
		AppDriver.post(mServer, mNiu, "api/v1/live/gift/giveTicket.json", "lsid", "1", "giftId", "g1", "num", "10");
		room.findViewById(R.id.tv_online_count).performClick();
		// Waits for the audience request itself to finish, then for the list to show.
		assertTrue(AppDriver.waitUntil(() -> mServer.log().toString().contains("listUser.json -> 200")));
		assertTrue(AppDriver.waitUntil(() -> AppDriver.visibleTexts(room).contains("牛牛")));
		java.util.List<String> texts = AppDriver.visibleTexts(room);
		// The member's name comes before the viewer's last occurrence, so the top giver is listed
		// first.
		assertTrue(texts.toString(), texts.indexOf("牛牛") < texts.lastIndexOf("小象")); // the top giver first
		room.onBackPressed();

		// 小象 follows 阿火 (seed: 牛牛 and 阿宝 are his fans, he follows 牛牛): the card counts him and shows it
		AppDriver.post(mServer, Session.getInstance().getCurUserInfo().token, "api/v1/user/follow.json", "targetUid", "10002");
		room.findViewById(R.id.cir_user_pic).performClick();
		assertTrue(AppDriver.waitUntil(() -> mServer.log().toString().contains("live/user/info.json -> 200")));
		assertTrue(AppDriver.waitUntil(() -> AppDriver.visibleTexts(room).contains("主页")));
		// The seed gives two fans and one followed account; the new follow makes the fans 3, and
		// the card marks him as followed.
		assertEquals("关注 1, 粉丝 3, 已关注", Steps.text(room, R.id.tv_attention_count) + ", " + Steps.text(room, R.id.tv_fans_count)
				+ ", " + Steps.text(room, R.id.tv_action_attention));
		room.onBackPressed();

	}

	@Test
	public void kickedMemberLeavesAndComesBackOnlyWhenUnbanned() {
		Activity room = enterRoom();
		// The kick removes the viewer from the live room, and the room activity finishes.
		AppDriver.post(mServer, mAnchor, "api/v1/live/group/kickUser.json", "lsid", "1", "fanId", "10001", "type", "only");
		assertTrue(AppDriver.waitUntil(room::isFinishing));
		assertEquals("您已被请出本主播间", ShadowToast.getTextOfLatestToast());
		// The kicked list for this type now holds the viewer.
		assertTrue(AppDriver.post(mServer, mAnchor, "api/v1/live/group/getKickedList.json", "lsid", "1", "type", "only").contains("小象"));

		Activity again = enterRoom();
		// Entering again while kicked finishes the room at once, with a different message.
		assertTrue(AppDriver.waitUntil(again::isFinishing));
		assertEquals("您已被主播请出直播间", ShadowToast.getTextOfLatestToast());

		// Lifting the kick lets the viewer back in.
		assertTrue(AppDriver.post(mServer, mAnchor, "api/v1/live/group/unBan.json", "lsid", "1", "fanId", "10001").contains("已解除"));
		Activity back = enterRoom();
		// Gives the room time to be refused if it were still kicked; it should stay open.
		AppDriver.pump(1500);
		assertFalse(back.isFinishing());
	}

	private String token(String phone) {
		return JsonUtil.fromJson(mServer.sessionFor(phone), UserInfo.class).token;
	}

	/** From the home's live channel into 阿火's room, as a user opens it. */
	private Activity enterRoom() {
		Activity room = LiveWatchTest.enterRoom(mMain, "阿火的直播间");
		// The shared entry path returns whichever activity follows the tap, so the type is checked
		// here.
		assertTrue(room instanceof AvLiveActivity);
		return room;
	}
}
