/*
 * Drives the live room end to end on Robolectric against a local backend started fresh for each
 * test. It covers the anchor muting a viewer and lifting the mute from a paged muted list, the two
 * rank pages and their script bridge, custom and system group messages changing the room, and the
 * global tip of a gift in another room. Each test first logs a user in through the shared Session,
 * then works through views, the backend's HTTP API and the group-message helpers. Waits go through
 * waitFor, so a state that is never reached fails with one message.
 */
package com.jx.android.elephant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabWidget;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.JsonUtil;
import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.live.txy.ForbidListActivity;
import com.jx.android.elephant.ui.adapter.HFRecAdapter;
import com.jx.android.elephant.ui.card.AbstractCard;
import com.jx.android.elephant.ui.fragments.TabHomeFragment;
import com.tencent.TIMServerApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import backend.BackendServer;

/** Muting and the muted list, the rank pages, room events received, the global tip's jump. */
@RunWith(RobolectricTestRunner.class)
public class LiveEventsTest {

	/**
	 * Started before and stopped after each test, so every test begins from the seeded backend
	 * state.
	 */
	private BackendServer mServer;
	/**
	 * The screen the app's launch leads to after login; set only by login, so every test must call
	 * login before touching it.
	 */
	private Activity mMain;

	@Before
	public void setUp() throws ReflectiveOperationException {
		// Each test gets its own backend; tearDown stops it again.
		mServer = AppDriver.startBackend();
	}

	@After
	public void tearDown() {
		// Without the stop, the next test's backend would start beside one still running.
		mServer.stop();
	}

	@Test
	public void anchorMutesAMemberAndLiftsItFromTheMutedList() {
		// the user has let the app use the camera and the microphone
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		// The first seeded account acts as the anchor here, so the room it opens is the one the
		// muted member is checked against.
		login("13800000001");
		((TabWidget) mMain.findViewById(android.R.id.tabs)).getChildTabViewAt(TabHomeFragment.TAB_SNAP).performClick();
		// Lets the tab switch settle and its dialog appear before the dialog is looked up.
		AppDriver.pump(300);
		// Assumes the latest dialog is the snap choice the tab just opened; another dialog shown
		// in between would make this lookup miss.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_snap_live).performClick();
		Activity preview = AppDriver.follow(mMain, 2000);
		preview.findViewById(R.id.tv_start_live).performClick();
		// Runs the services the start button queued; the app opens the room on the backend only
		// after they run, which the log wait confirms.
		AppDriver.runStartedServices();
		// Opening the broadcast creates room 3, the lsid every later call in this test names.
		AppDriver.waitForLog(mServer, "live 3 opened");
		// Only after the backend reports the room does the app move on from the preview to the
		// room activity.
		Activity room = AppDriver.follow(preview, 3000);
		// The chat group id lets the test add a member to the group as if he had joined.
		String group = ((AvLiveActivity) room).getLive().chatroomId;
		// Enters the third seeded account into room 3 on the backend, so he is counted in the
		// audience the anchor opens next.
		AppDriver.post(mServer, token("13800000003"), "api/v1/live/session/getLiveInfo.json", "lsid", "3", "isEnterLive", "true");
		// Adds the same member to the chat group so messages to the room reach him as well.
		TIMServerApi.addGroupMember(group, "10003");

		// the anchor opens 牛牛's card from the audience and mutes him
		room.findViewById(R.id.tv_online_count).performClick();
		// The audience loads from the backend, so the name appears only after a round trip.
		waitFor(() -> AppDriver.viewWithText(room, "牛牛") != null);
		// The name's TextView sits inside a card; tapCard climbs up to the card so its own click
		// handler runs.
		tapCard(AppDriver.viewWithText(room, "牛牛"));
		// The mute button appears only once the member's card panel has loaded.
		waitFor(() -> room.findViewById(R.id.tv_forbid_speaking).isShown());
		room.findViewById(R.id.tv_forbid_speaking).performClick();
		// The toast confirms the backend accepted the mute; the room line that follows comes
		// through the group message.
		waitFor(() -> "禁言成功".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> AppDriver.visibleTexts(room).toString().contains("牛牛被主播禁言"));
		// The backend refuses the muted member's chat with its own message, independent of the
		// app's UI.
		assertTrue(AppDriver.post(mServer, token("13800000003"), "api/v1/live/session/recordChat.json", "lsid", "3", "content", "hi").contains("您已被禁言"));

		// the muted list shows him; lifting it removes his row, and he may chat again
		room.onBackPressed();
		room.findViewById(R.id.tv_online_count).performClick();
		// The muted-list entry is part of the audience panel and only becomes visible once the
		// panel is shown.
		waitFor(() -> room.findViewById(R.id.tv_no_speaking_list).isShown());
		room.findViewById(R.id.tv_no_speaking_list).performClick();
		Activity list = AppDriver.follow(room, 1500);
		assertTrue(list instanceof ForbidListActivity);
		waitFor(() -> AppDriver.viewWithText(list, "牛牛") != null);
		// The list holds one row here, so this lookup reaches that row's action button.
		list.findViewById(R.id.tv_forbid_action).performClick();
		waitFor(() -> AppDriver.viewWithText(list, "牛牛") == null);
		// Compares to the app's own string resource, so this holds in any locale the resources
		// provide.
		assertEquals(list.getString(R.string.s_unban_success), ShadowToast.getTextOfLatestToast());
		// After the lift the same chat request succeeds.
		assertTrue(AppDriver.post(mServer, token("13800000003"), "api/v1/live/session/recordChat.json", "lsid", "3", "content", "hi").contains("\"success\":true"));

		// a list longer than a page: scrolling to its end appends the next page, no row twice
		String anchor = token("13800000001");
		// 21 new fans, one more than a page: the first load shows 20 rows and only a second page
		// can bring the last one.
		for (int i = 0; i < 21; i++) {
			// Each fan is created through a third-party login with a distinct id, which yields a
			// fresh uid to mute.
			UserInfo fan = JsonUtil.fromJson(AppDriver.post(mServer, null, "v4/user/login.json", "source", "03", "thirdPartyId", "fan" + i, "nickName", "粉丝" + i), UserInfo.class);
			// Mutes through the API with the anchor's token, so the list grows without any UI
			// steps.
			AppDriver.post(mServer, anchor, "api/v1/live/group/silent.json", "lsid", "3", "fanUid", fan.uid);
		}
		RecyclerView rows = list.findViewById(R.id.v_list);
		HFRecAdapter adapter = (HFRecAdapter) rows.getAdapter();
		((ForbidListActivity) list).onRefresh();
		waitFor(() -> adapter.getCount() == 20);
		// A scroll far past the end triggers the adapter's load of the next page.
		rows.scrollBy(0, 100000);
		waitFor(() -> adapter.getCount() > 20);
		// Gives any duplicate load time to land; if a page were appended twice the count would
		// pass 21 and the next check would fail.
		AppDriver.pump(500);
		assertEquals(21, adapter.getCount());
	}

