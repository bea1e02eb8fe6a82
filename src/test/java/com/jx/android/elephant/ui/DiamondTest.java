/*
 * Opens the diamond tab of the main screen for the seed user and checks, against the local
 * backend, that collecting a diamond and signing in each pay out once. setUp logs in from the
 * server's session JSON, launches the app and selects the tab. Each test acts on the screen, then
 * asks the server directly to confirm the balance and that a repeated request is refused.
 */
package com.jx.android.elephant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.JsonUtil;
import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** On the 钻石 tab: mined diamonds collected once, and the daily sign-in once a day. */
@RunWith(RobolectricTestRunner.class)
public class DiamondTest {

	private BackendServer mServer;
	private Activity mMain;

	@Before
	public void setUp() {
		mServer = AppDriver.startBackend();
		Session.getInstance().login(JsonUtil.fromJson(mServer.sessionFor("13800000001"), UserInfo.class));
		mMain = AppDriver.launch(8000);
		assertEquals(MainActivity.class, mMain.getClass());
		View tab = AppDriver.viewWithText(mMain, mMain.getString(R.string.tab_xl));
		// Climbs from the label to the TabWidget's direct child, the view whose click switches the
		// tab.
		while (!(tab.getParent() instanceof TabWidget)) {
			tab = (View) tab.getParent();
		}
		tab.performClick();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void readyDiamondsAreCollectedIntoTheDiamondsOnlyOnce() {
		assertTrue(AppDriver.waitUntil(() -> AppDriver.visibleTexts(mMain).contains("0.25")));
		ViewGroup field = mMain.findViewById(R.id.rl_content);
		String first = null;
		int shown = 0;
		// The children are copied before any click, so the loop walks the set present at this
		// moment even if collecting changes the field.
		java.util.List<View> views = new java.util.ArrayList<>();
		for (int i = 0; i < field.getChildCount(); i++) {
			views.add(field.getChildAt(i));
		}
		for (View d : views) {
			// Only diamonds whose text view carries a tag are counted; that tag is what is later
			// posted as txid, and the first one is kept for the repeat below.
			if (d.findViewById(R.id.tv_diamond_text) != null && d.findViewById(R.id.tv_diamond_text).getTag() != null) {
				first = first == null ? (String) d.findViewById(R.id.tv_diamond_text).getTag() : first;
				d.performClick();
				shown++;
				AppDriver.pump(700);
			}
		}
		assertEquals(3, shown);
		// seed 12.5, then 0.15 + 0.2 + 0.25
		TextView count = mMain.findViewById(R.id.tv_bull_diamond_count);
		String token = Session.getInstance().getCurUserInfo().token;
		// the screen counts a tap at once; the taps go to the server in batches
		assertTrue(AppDriver.waitUntil(() -> count.getText().toString().contains("13.1")
				&& AppDriver.post(mServer, token, "api/v1/account/list.json").contains("\"balance\":13.1")));

		String again = AppDriver.post(mServer, token, "api/v1/mining/collect.json", "txid", first);
		// The trailing comma pins the balance to exactly 13.1, so a second payout, such as 13.1 +
		// 0.15 = 13.25, would fail the check.
		assertTrue(again, again.contains("钻石已收集") && again.contains("\"balance\":13.1,"));
	}

	@Test
	public void signingInRewardsOnceADay() {
		assertTrue(AppDriver.waitUntil(() -> AppDriver.visibleTexts(mMain).contains("明日签到可得0.2钻石")));
		AppDriver.viewWithText(mMain, "+0.1钻石").performClick();
		assertTrue(AppDriver.waitUntil(() -> AppDriver.visibleTexts(mMain).contains("已完成 +0.1")));

		String again = AppDriver.post(mServer, Session.getInstance().getCurUserInfo().token, "api/v1/task/signin.json");
		assertTrue(again, again.contains("今天已签到"));
		String wallet = AppDriver.post(mServer, Session.getInstance().getCurUserInfo().token, "api/v1/account/list.json");
		// The seed 12.5 plus the 0.1 reward, paid once despite the second request.
		assertTrue(wallet, wallet.contains("\"balance\":12.6"));
	}
}
