/*
 * Exercises the home feeds and the screens they lead to against the backend server. A listener
 * registered in setUp records the title of each video whose hot-play event fires, so tests can
 * tell which videos started and in what order. The hot-feed test checks that playback waits for
 * the mobile-data confirm, that the next video is fetched ahead, and that paging loads only one
 * more hot.json page. Other tests check the following feed, the live flag and profile icon leading
 * into a live room, and the ad strip and live banner opening web pages.
 */
package com.jx.android.elephant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.JsonUtil;
import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;
import com.jx.android.elephant.components.EventHandler;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.model.CoinVideo;
import com.jx.android.elephant.ui.fragments.HomeHotVideoFragment;
import com.jx.android.elephant.ui.fragments.HomeVideoFragment;
import com.jx.android.elephant.ui.fragments.VideoDetailFragment;
import com.jx.android.elephant.ui.widget.OrientedViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The hot feed paged and played (mobile data asks first), the following feed, a live publisher's room from his video and his profile, the video ad strip and the live channel's banner. */
@RunWith(RobolectricTestRunner.class)
public class VideoFeedTest {

	private BackendServer mServer;
	/**
	 * Titles in the order their play events arrived, kept per test instance.
	 */
	private final List<String> mPlayed = new ArrayList<>();
	/**
	 * Only hot-play events are kept; the event's object is the CoinVideo that started.
	 */
	private final EventHandler.OnEventChangeListener mPlays = event -> {
		if (event.getWhat() == EventHandler.INSTANCE.getEVENT_START_PLAY_HOT()) {
			mPlayed.add(((CoinVideo) event.getObj()).title);
		}
	};

	@Before
	public void setUp() {
		mServer = AppDriver.startBackend();
		EventHandler.INSTANCE.regist(mPlays);
	}

	@After
	public void tearDown() {
		// EventHandler is a single shared INSTANCE. Removing the listener keeps it from recording
		// events of later tests into this instance's list.
		EventHandler.INSTANCE.unRegist(mPlays);
		mServer.stop();
	}

