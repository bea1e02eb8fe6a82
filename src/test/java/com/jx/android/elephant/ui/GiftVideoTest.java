package com.jx.android.elephant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.belvilor.android.framework.session.Session;
import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;
import com.jx.android.elephant.ui.fragments.VideoDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Tickets given to a video from its gift panel leave the giver and count for the video; too few are refused. */
@RunWith(RobolectricTestRunner.class)
public class GiftVideoTest {

	private BackendServer mServer;
	private Activity mMain;
	private VideoDetailFragment mPage;

	@Before
	public void setUp() {
		mServer = AppDriver.startBackend();
		// 13800000001 has 100 tickets; the video is 13800000002's
		mMain = VideoScreens.home(mServer, "13800000001");
		mPage = VideoScreens.swipeTo(VideoScreens.feed(mMain, R.id.flayout_hot_video), "火锅里的秘密");
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void aGiftLowersTheTicketsAndCountsForTheVideoTooFewAreRefusedOnThePanel() {
		openPanel();
		give("火箭");
		assertTrue(AppDriver.waitUntil(() -> AppDriver.visibleTexts(mMain).contains("赠送成功，作品已收到50火票")));
		assertTrue(AppDriver.visibleTexts(mMain).contains("余额：50"));
		assertTrue(post("api/v1/account/list.json").contains("\"dividendType\":\"FT\",\"dividendCount\":50.0"));

		give("城堡");
		assertNotNull(AppDriver.viewInDialog("火票不足，请先充值", "去充值"));
		assertEquals(1, String.join("\n", mServer.log()).split("giveFireTicket.json").length - 1);
	}

	@Test
	public void ticketsSpentElsewhereAreRefusedByTheServerAndNothingMoves() {
		openPanel();
		String wid = mPage.getVideo().wid;
		// the same user on another device spends all 100 tickets after the panel showed them
		assertTrue(post("api/v1/fireTicket/giveFireTicket.json", "videoId", wid, "giftId", "vg2").contains("作品已收到50火票"));
		assertTrue(post("api/v1/fireTicket/giveFireTicket.json", "videoId", wid, "giftId", "vg2").contains("作品已收到100火票"));
		give("火箭");
		assertTrue(AppDriver.waitUntil(() -> AppDriver.viewInDialog("火票不足，请先充值", "确定") != null));
		assertTrue(post("api/v1/account/list.json").contains("\"dividendType\":\"FT\",\"dividendCount\":0.0"));
		String other = AppDriver.post(mServer, Steps.user(mServer, "13800000002").token, "api/v1/account/list.json");
		assertTrue(other, other.contains("\"dividendType\":\"FTI\",\"dividendCount\":300.0"));
	}

	/** Taps the video's gift button; the panel shows the gifts and the tickets. */
	private void openPanel() {
		VideoScreens.top(mPage).findViewById(R.id.img_donate_action).performClick();
		assertTrue(AppDriver.waitUntil(() -> AppDriver.visibleTexts(mMain).contains("余额：100")));
	}

	/** Picks the gift of that name on the panel and taps 赠送. */
	private void give(String gift) {
		View card = AppDriver.viewWithText(mMain, gift);
		while (!card.hasOnClickListeners()) {
			card = (View) card.getParent();
		}
		card.performClick();
		mMain.findViewById(R.id.tv_donate_gift).performClick();
		AppDriver.pump(300);
	}

	private String post(String path, String... fields) {
		return AppDriver.post(mServer, Session.getInstance().getCurUserInfo().token, path, fields);
	}
}
