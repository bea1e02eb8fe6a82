/*
 * Drives social flows against a seeded local backend: user pages, follow and unfollow, search,
 * messages and their badges, invites, reports and the user's own page. Many tests first post
 * events through the backend API as other users, then launch the app as the seeded first user so
 * the events appear on start. Steps.launchAs logs in and opens the main screen, Steps.tap opens
 * screens by their visible text, and Steps.back returns to main. Results are checked in the UI and
 * again in the backend's answers or log.
 */
package com.jx.android.elephant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;
import com.jx.android.elephant.content.VideoRecord;
import com.jx.android.elephant.live.txy.LiveIncomeActivity;
import com.jx.android.elephant.snap.DraftBoxActivity;
import com.jx.android.elephant.utils.DbUpgradeUtil;
import com.belvilor.android.framework.store.db.DaoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

/** User pages, follow/unfollow, fans and follows, invited friends, messages (gifts, live income, dividends too), search. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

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
	public void followFromARecommendedUsersPageThenUnfollowFromMyList() {
		MainActivity main = Steps.launchAs(mServer, "13800000001");
		// The search tab lists recommended users before any query, so a user page can be opened by
		// name.
		main.showFragment(MainActivity.POS_SEARCH);
		AppDriver.pump(1500);
		Activity page = Steps.tap(main, "阿火");
		assertEquals(UserInfoActivity.class, page.getClass());
		// The fan count rises from 2 to 3 after the follow, and both pages are read from the
		// server.
		assertEquals("粉丝 2", Steps.text(page, R.id.tv_user_fans_count));
		assertEquals("关注", Steps.text(page, R.id.tv_like));

		page.findViewById(R.id.tv_like).performClick();
		AppDriver.waitForLog(mServer, "POST /api/v1/user/follow.json");
		AppDriver.pump(300);
		assertEquals("已关注", Steps.text(page, R.id.tv_like));
		// Reopening the page shows that the follow held on the server and was not only a local
		// label change.
		Steps.back(page, main);
		Activity again = Steps.tap(main, "阿火");
		assertEquals("粉丝 3", Steps.text(again, R.id.tv_user_fans_count));
		assertEquals("已关注", Steps.text(again, R.id.tv_like));
		Steps.back(again, main);

		main.showFragment(MainActivity.POS_USER_HOME);
		Steps.tab(main, "我");
		// The row is found by its text, which includes the count "1" from the single follow.
		Activity follows = Steps.tap(main, "关注 1");
		assertEquals(FollowingFollowerActivity.class, follows.getClass());
		assertTrue(AppDriver.visibleTexts(follows).contains("阿火"));
		Steps.tap(follows, "已关注");
		AppDriver.waitForLog(mServer, "POST /api/v1/user/unfollow.json");
		AppDriver.pump(300);
		// After unfollowing, the button reverts to the follow label.
		assertTrue(AppDriver.visibleTexts(follows).contains("关注"));
		String token = Session.getInstance().getCurUserInfo().token;
		String uid = Session.getInstance().getCurUserInfo().uid;
		// The server's follow list no longer contains the user.
		assertFalse(AppDriver.post(mServer, token, "api/v1/user/follows.json", "showUid", uid).contains("阿火"));
	}

	@Test
	public void searchFindsUsersByNameOrInviteCodeAndSaysWhenNone() {
		MainActivity main = Steps.launchAs(mServer, "13800000001");
		main.showFragment(MainActivity.POS_SEARCH);
		AppDriver.pump(1000);
		List<String> results = search(main, "牛");
		assertTrue(results.contains("牛牛"));
		assertFalse(results.contains("阿火"));
		// A user's roomId is searched as an invite code and finds that user.
		assertTrue(search(main, Steps.user(mServer, "13800000002").roomId).contains("阿火"));
		assertTrue(search(main, "没有这个人").contains("没有找到用户"));
	}

	@Test
	public void othersFollowLikeAndCommentAreMessagesWhoseBadgesClearOnceRead() {
		UserInfo me = Steps.user(mServer, "13800000001");
		String ahuo = Steps.user(mServer, "13800000002").token;
		// The follow, like and comment are posted as another user before launch, so they arrive as
		// messages when the app starts.
		AppDriver.post(mServer, ahuo, "api/v1/user/follow.json", "targetUid", me.uid);
		AppDriver.post(mServer, ahuo, "api/v1/video/vote.json", "wid", "w1", "direct", "1");
		AppDriver.post(mServer, ahuo, "api/v1/comment/publish.json", "wid", "w1", "content", "拍得真好");
		MainActivity main = Steps.launchAs(mServer, "13800000001");
		Steps.tab(main, "消息");
		assertEquals("4", Steps.badge(main, "消息"));
		assertEquals("1", Steps.text(main, R.id.tv_msg_vote_num));
		Activity comments = Steps.tap(main, "评论我的");
		AppDriver.pump(1000);
		assertTrue(AppDriver.visibleTexts(comments).contains("拍得真好"));
		Steps.back(comments, main);
		assertEquals("1", Steps.text(main, R.id.tv_msg_attention_num));
		assertEquals("1", Steps.text(main, R.id.tv_msg_communition_num));

		Activity list = Steps.tap(main, "关注我的");
		assertEquals(AttentionMsgListActivity.class, list.getClass());
		AppDriver.pump(1000);
		assertTrue(AppDriver.visibleTexts(list).contains("阿火 关注了你"));
		// The attention count empties once its list is opened.
		assertEquals("", Steps.text(main, R.id.tv_msg_attention_num));
		Steps.back(list, main);
		assertEquals("2", Steps.badge(main, "消息"));
		String token = Session.getInstance().getCurUserInfo().token;
		// The server's indicator now reports zero unread follows, so the read was sent back to the
		// server.
		assertTrue(AppDriver.post(mServer, token, "api/v1/app/indicator.json").contains("\"follows\":0"));
	}

	@Test
	public void aVideoGiftADividendAndMyLiveIncomeAreMessagesThatOpenTheirTargets() {
		String niu = Steps.user(mServer, "13800000003").token;
		String me = Steps.user(mServer, "13800000001").token;
		AppDriver.post(mServer, niu, "api/v1/fireTicket/giveFireTicket.json", "videoId", "w1", "giftId", "vg2");
		AppDriver.post(mServer, null, "admin/dividend.json", "phone", "13800000001", "amount", "1.5");
		AppDriver.post(mServer, me, "api/v1/live/session/create.json", "posterUrl", mServer.url() + "files/poster.png",
				"name", "晚间直播", "startTime", "0", "chatRoomId", "g-10001");
		AppDriver.post(mServer, niu, "api/v1/live/gift/giveTicket.json", "lsid", "3", "giftId", "g1", "num", "10");
		AppDriver.post(mServer, me, "api/v1/live/session/endLive.json", "lsid", "3");
		MainActivity main = Steps.launchAs(mServer, "13800000001");
		Steps.tab(main, "我");
		assertEquals("4", Steps.text(main, R.id.tv_msg_num)); // these three and the seed's system notice
		main.findViewById(R.id.img_news).performClick();
		Activity centre = AppDriver.follow(main, 1500);

		Activity gifts = Steps.tap(centre, "收到的礼物");
		assertTrue(Steps.waitFor(() -> AppDriver.visibleTexts(gifts).contains("牛牛 给你的视频送了火箭")));
		assertEquals(PlayVideoActivity.class, Steps.tap(gifts, "清晨的湖边").getClass());
		Activity live = Steps.tap(centre, "直播消息");
		String income = "本场直播「晚间直播」收到100火票";
		assertTrue(Steps.waitFor(() -> AppDriver.viewWithText(live, income) != null));
		Spanned red = (Spanned) ((TextView) AppDriver.viewWithText(live, income)).getText();
		// The coloured span starts where the amount starts, at index 12 of the income text.
		assertEquals(income.indexOf("100火票"), red.getSpanStart(red.getSpans(0, red.length(), ForegroundColorSpan.class)[0]));
		Activity bill = Steps.tap(live, income);
		assertEquals(LiveIncomeActivity.class, bill.getClass());
		assertTrue(Steps.waitFor(() -> AppDriver.visibleTexts(bill).contains("牛牛")));
		Activity money = Steps.tap(centre, "分享收益");
		assertTrue(Steps.waitFor(() -> AppDriver.viewWithText(money, "你获得1.5元分红，快去钱包领取") != null));
		Activity wallet = Steps.tap(money, "你获得1.5元分红，快去钱包领取");
		assertTrue(Steps.waitFor(() -> "10.3".equals(Steps.text(wallet, R.id.tv_dividend_no_get))));
		// After each list is opened, the server reports zero unread for all three kinds.
		assertTrue(AppDriver.post(mServer, me, "api/v1/app/indicator.json").contains("\"gifts\":0,\"liveNotices\":0,\"accounts\":0"));
	}

	@Test
	public void aFriendRegisteredWithMyCodeIsListedAndItsBadgeClears() {
		String code = Steps.user(mServer, "13800000001").roomId;
		// The friend registers through the API with the user's roomId as the invitation code,
		// after a register-scene code is requested.
		AppDriver.post(mServer, null, "api/v1/user/getCheckCode.json", "phone", "13900000009", "scene", "register");
		AppDriver.post(mServer, null, "api/v1/user/register.json", "phone", "13900000009", "passwd", "pw",
				"checkCode", mServer.lastSmsCode("13900000009"), "invitationCode", code);
		MainActivity main = Steps.launchAs(mServer, "13800000001");
		Steps.tab(main, "我");
		assertEquals("1", Steps.text(main, R.id.tv_invite_num));

		main.findViewById(R.id.iv_user_invite).performClick();
		Activity list = AppDriver.follow(main, 1500);
		assertEquals(InviteFriendListActivity.class, list.getClass());
		assertTrue(AppDriver.visibleTexts(list).contains("用户0009"));
		assertTrue(AppDriver.visibleTexts(list).contains("已邀请1位好友"));
		Steps.back(list, main);
		// The invite count clears after the list is opened and the user returns.
		assertEquals("", Steps.text(main, R.id.tv_invite_num));
	}

	@Test
	public void anotherUsersPageShowsTheirVideosAndReportsThemOnce() {
		MainActivity main = Steps.launchAs(mServer, "13800000001");
		main.showFragment(MainActivity.POS_SEARCH);
		AppDriver.pump(1500);
		Activity page = Steps.tap(main, "阿火");
		AppDriver.pump(1000);
		List<String> texts = AppDriver.visibleTexts(page);
		assertTrue(texts.toString(), texts.contains("作品 4"));
		assertTrue(mServer.log().toString().contains("GET /api/v1/user/publish/videos.json -> 200"));
		assertTrue(texts.contains("30"));

		// The same report is made twice: the first succeeds and the second is refused as a repeat.
		for (String said : new String[]{"举报成功", "你已经举报过该用户了"}) {
			page.findViewById(R.id.img_settings_report).performClick();
			// List item 1 is the reason that the backend log later records.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			AppDriver.pump(1500);
			assertEquals(said, ShadowToast.getTextOfLatestToast());
		}
		assertTrue(mServer.log().toString().contains("reported by " + Session.getInstance().getCurUserInfo().uid + ": 头像或昵称违规"));
	}

	@Test
	public void myPageShowsMyVideosMyLikesAndTheDraftCard() {
		// What BullApplication.onCreate did before the driver's fresh process dropped the DaoManager.
		DbUpgradeUtil.upgrade();
		MainActivity main = Steps.launchAs(mServer, "13800000001");
		// The draft is saved straight into the local database with the current uid, so the Me page
		// shows a draft card.
		VideoRecord draft = new VideoRecord();
		draft.draftPath = RuntimeEnvironment.getApplication().getFilesDir() + "/draft-1";
		draft.uid = Session.getInstance().getCurUserInfo().uid;
		draft.title = "没发出去的视频";
		DaoManager.getInstance().getDao(VideoRecord.class).save(draft);
		// Liking w2 makes the likes count 1.
		AppDriver.post(mServer, Session.getInstance().getCurUserInfo().token, "api/v1/video/vote.json", "wid", "w2", "direct", "1");
		Steps.tab(main, "我");
		assertTrue(Steps.waitFor(() -> AppDriver.visibleTexts(main).containsAll(java.util.Arrays.asList("作品 4", "喜欢 1", "40", "草稿"))));

		Activity drafts = Steps.tap(main, "草稿");
		assertEquals(DraftBoxActivity.class, drafts.getClass());
	}

	@Test
	public void myEmptyFansListSaysSo() {
		MainActivity main = Steps.launchAs(mServer, "13800000001");
		Steps.tab(main, "我");
		Activity fans = Steps.tap(main, "粉丝 0");
		assertEquals(FollowingFollowerActivity.class, fans.getClass());
		// An empty list shows its empty view with the no-fans text.
		assertEquals("还没有粉丝", Steps.text(fans, R.id.emptyView));
	}

	/** Types the words into the search box and taps 搜索; returns the texts shown then. */
	private List<String> search(MainActivity main, String words) {
		((EditText) main.findViewById(R.id.et_search_keyword)).setText(words);
		main.findViewById(R.id.tv_search_action).performClick();
		AppDriver.pump(1500);
		return AppDriver.visibleTexts(main);
	}
}