	@Test
	public void hotFeedPlaysEachVideoAfterTheMobileDataConfirmAndPagesOn() {
		Activity main = VideoScreens.homeOnMobile(mServer, "13800000001");
		HomeHotVideoFragment hot = VideoScreens.feed(main, R.id.flayout_hot_video);
		OrientedViewPager pager = hot.getView().findViewById(R.id.vertical_view_pager);
		// The first hot.json page gives 10 videos, and the feed opens on "猫咪午睡".
		assertEquals(10, pager.getAdapter().getCount());
		assertEquals("猫咪午睡", hot.getCurVideo().title);

		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.mobile_net_tip), ((TextView) ask.findViewById(R.id.tv_msg)).getText().toString());
		// Nothing plays while the mobile-data dialog is open. Confirming it starts only the
		// current video.
		assertTrue(mPlayed.isEmpty());
		ask.findViewById(R.id.btn_sure).performClick();
		AppDriver.pump(500);
		assertEquals("[猫咪午睡]", mPlayed.toString());
		// once one plays, the next one's file is fetched ahead from its signed play address
		AppDriver.waitForLog(mServer, "GET /api/v1/play/" + hot.getVideoFragment(1).getVideo().wid + " -> 200");

		// Nine swipes reach the tenth video, and each one plays. Nearing the end of the first page
		// fetches hot.json again, which grows the adapter from 10 to 12.
		for (int i = 1; i < 10; i++) {
			VideoScreens.swipeUp(pager);
		}
		assertEquals(12, pager.getAdapter().getCount());
		// Splitting the joined log on "video/hot.json" yields one more part than there are hits.
		// For example, 3 parts minus 1 gives 2 requests.
		assertEquals(2, String.join("\n", mServer.log()).split("video/hot.json").length - 1);
		assertEquals("[猫咪午睡, 火锅里的秘密, 城市夜景, 海边日落, 街头篮球, 山顶云海, 清晨的湖边, 小牛学走路, 雨后彩虹, 自制奶茶]",
				mPlayed.toString());
		// Two more swipes reach the twelfth video, "包饺子", and the request count stays at 2, so no
		// third page is asked for.
		VideoScreens.swipeUp(pager);
		VideoScreens.swipeUp(pager);
		assertEquals("包饺子", hot.getCurVideo().title);
		assertEquals(2, String.join("\n", mServer.log()).split("video/hot.json").length - 1);
	}

	@Test
	public void followingFeedListsTheFollowedUsersVideosOrItsEmptyState() {
		// 牛牛 follows 阿火 (seed): 阿火's videos, newest first
		HomeHotVideoFragment like = following(VideoScreens.home(mServer, "13800000003"));
		OrientedViewPager pager = like.getView().findViewById(R.id.vertical_view_pager);
		// 阿火 has 4 videos, newest "山顶云海" first, each marked as followed by the viewer.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals("山顶云海", like.getCurVideo().title);
		assertEquals("阿火", like.getCurVideo().publisher.nickName);
		assertTrue(like.getCurVideo().publisher.isFocus);
	}

	@Test
	public void followingFeedShowsItsEmptyStateWhenNobodyIsFollowed() {
		Activity main = VideoScreens.home(mServer, "13800000001");
		TextView tip = following(main).getView().findViewById(R.id.tv_error_tip);
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals(main.getString(R.string.has_no_data), tip.getText().toString());
	}

	@Test
	public void aLivePublishersVideoLeadsIntoHisRoom() {
		String anchor = JsonUtil.fromJson(mServer.sessionFor("13800000002"), UserInfo.class).token;
		// 13800000002 opens a live session before the viewer launches, so the second hot video,
		// whose publisher he is, shows the live flag and the first does not.
		assertTrue(AppDriver.post(mServer, anchor, "api/v1/live/session/create.json", "posterUrl", mServer.url() + "files/1-avatar-10002.png",
				"name", "火锅直播", "startTime", "0", "chatRoomId", "g-10002").contains("\"success\":true"));
		Activity main = VideoScreens.home(mServer, "13800000003");
		HomeHotVideoFragment hot = VideoScreens.feed(main, R.id.flayout_hot_video);
		assertEquals(View.GONE, VideoScreens.top(hot.getVideoFragment(0)).findViewById(R.id.iv_living_flag).getVisibility());
		View live = VideoScreens.top(hot.getVideoFragment(1)).findViewById(R.id.iv_living_flag);
		assertEquals(View.VISIBLE, live.getVisibility());

		live.performClick();
		AppDriver.waitForLog(mServer, "live/session/getLiveInfo.json");
		AppDriver.pump(1000);
		// The room intent is checked only after getLiveInfo is logged and a pump has let its
		// answer be handled.
		Intent room = shadowOf(main).getNextStartedActivity();
		assertEquals(AvLiveActivity.class.getName(), room.getComponent().getClassName());

		// and from his profile, opened by his avatar on the video: its live icon
		VideoScreens.swipeUp(hot.getView().findViewById(R.id.vertical_view_pager));
		VideoScreens.top(hot.getVideoFragment(1)).findViewById(R.id.cir_user_pic).performClick();
		View tabs = main.findViewById(R.id.v_view_pager);
		// 40 frames of 25 ms, about one second, in which computeScroll moves the tab pager on to
		// the profile page.
		for (int i = 0; i < 40; i++) { // the frames of the tab pager's scroll to the profile
			AppDriver.pump(25);
			tabs.computeScroll();
		}
		AppDriver.waitForLog(mServer, "user/info.json");
		View icon = main.findViewById(R.id.img_user_list_status);
		// The live icon shows only once the profile's user data is in, so the check polls with
		// waitUntil rather than reading it once.
		assertTrue(AppDriver.waitUntil(() -> icon.getVisibility() == View.VISIBLE));
		icon.performClick();
		assertTrue(AppDriver.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
		assertEquals(AvLiveActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Taps the following tab (关注) of the home page: its feed once loaded. */
	private HomeHotVideoFragment following(Activity main) {
		// The following tab is in the first HomeVideoFragment of the activity. Its feed is read
		// from the like frame after subscribe.json is logged.
		VideoScreens.find(((FragmentActivity) main).getSupportFragmentManager(), HomeVideoFragment.class, 0)
				.getView().findViewById(R.id.tv_attention_tab).performClick();
		AppDriver.waitForLog(mServer, "video/subscribe.json");
		AppDriver.pump(1000);
		return VideoScreens.feed(main, R.id.flayout_like_video);
	}

	@Test
	public void theVideoAdStripAndTheLiveChannelsBannerOpenTheirPages() {
		Activity main = VideoScreens.home(mServer, "13800000001");
		HomeHotVideoFragment hot = VideoScreens.feed(main, R.id.flayout_hot_video);
		// The first video has no ad strip; "海边日落" does.
		assertEquals(View.GONE, VideoScreens.top(hot.getVideoFragment(0)).findViewById(R.id.llayout_ad_tip).getVisibility());

		VideoDetailFragment page = VideoScreens.swipeTo(hot, "海边日落");
		View strip = VideoScreens.top(page).findViewById(R.id.llayout_ad_tip);
		assertEquals(View.VISIBLE, strip.getVisibility());
		strip.performClick();

		Intent intent = shadowOf(main).getNextStartedActivity();
		Message message = (Message) intent.getSerializableExtra("extra_message");
		// The ad page URL is the video's adIntro with the query adid=vad-1 appended.
		assertEquals(page.getVideo().ad.adIntro + "?adid=vad-1", message.url);
		Activity web = AppDriver.start(intent);
		// The web screen started from the same intent loads a URL that begins with the message's
		// URL.
		assertTrue(shadowOf(web.<WebView>findViewById(R.id.common_webview)).getLastLoadedUrl().startsWith(message.url));

		// the banner heading the live channel (the op of its list) opens its page
		main.findViewById(R.id.tv_live_tab).performClick();
		assertTrue(AppDriver.waitUntil(() -> main.findViewById(R.id.img_banner) != null && main.findViewById(R.id.img_banner).isShown()));
		View banner = main.findViewById(R.id.img_banner);
		// Climbs from the banner image to its nearest ancestor with a click listener, the view
		// that actually takes the tap.
		while (!banner.hasOnClickListeners()) {
			banner = (View) banner.getParent();
		}
		banner.performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		Message op = (Message) opened.getSerializableExtra("extra_message");
		assertEquals("新人开播季", op.title);
		// The op page is served by the backend at op/op1.html with a query string, and the web
		// screen loads it.
		assertTrue(op.url, op.url.startsWith(mServer.url() + "op/op1.html?"));
		Activity opPage = AppDriver.start(opened);
		assertTrue(shadowOf(opPage.<WebView>findViewById(R.id.common_webview)).getLastLoadedUrl().startsWith(op.url));
	}
}
