/*
 * Tests the comment sheet of the first video in the hot feed against the backend server: paging 31
 * comments, posting and its checks, and who may delete. Other seed users' comments go straight to
 * the publish API with their own tokens. When the server asks for a captcha, the helper reads a
 * ticket from the captcha page and posts again. home() opens the feed for the viewer and keeps the
 * first video's page in mPage, which comment(), openComments() and the checks all read, so each
 * test calls home() first.
 */
package com.jx.android.elephant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.JsonUtil;
import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;
import com.jx.android.elephant.ui.adapter.BaseRecAdapter;
import com.jx.android.elephant.ui.fragments.CommentListFragment;
import com.jx.android.elephant.ui.fragments.HomeHotVideoFragment;
import com.jx.android.elephant.ui.fragments.VideoDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** A video's comments listed and paged; a comment and a reply posted; deleted by its author or the video's owner only. */
@RunWith(RobolectricTestRunner.class)
public class VideoCommentTest {

	private BackendServer mServer;
	/**
	 * Set by home(); the helpers that read it need home() to have run.
	 */
	private VideoDetailFragment mPage;

	@Before
	public void setUp() {
		mServer = AppDriver.startBackend();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void commentsAreListedNewestFirstAndPageOn() {
		Activity main = home("13800000003");
		// 31 comments, one more than the first page holds. So 30 rows show at first, with the
		// newest, "第31条", at position 0.
		for (int i = 1; i <= 31; i++) {
			comment("13800000002", "第" + i + "条", null);
		}
		CommentListFragment comments = openComments();
		RecyclerView list = comments.getView().findViewById(R.id.sol_comment_view);

		assertEquals(main.getString(R.string.comment_title, "31"), text(comments, R.id.tv_comment_title));
		assertEquals(30, count(list));
		assertEquals("第31条", content(list, 0));
		// Scrolling far past the end loads the next page, adding the one comment left. Position 30
		// then holds the oldest, "第1条".
		list.scrollBy(0, 100000);
		AppDriver.pump(1000);
		assertEquals(31, count(list));
		list.scrollToPosition(30);
		AppDriver.pump(200);
		assertEquals("第1条", content(list, 30));
	}

	@Test
	public void aCommentAndAReplyArePostedButNotEmptyTextOrASensitiveWord() {
		Activity main = home("13800000003");
		comment("13800000002", "沙发", null);
		CommentListFragment comments = openComments();
		RecyclerView list = comments.getView().findViewById(R.id.sol_comment_view);

		// Two spaces count as empty text, and the second text holds a word the server refuses.
		// Neither adds a row, so the list still shows only "沙发".
		send(comments, "  ");
		assertEquals(main.getString(R.string.comment_null), ShadowToast.getTextOfLatestToast());
		send(comments, "赌博网站看这里");
		assertEquals("评论含有敏感词，请修改后再发", ShadowToast.getTextOfLatestToast());
		assertEquals(1, count(list));

		send(comments, "好看");
		assertEquals(main.getString(R.string.comment_send_success), ShadowToast.getTextOfLatestToast());
		assertEquals("好看", content(list, 0));
		// With "好看" at position 0, position 1 is the seed comment "沙发". Tapping it makes the next
		// send a reply to its author, 阿火, as the hint shows.
		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		AppDriver.pump(200);
		assertEquals("回复 阿火：", ((TextView) comments.getView().findViewById(R.id.et_comment)).getHint().toString());
		send(comments, "同意");
		assertEquals(main.getString(R.string.comment_send_reply_success), ShadowToast.getTextOfLatestToast());
		assertEquals("回复 阿火：同意", content(list, 0));
		// There are three comments now (沙发, 好看 and the reply), and both the sheet title and the
		// count on the video page show 3.
		assertEquals(main.getString(R.string.comment_title, "3"), text(comments, R.id.tv_comment_title));
		assertEquals("3", ((TextView) VideoScreens.top(mPage).findViewById(R.id.tv_comment_count)).getText().toString());
		String stored = get("api/v1/comment/list.json", "wid", mPage.getVideo().wid);
		// The stored list runs newest first: the reply, which carries atUser uid 10002, then 好看,
		// then 沙发, with a total of 3.
		assertTrue(stored, stored.matches(".*\"total\":3.*\"content\":\"同意\".*\"atUser\":\\{\"uid\":\"10002\".*\"content\":\"好看\".*\"content\":\"沙发\".*"));
	}

	@Test
	public void aCommentIsDeletedByTheVideosOwnerOrItsAuthorOnly() {
		// The first hot video belongs to this viewer, which gives him an owner's right to delete
		// on screen below.
		home("13800000001");
		String wid = mPage.getVideo().wid;
		comment("13800000002", "阿火的评论", null);
		String other = comment("13800000003", "牛牛的评论", null);
		// 13800000002 may not delete 13800000003's comment on a video he does not own. Its author
		// then deletes it himself, leaving only 阿火's comment.
		String byOther = AppDriver.post(mServer, token("13800000002"), "api/v1/comment/delete.json", "cid", other);
		assertTrue(byOther.contains("只能删除自己的评论或自己视频下的评论"));
		assertTrue(AppDriver.post(mServer, token("13800000003"), "api/v1/comment/delete.json", "cid", other).contains("\"success\":true"));

		// the video's owner deletes the other one on screen, with a long press
		CommentListFragment comments = openComments();
		RecyclerView list = comments.getView().findViewById(R.id.sol_comment_view);
		assertEquals("阿火的评论", content(list, 0));
		// A long press opens a confirm dialog. Sure deletes 阿火's comment, which empties the list,
		// shows the empty tip and brings the server total to 0.
		list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
		Dialog sure = ShadowDialog.getLatestDialog();
		assertEquals(comments.getString(R.string.comment_delete), ((TextView) sure.findViewById(R.id.tv_msg)).getText().toString());
		sure.findViewById(R.id.btn_sure).performClick();
		AppDriver.pump(1000);

		assertEquals(0, count(list));
		assertEquals(comments.getString(R.string.no_comment_data), text(comments, R.id.tv_empty_tip));
		assertTrue(get("api/v1/comment/list.json", "wid", wid).contains("\"total\":0"));
	}

	private Activity home(String phone) {
		Activity main = VideoScreens.home(mServer, phone);
		HomeHotVideoFragment hot = VideoScreens.feed(main, R.id.flayout_hot_video);
		mPage = hot.getVideoFragment(0);
		return main;
	}

	/** Taps the comment count of the first video: its comment sheet. */
	private CommentListFragment openComments() {
		VideoScreens.top(mPage).findViewById(R.id.tv_comment_count).performClick();
		AppDriver.pump(1000);
		// The sheet is the first CommentListFragment among the video page's child fragments.
		return VideoScreens.find(mPage.getChildFragmentManager(), CommentListFragment.class, 0);
	}

	private static void send(CommentListFragment comments, String text) {
		((TextView) comments.getView().findViewById(R.id.et_comment)).setText(text);
		comments.getView().findViewById(R.id.tv_comment_send).performClick();
		AppDriver.pump(1000);
	}

	private static String content(RecyclerView list, int pos) {
		return ((TextView) list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.tv_comment_content)).getText().toString();
	}

