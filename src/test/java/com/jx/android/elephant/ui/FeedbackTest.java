/*
 * Walks the feedback centre, opened from the Me tab's settings, against the local backend as two
 * seed users. One user's existing conversation is read and answered through the app while an admin
 * reply is posted straight to the server, with unread badges and counts checked after each step.
 * The other user, who has no conversations, has empty or oversized text refused by the screen and
 * by the server, cannot touch another user's conversation, and sees a retry after a failed load.
 * The my-points and Q&A fragments are added to the centre and checked as well.
 */
package com.jx.android.elephant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.JsonUtil;
import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;
import com.jx.android.elephant.ui.fragments.FeedbackCommonFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import backend.BackendServer;

/** Feedback from Settings: send, read the conversation with the staff's answers, unread counts, my points, Q&A. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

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
	public void feedbackSentAnsweredAndRead() {
		Activity center = openFeedbackCenter("13800000002");
		ListView list = center.findViewById(R.id.lv_fb_reply_list);
		// This user starts with one conversation that holds one unread reply.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("1", rowText(list, 0, R.id.tv_tip_size));

		center.findViewById(R.id.view_feedback).performClick();
		Activity form = AppDriver.follow(center, 300);
		((EditText) form.findViewById(R.id.et_fb_content)).setText("上传视频总是失败");
		((EditText) form.findViewById(R.id.et_fb_contact)).setText("13800000002");
		form.findViewById(R.id.btn_action).performClick();
		WebPagesTest.until(form::isFinishing);
		assertTrue(mServer.log().contains("POST /send.json -> 200"));
		// the support staff answer at once: the list fetched on return counts it
		assertEquals("{\"success\":true}", AppDriver.post(mServer, null, "admin/feedback/reply.json", "sessId", "fb2", "info", "请更新到最新版本"));
		AppDriver.returnResult(center, form);
		WebPagesTest.until(() -> list.getAdapter().getCount() == 2);
		assertEquals("上传视频总是失败", rowText(list, 1, R.id.tv_title));
		assertEquals("1", rowText(list, 1, R.id.tv_tip_size));
		// Two unread in all: the old conversation's one plus the new answer.
		assertTrue(AppDriver.post(mServer, token(), "fetch_new_count.json").contains("\"count\":2"));

		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity session = AppDriver.follow(center, 300);
		AppDriver.waitForLog(mServer, "GET /user_msg.json -> 200");
		AppDriver.pump(500);
		ListView msgs = session.findViewById(R.id.lv_fb_reply_list);
		assertEquals(2, msgs.getAdapter().getCount());
		assertEquals("请更新到最新版本", rowText(msgs, 1, R.id.tv_left_fb_reply_content));
		// Opening the conversation reads its answer, so the count falls to 1.
		assertTrue(AppDriver.post(mServer, token(), "fetch_new_count.json").contains("\"count\":1"));

		((EditText) session.findViewById(R.id.et_fb_reply_content)).setText("更新后好了");
		session.findViewById(R.id.btn_fb_send).performClick();
		WebPagesTest.until(session::isFinishing);
		assertEquals("谢谢你的反馈", ShadowToast.getTextOfLatestToast());
		// Fetching fb2 with messageId 2 shows that the reply was stored.
		assertTrue(AppDriver.post(mServer, token(), "user_msg.json", "sessId", "fb2", "messageId", "2").contains("更新后好了"));
		AppDriver.returnResult(center, session);
		// rowText returns an empty string for a hidden badge, so this waits for the badge to
		// disappear.
		WebPagesTest.until(() -> rowText(list, 1, R.id.tv_tip_size).isEmpty());
		assertEquals("", rowText(list, 1, R.id.tv_tip_size));
		// leaving the centre after a send asks for the unread count again
		center.finish();
		AppDriver.waitForLog(mServer, "GET /fetch_new_count.json -> 200");
		assertTrue(mServer.log().contains("GET /fetch_new_count.json -> 200"));
	}

	/** Empty or too long text is refused by the screens and by the server; a stranger cannot read or add to a conversation; a failed load offers a retry. */
	@Test
	public void emptyTextAndOthersConversationsRefused() {
		Activity center = openFeedbackCenter("13800000001");
		assertEquals(0, ((ListView) center.findViewById(R.id.lv_fb_reply_list)).getAdapter().getCount());
		center.findViewById(R.id.view_feedback).performClick();
		Activity form = AppDriver.follow(center, 300);
		// Each row holds contact, content and the expected toast; 501 copies of one character make
		// the too-long text, and the first case shows the contact is checked before the content.
		String[][] cases = {{"", "卡", "请填写联系方式"}, {"abc", "卡", "联系方式格式不正确"},
				{"13800000001", new String(new char[501]).replace('\0', '卡'), "内容过长"}, {"13800000001", "", "请填写或选择反馈信息"}};
		for (String[] c : cases) {
			((EditText) form.findViewById(R.id.et_fb_contact)).setText(c[0]);
			((EditText) form.findViewById(R.id.et_fb_content)).setText(c[1]);
			form.findViewById(R.id.btn_action).performClick();
			AppDriver.pump(100);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(form.isFinishing());
		assertFalse(mServer.log().toString().contains("send.json"));

		// The server repeats the checks for requests that bypass the screens; fb1 does not belong
		// to this user, who has no conversations.
		assertEquals("empty or too long text", AppDriver.post(mServer, token(), "send.json", "info", " "));
		assertEquals("no such conversation", AppDriver.post(mServer, token(), "send.json", "info", "x", "sessId", "fb1", "messageId", "1"));
		assertEquals("no such conversation", AppDriver.post(mServer, token(), "user_msg.json", "sessId", "fb1", "messageId", "1"));
		assertEquals("no token", AppDriver.post(mServer, null, "lm.json"));

		// the empty list fails to load: the error view offers a retry, which loads it again
		UserInfo user = Session.getInstance().getCurUserInfo();
		String token = user.token;
		user.token = "expired";
		((FeedbackCenterActivity) center).syncSessionList();
		AppDriver.waitForLog(mServer, "GET /lm.json -> 403");
		AppDriver.pump(300);
		View retry = center.findViewById(R.id.tv_load_status_do);
		assertTrue(retry.isShown());
		user.token = token;
		// Successful loads are counted first, so the wait needs one more than before, and the
		// loading status view must also be gone.
		long loads = mServer.log().stream().filter(l -> l.contains("GET /lm.json -> 200")).count();
		retry.performClick();
		assertTrue(AppDriver.waitUntil(() -> mServer.log().stream().filter(l -> l.contains("GET /lm.json -> 200")).count() > loads
				&& !center.findViewById(R.id.lsv_load_fb_center).isShown()));
	}

	/** My points (the session list fragment) and the Q&A page, in the feedback centre, their only host. */
	@Test
	public void myPointsAndQaPageShow() {
		// The centre is a FragmentActivity, so both fragments can be added to its content view
		// through the support manager, and commitNow attaches them before the waits below.
		FragmentActivity center = (FragmentActivity) openFeedbackCenter("13800000002");
		FeedbackMyPointFragment points = FeedbackMyPointFragment.getInstance(7);
		FeedbackCommonFragment qa = FeedbackCommonFragment.getInstance(7);
		center.getSupportFragmentManager().beginTransaction().add(android.R.id.content, points).add(android.R.id.content, qa).commitNow();
		AppDriver.waitForLog(mServer, "GET /lm.json -> 200");
		AppDriver.pump(500);
		ListView list = points.getView().findViewById(R.id.lv_fb_reply_list);
		assertEquals("直播时画面卡顿", rowText(list, 0, R.id.tv_title));

		// Tapping the first points row asks for the conversation screen.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(FeedbackSessionActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());

		// The Q&A web view's last URL shows which page it asked the server for, and its content is
		// then checked through WebPagesTest.load.
		String url = shadowOf((android.webkit.WebView) qa.getView().findViewById(R.id.common_webview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(mServer.url() + "shenjianji/h5/qa?"));
		assertTrue(WebPagesTest.load(center).contains("<h3>如何提现？</h3>"));
	}

	private String token() {
		return Session.getInstance().getCurUserInfo().token;
	}

	/**
	 * Builds a fresh row from the adapter instead of reading a laid-out child, so any position can
	 * be read; a view that is not VISIBLE reads as empty.
	 */
	private static String rowText(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		TextView tv = row.findViewById(id);
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "";
	}

	/** Logged in as the seed user: Me tab, settings, 意见反馈. */
	private Activity openFeedbackCenter(String phone) {
		// Logs in before launch, so the app starts as this user.
		Session.getInstance().login(JsonUtil.fromJson(mServer.sessionFor(phone), UserInfo.class));
		Activity main = AppDriver.launch(6000);
		assertEquals(MainActivity.class, main.getClass());
		View me = AppDriver.viewWithText(main, main.getString(R.string.tab_user));
		// Climbs to the TabWidget's child, the view whose click selects the tab.
		while (!(me.getParent() instanceof TabWidget)) {
			me = (View) me.getParent();
		}
		me.performClick();
		AppDriver.pump(1500);
		main.findViewById(R.id.img_settings_report).performClick();
		Activity settings = AppDriver.follow(main, 500);
		settings.findViewById(R.id.tv_user_feedback).performClick();
		Activity center = AppDriver.follow(settings, 300);
		assertEquals(FeedbackCenterActivity.class, center.getClass());
		// The centre's list request is awaited and its response handled before the centre is
		// returned.
		AppDriver.waitForLog(mServer, "GET /lm.json");
		AppDriver.pump(500);
		return center;
	}
}
