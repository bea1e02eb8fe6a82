/*
 * Checks likes in the hot feed through the count shown after each tap and the user's liked list on
 * the backend server. Viewer 13800000003 likes three videos. The third like opens the captcha
 * popup, whose ticket lets it through. Viewer 13800000002 is refused on his own video and on a
 * repeat like, with only one vote request sent. An event carrying a ticket the server never issued
 * leaves the count and the liked flag unchanged.
 */
package com.jx.android.elephant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;
import com.jx.android.elephant.components.EventHandler;
import com.jx.android.elephant.ui.fragments.HomeHotVideoFragment;
import com.jx.android.elephant.ui.fragments.VideoDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** A like counts on screen and in the stand-in; the third in a row passes the captcha first. */
@RunWith(RobolectricTestRunner.class)
public class VideoLikeTest {

	private BackendServer mServer;

	@Before
	public void setUp() {
		mServer = AppDriver.startBackend();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void likesCountOnScreenAndInTheStandInTheThirdAfterTheCaptcha() {
		Activity main = VideoScreens.home(mServer, "13800000003");
		HomeHotVideoFragment hot = VideoScreens.feed(main, R.id.flayout_hot_video);

		// Each like adds one to the count: 40 to 41 on the first video, 30 to 31 on the second.
		assertEquals("41", like(hot.getVideoFragment(0)));
		assertEquals("31", like(hot.getVideoFragment(1)));
		VideoDetailFragment third = VideoScreens.swipeTo(hot, "城市夜景");
		VideoScreens.top(third).findViewById(R.id.tv_vote_count).performClick();
		// The third like in a row starts the captcha popup. It has already finished, and its
		// ticket sends the like.
		Activity popup = AppDriver.follow(main, 1500);

		assertTrue(popup instanceof VerifyPopupActivity);
		assertTrue(popup.isFinishing());
		AppDriver.pump(1000);
		// The count of "城市夜景" goes from 25 to 26 once the ticketed like goes through.
		assertEquals("26", ((TextView) VideoScreens.top(third).findViewById(R.id.tv_vote_count)).getText().toString());
		String liked = get("api/v1/user/vote/videos.json", "showUid", Session.getInstance().getCurUserInfo().uid);
		// The liked list is newest first: 城市夜景, then 火锅里的秘密, then 猫咪午睡, with 26 ups on the newest.
		assertTrue(liked, liked.matches(".*\"title\":\"城市夜景\".*\"title\":\"火锅里的秘密\".*\"title\":\"猫咪午睡\".*"));
		assertTrue(liked.contains("\"ups\":26,\"createTime\""));
		assertTrue(liked.contains("\"liked\":true"));
	}

	@Test
	public void ownLikedAndMadeUpTicketLikesAreRefused() {
		Activity main = VideoScreens.home(mServer, "13800000002");
		HomeHotVideoFragment hot = VideoScreens.feed(main, R.id.flayout_hot_video);

		// Video 1 is this user's own, so the like is refused with a toast and the count stays at
		// 30.
		assertEquals("30", like(hot.getVideoFragment(1)));
		assertEquals(main.getString(R.string.praise_no_for_me), ShadowToast.getTextOfLatestToast());
		assertEquals("41", like(hot.getVideoFragment(0)));
		assertEquals("41", like(hot.getVideoFragment(0)));
		assertEquals(main.getString(R.string.praise_has), ShadowToast.getTextOfLatestToast());
		// Only the first like of video 0 reached the server. The app refused both the own-video
		// like and the repeat like without a vote request.
		assertEquals(1, String.join("\n", mServer.log()).split("video/vote.json").length - 1);

		// a ticket handed back as the popup would, but not issued by the captcha
		VideoScreens.swipeTo(hot, "火锅里的秘密");
		// Builds the event the popup's result would post: the ticket as its object and the video's
		// wid as its extra.
		EventHandler.Event event = new EventHandler.Event();
		event.setWhat(EventHandler.INSTANCE.getEVENT_VERTIFY_TICKET_VOT());
		event.setObj("tk-made-up");
		event.setExtra(hot.getVideoFragment(2).getVideo().wid);
		EventHandler.INSTANCE.postEvent(event);
		AppDriver.pump(1000);

		assertEquals("图形验证失败，请重试", ShadowToast.getTextOfLatestToast());
		assertEquals("25", ((TextView) VideoScreens.top(hot.getVideoFragment(2)).findViewById(R.id.tv_vote_count)).getText().toString());
		// getPlayInfo confirms the video is still not liked for this user.
		assertFalse(get("api/v1/video/getPlayInfo.json", "wid", hot.getVideoFragment(2).getVideo().wid).contains("\"liked\":true"));
	}

	/** Taps the like count of the page; returns the count shown after the answer. */
	private static String like(VideoDetailFragment page) {
		TextView count = VideoScreens.top(page).findViewById(R.id.tv_vote_count);
		count.performClick();
		AppDriver.pump(1000);
		return count.getText().toString();
	}

	private String get(String path, String... fields) {
		// Requests carry the logged-in user's token, so answers such as liked reflect that user.
		return AppDriver.post(mServer, Session.getInstance().getCurUserInfo().token, path, fields);
	}
}