	/**
	 * Two givers give to room 1: tickets of 10 and 2 of gift g1, flames of 3 and 1. The pages must
	 * list the larger giver first in each.
	 */
	@Test
	public void rankPagesListTheRoomsGiversMostFirst() throws ReflectiveOperationException {
		login("13800000001");
		Activity room = enterRoom("阿火的直播间");
		// 10 of g1 shows as 100 tickets on the page and 2 as 20, so the page counts ten tickets
		// per g1 given.
		AppDriver.post(mServer, token("13800000003"), "api/v1/live/gift/giveTicket.json", "lsid", "1", "giftId", "g1", "num", "10");
		AppDriver.post(mServer, token("13800000001"), "api/v1/live/gift/giveTicket.json", "lsid", "1", "giftId", "g1", "num", "2");
		AppDriver.post(mServer, token("13800000001"), "api/v1/live/gift/giveFire.json", "lsid", "1", "num", "3");
		AppDriver.post(mServer, token("13800000003"), "api/v1/live/gift/giveFire.json", "lsid", "1", "num", "1");

		// Tapping the ticket count opens the ticket rank page in a web view inside the room.
		room.findViewById(R.id.tv_fire_ticket_count).performClick();
		String tickets = page(room, "huopiaoRank.html?lsid=1");
		// The regex demands the larger giver's row before the smaller's in the page source; the
		// page text is the assertion message on failure.
		assertTrue(tickets, Pattern.compile("牛牛 <span>100火票.*小象 <span>20火票").matcher(tickets).find());
		room.findViewById(R.id.top_fire_list).performClick();
		String flames = page(room, "fireRank.html?lsid=1");
		// Flames run the other way: 3 beats 1, so the order of the two names flips from the ticket
		// page.
		assertTrue(flames, Pattern.compile("小象 <span>3火苗.*牛牛 <span>1火苗").matcher(flames).find());
		// a row calls the page's bridge: the giver's card opens in the room
		WebView view = webViewLoading(room.getWindow().getDecorView(), "fireRank.html");
		// The object the app registered on the web view under that name, reached through
		// Robolectric's shadow rather than a script engine.
		Object bridge = shadowOf(view).getJavascriptInterface("waqubridge");
		java.lang.reflect.Method open = bridge.getClass().getMethod("openAnchorView", String.class);
		open.setAccessible(true); // the script reaches a private class's bridge too
		// Calling it with the member's uid should open his card in the room, shown by his name
		// beside the card's home-page label.
		open.invoke(bridge, "10003");
		waitFor(() -> AppDriver.visibleTexts(room).containsAll(java.util.Arrays.asList("牛牛", "主页")));
		// Room 2 had no gifts here, so its rank page shows the empty-state text.
		assertTrue(WebPagesTest.fetch(mServer.url() + "static/firebull/live/rank/fireRank.html?lsid=2").contains("暂无贡献"));
	}

