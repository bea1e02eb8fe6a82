/*
 * Checks the home screen once Steps.launchAs has logged in and launched it: the fragment each tab
 * shows, the unread badge and message counts from indicator.json, the dialog behind the shoot tab,
 * an update offer the server is given before launch, and push payloads turned into notifications.
 * Pushes go in through PushManager.deliver and come out of the shadow NotificationManager. A
 * notification tap is played by handing its saved intent to the running MainActivity as a new
 * intent, and the screen it then starts is read.
 */
package com.jx.android.elephant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.utils.PrefsUtil;
import com.igexin.sdk.PushManager;
import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;
import com.jx.android.elephant.ui.dialog.SnapStartDialog;
import com.jx.android.elephant.ui.fragments.MessageFragment;
import com.jx.android.elephant.ui.fragments.MineFragment;
import com.jx.android.elephant.ui.fragments.TabHomeFragment;
import com.jx.android.elephant.ui.fragments.UserBullCoinFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;
import backend.BackendServer;

/** Jobs S2 and S3: the home tabs with the unread badges and the update offer; push messages opening their targets. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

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
	public void eachTabOpensItsPageAndTheUnreadCountIsABadge() {
		MainActivity main = Steps.launchAs(mServer, "13800000001");
		assertTrue(mServer.log().contains("GET /api/v1/app/indicator.json -> 200"));
		assertTrue(AppDriver.visibleTexts(main).contains("推荐"));
		Steps.tab(main, "钻石");
		assertTrue(shown(main, "钻石") instanceof UserBullCoinFragment);
		// The badge is read before the messages tab is opened, with the count of 1 taken from the
		// server's data.
		assertEquals("1", Steps.badge(main, "消息"));
		Steps.tab(main, "消息");
		assertTrue(shown(main, "消息") instanceof MessageFragment);
		assertEquals("1", Steps.text(main, R.id.tv_msg_communition_num));
		Steps.tab(main, "我");
		assertTrue(shown(main, "我") instanceof MineFragment);
		assertTrue(AppDriver.visibleTexts(main).contains("每天一条小视频"));
		Steps.tab(main, "首页");

		// The search page has no tab here, so it is shown through showFragment and its
		// recommendations are read from the server log and screen.
		main.showFragment(MainActivity.POS_SEARCH);
		AppDriver.pump(1000);
		assertTrue(mServer.log().contains("GET /api/v1/search/recom.json -> 200"));
		assertTrue(AppDriver.visibleTexts(main).contains("阿火"));
		// With no newer release on the server, no update offer appears.
		assertNull(Steps.updateOffer());
	}

	@Test
	public void theShootButtonOffersToStartAClip() {
		MainActivity main = Steps.launchAs(mServer, "13800000001");
		android.widget.TabWidget tabs = main.findViewById(android.R.id.tabs);
		tabs.getChildTabViewAt(TabHomeFragment.TAB_SNAP).performClick();
		AppDriver.pump(500);
		assertTrue(ShadowDialog.getLatestDialog() instanceof SnapStartDialog);
	}

	@Test
	public void aNewerVersionOnTheServerIsOfferedAtStart() {
		// The release is registered before launch, so the start-up version check finds it.
		AppDriver.post(mServer, null, "m/release", "versionCode", "106", "description", "更快更稳");
		MainActivity main = Steps.launchAs(mServer, "13800000001");
		AppDriver.waitForLog(mServer, "GET /m/and");
		AppDriver.pump(500);
		AlertDialog offer = Steps.updateOffer();
		assertTrue(offer.isShowing());
		// The description sits in the first child of the first child of the dialog's custom view.
		assertEquals("更快更稳", ((TextView) ((ViewGroup) ((ViewGroup) shadowOf(offer).getView()).getChildAt(0)).getChildAt(0)).getText().toString());
		// Declining closes the offer and leaves the home screen running.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.pump(300);
		assertFalse(offer.isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void aPushMessageIsANotificationThatOpensItsTarget() {
		MainActivity main = Steps.launchAs(mServer, "13800000001");
		// Each pair holds a push type and the simple name of the screen its notification opens;
		// the type is the assertion message, so a failure names it.
		String[][] targets = {{"follow", "AttentionMsgListActivity"}, {"comment", "CommentMsgListActivity"},
				{"vote", "VoteMsgListActivity"}, {"system", "SystemMsgListActivity"}, {"gift", "GiftMsgListActivity"},
				{"invite", "InviteFriendListActivity"}, {"wallet", "UserWalletActivity"}, {"video", "PlayVideoActivity"}};
		for (int i = 0; i < targets.length; i++) {
			// Each push gets its own pushId, so none is dropped as a repeat.
			Notification shown = push(main, "{\"pushId\":\"p" + i + "\",\"type\":\"" + targets[i][0]
					+ "\",\"title\":\"标题" + i + "\",\"desc\":\"内容\",\"wid\":\"w1\"}");
			assertEquals("标题" + i, shown.extras.getString(Notification.EXTRA_TITLE));
			Intent target = open(main, shown);
			assertEquals(targets[i][0], "com.jx.android.elephant.ui." + targets[i][1], target.getComponent().getClassName());
		}
		// The live push is checked by the live-info request its tap sends, not by the screen it
		// starts.
		Notification live = push(main, "{\"pushId\":\"p9\",\"type\":\"live\",\"title\":\"开播了\",\"lsid\":\"ls1\"}");
		open(main, live);
		AppDriver.waitForLog(mServer, "getLiveInfo.json");
		assertTrue(mServer.log().toString().contains("/api/v1/live/session/getLiveInfo.json"));
	}

	@Test
	public void theSamePushDeliveredTwiceShowsOneNotification() {
		MainActivity main = Steps.launchAs(mServer, "13800000001");
		push(main, "{\"pushId\":\"same\",\"type\":\"system\",\"title\":\"一次\"}");
		push(main, "{\"pushId\":\"same\",\"type\":\"system\",\"title\":\"一次\"}");
		// A second delivery with the same pushId adds no notification.
		assertEquals(1, notifications().size());
	}

	/** The push cloud sends the payload (the app takes one push per 3 s: the last one's time is moved back); returns the newest notification. */
	private static Notification push(MainActivity main, String json) {
		// Sets the saved time to 0, so back-to-back pushes are not dropped by the 3 s spacing.
		PrefsUtil.saveCommonLongPrefs("flag_push_interval_time", 0);
		// A copy taken before delivery; the new notification is the first one not in it, and null
		// is returned when none appeared.
		List<Notification> before = new java.util.ArrayList<>(notifications());
		assertTrue(PushManager.getInstance().deliver("task", "msg", json.getBytes(StandardCharsets.UTF_8)));
		AppDriver.pump(500);
		for (Notification n : notifications()) {
			if (!before.contains(n)) {
				return n;
			}
		}
		return null;
	}

	private static List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	/** Taps the notification: its intent reaches the running home screen; returns the screen it asks for. */
	private static Intent open(MainActivity main, Notification notification) {
		// The PendingIntent's saved intent is what a tap would send.
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, intent);
		AppDriver.pump(300);
		return shadowOf(main).getNextStartedActivity();
	}

	private static Fragment shown(MainActivity main, String tab) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof TabHomeFragment) {
				Fragment child = f.getChildFragmentManager().findFragmentByTag(tab);
				// Only the first TabHomeFragment is looked at; a tab fragment that exists but is
				// hidden gives null, which fails the caller's instanceof check.
				return child != null && child.isVisible() ? child : null;
			}
		}
		return null;
	}
}