	/** The comments shown (the list's own footer not counted). */
	private static int count(RecyclerView list) {
		// The adapter's list holds only data items, so a footer row does not add to the size.
		return ((BaseRecAdapter<?>) list.getAdapter()).getList().size();
	}

	private static String text(CommentListFragment comments, int id) {
		return ((TextView) comments.getView().findViewById(id)).getText().toString();
	}

	/** Another viewer's comment on the first video, posted as his own client does; returns its id. */
	private String comment(String phone, String content, String parentId) {
		// A null parentId is sent as an empty field, i.e. a top-level comment.
		String posted = AppDriver.post(mServer, token(phone), "api/v1/comment/publish.json", "wid", mPage.getVideo().wid,
				"content", content, "parentId", parentId == null ? "" : parentId);
		// The ticket is pulled out of the page's data-ticket attribute, and the same fields are
		// posted again with it.
		if (posted.contains("\"tk_check\":true")) { // his client solves the captcha and sends its ticket
			String page = get("captcha.html");
			posted = AppDriver.post(mServer, token(phone), "api/v1/comment/publish.json", "wid", mPage.getVideo().wid,
					"content", content, "parentId", parentId == null ? "" : parentId,
					"ticket", page.replaceFirst("(?s).*data-ticket=\"([^\"]+)\".*", "$1"));
		}
		assertTrue(posted, posted.contains("\"success\":true"));
		// With size 1, the list answer holds only the newest comment, which is the one just
		// posted. The regex keeps the first "id" value in it.
		String list = get("api/v1/comment/list.json", "wid", mPage.getVideo().wid, "size", "1");
		return list.replaceFirst(".*?\"id\":\"([^\"]+)\".*", "$1");
	}

	private String get(String path, String... fields) {
		// No token is sent: these reads are made without a logged-in user.
		return AppDriver.post(mServer, null, path, fields);
	}

	private String token(String phone) {
		// The seed user's token for that phone, taken from the session the backend holds for it.
		return JsonUtil.fromJson(mServer.sessionFor(phone), UserInfo.class).token;
	}
}