	/**
	 * Sends custom messages and system notifications into room 1's chat group and checks what the
	 * room shows after each, including a mute and its lift by room 1's anchor.
	 */
	@Test
	public void roomEventsChangeWhatTheRoomShows() {
		login("13800000001");
		Activity room = enterRoom("阿火的直播间");
		String group = ((AvLiveActivity) room).getLive().chatroomId;
		// enter with the counts and the faces on top, a notice, a follow, a gift with the room's totals
		TIMServerApi.addGroupMember(group, "10003");
		// An enter message carries the online count and the faces shown at the top; two faces make
		// the second face slot visible.
		server(group, "{\"type\":\"enter\",\"data\":\"牛牛来了\",\"onlineCount\":2,\"fromUser\":{\"uid\":\"10003\",\"nickName\":\"牛牛\"},"
				+ "\"headUserFaces\":{\"userFaces\":[{\"uid\":\"10003\",\"nickName\":\"牛牛\"},{\"uid\":\"10001\",\"nickName\":\"小象\"}]}}");
		// The online count is checked through the app's format string filled with 2.
		waitFor(() -> AppDriver.visibleTexts(room).containsAll(java.util.Arrays.asList("牛牛来了", room.getString(R.string.live_online_count, "2"))));
		server(group, "{\"type\":\"notice\",\"data\":\"文明观看\"}");
		// A like message with a fan count; the room shows it as the fan line checked below.
		server(group, "{\"type\":\"like\",\"fansCount\":3}");
		// A real gift of g2 to room 1, so the room's gift totals and the red packet come from the
		// backend rather than a hand-built message.
		AppDriver.post(mServer, token("13800000003"), "api/v1/live/gift/giveTicket.json", "lsid", "1", "giftId", "g2", "num", "1");
		waitFor(() -> AppDriver.visibleTexts(room).containsAll(java.util.Arrays.asList("文明观看", "粉丝 3", "100")));
		// The second face slot is shown because the enter message listed two faces.
		assertTrue(room.findViewById(R.id.img_second_user).isShown());
		// a custom message with nothing in it is passed over; a chat line without the sender's details is listed
		server(group, "{}");
		// A plain text message with no custom data about the sender; the room lists it with an
		// empty name before the colon.
		TIMServerApi.sendGroupMsg(group, "10003", TIMServerApi.textElem("大家好"));
		waitFor(() -> AppDriver.visibleTexts(room).contains(":大家好"));
		// the gift's red packet: grabbed, the asset notice brings the new balance
		waitFor(() -> room.findViewById(R.id.img_live_redpacket).isShown());
		room.findViewById(R.id.img_live_redpacket).performClick();
		// The grab is checked through the session's user info, which the room updates from the
		// asset notice.
		waitFor(() -> Session.getInstance().getCurUserInfo().ticketCount == 130);
		// A quit with one face leaves only the first slot, so the second slot hides.
		server(group, "{\"type\":\"quit\",\"onlineCount\":1,\"headUserFaces\":{\"userFaces\":[{\"uid\":\"10001\",\"nickName\":\"小象\"}]}}");
		waitFor(() -> !room.findViewById(R.id.img_second_user).isShown());

		// muted: the member's own chat is refused with the reason, until the mute is lifted
		String anchor = token("13800000002");
		AppDriver.post(mServer, anchor, "api/v1/live/group/silent.json", "lsid", "1", "fanUid", "10001");
		waitFor(() -> AppDriver.visibleTexts(room).contains("小象被主播禁言"));
		room.findViewById(R.id.img_chat_enter).performClick();
		// The chat button is refused locally by the room once it has seen the mute message, so the
		// toast appears at once.
		assertEquals("你已被主播禁言", ShadowToast.getTextOfLatestToast());
		AppDriver.post(mServer, anchor, "api/v1/live/group/unsilent.json", "lsid", "1", "fanUid", "10001");
		waitFor(() -> AppDriver.visibleTexts(room).contains("小象被解除禁言"));
		// Clears the toast record so a null below proves no toast came from the second tap.
		ShadowToast.reset();
		room.findViewById(R.id.img_chat_enter).performClick();
		assertNull(ShadowToast.getTextOfLatestToast());

		// the guard's cards: a white card shows; a red card closes the room with its cause
		system(group, "{\"type\":\"c_white_card\",\"data\":\"请注意直播内容\"}");
		waitFor(() -> room.findViewById(R.id.btn_warring_card).isShown());
		system(group, "{\"type\":\"c_red_card\",\"data\":\"直播间已被封停\"}");
		waitFor(() -> "直播间已被封停".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Shows a gift in room 2 reaching room 1 as a scrolling tip whose button moves the viewer into
	 * room 2.
	 */
	@Test
	public void globalTipOfABigGiftInAnotherRoomLeadsThere() {
		login("13800000001");
		Activity room = enterRoom("阿火的直播间");
		// frames do not move the clock by themselves: the tip's scroll animation runs as the test lets time pass
		ShadowChoreographer.setPaused(true);
		AppDriver.post(mServer, token("13800000003"), "api/v1/live/gift/giveTicket.json", "lsid", "2", "giftId", "g3", "num", "1");
		// The button lookup can be null until the tip's layout is inflated, so it is checked
		// before the other view's visibility.
		waitFor(() -> room.findViewById(R.id.tv_go_live) != null && room.findViewById(R.id.img_into_other_live).isShown());
		assertTrue(AppDriver.visibleTexts(room).toString().contains("阿宝"));
		room.findViewById(R.id.tv_go_live).performClick();
		// Leaving for another room asks first; tapping the confirm button inside that dialog
		// finishes this room.
		AppDriver.viewInDialog(room.getString(R.string.live_exit_room), room.getString(R.string.app_sure)).performClick();
		Activity next = AppDriver.follow(room, 3000);
		assertTrue(room.isFinishing());
		assertEquals("2", ((AvLiveActivity) next).getLive().lsid);
	}

	/**
	 * Logs the seeded user in before launch so the app starts signed in, then keeps the activity
	 * that follows the launched one as the main screen.
	 */
	private void login(String phone) {
		Session.getInstance().login(JsonUtil.fromJson(mServer.sessionFor(phone), UserInfo.class));
		mMain = AppDriver.follow(AppDriver.launch(6000), 2500);
	}

	private String token(String phone) {
		// Parses the same session JSON as login but keeps only the token for direct API calls.
		return JsonUtil.fromJson(mServer.sessionFor(phone), UserInfo.class).token;
	}

	/**
	 * Sends a custom-element group message as the admin sender, as the backend sends room events.
	 */
	private static void server(String group, String json) {
		TIMServerApi.sendGroupMsg(group, "admin", TIMServerApi.customElem(json.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Sends the bytes as a group system notification, the path the guard cards take.
	 */
	private static void system(String group, String json) {
		TIMServerApi.sendGroupSystemNotification(group, json.getBytes(StandardCharsets.UTF_8));
	}

	/** The rank page the room's web view loaded (its address ends with the query), as its engine gets it. */
	private static String page(Activity room, String query) {
		// A one-element array lets the lambda below store the found view, since a lambda can only
		// capture effectively final locals.
		WebView[] view = new WebView[1];
		waitFor(() -> (view[0] = webViewLoading(room.getWindow().getDecorView(), query)) != null);
		// Fetches the loaded address over HTTP, since the shadow web view does not render the
		// page.
		return WebPagesTest.fetch(shadowOf(view[0]).getLastLoadedUrl());
	}

	/**
	 * Walks the tree depth first and returns the first shown WebView whose last loaded address
	 * contains the query; null if none does yet, so callers can poll it.
	 */
	private static WebView webViewLoading(View view, String query) {
		if (view instanceof WebView) {
			String url = shadowOf((WebView) view).getLastLoadedUrl();
			// A web view with no load yet has a null address and never matches.
			return view.isShown() && url != null && url.contains(query) ? (WebView) view : null;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				WebView found = webViewLoading(((android.view.ViewGroup) view).getChildAt(i), query);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** From the home's live channel into the room, as a user opens it. */
	private Activity enterRoom(String name) {
		// Delegates to the shared entry path in LiveWatchTest and then waits for the anchor's
		// name, which shows the room has loaded its details.
		Activity room = LiveWatchTest.enterRoom(mMain, name);
		assertTrue(room instanceof AvLiveActivity);
		waitFor(() -> AppDriver.visibleTexts(room).contains("阿火"));
		return room;
	}

	/**
	 * The view must sit inside an AbstractCard; the climb goes up through parents until it reaches
	 * one.
	 */
	private static void tapCard(View view) {
		while (!(view instanceof AbstractCard)) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static void waitFor(BooleanSupplier condition) {
		// Fails the test with one fixed message when the driver's wait gives up.
		assertTrue("condition not reached", AppDriver.waitUntil(condition));
	}
}
