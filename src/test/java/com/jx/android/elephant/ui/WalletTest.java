/*
 * Logs in the user of one seed phone and opens the wallet from the me tab. It then checks the
 * balances, collecting the dividend, and the cash ledger that results. The static helpers
 * openWallet, rows and text hold no test state and act only on the activity or list they are
 * given.
 */
package com.jx.android.elephant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.JsonUtil;
import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;
import com.jx.android.elephant.ui.adapter.HFRecAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;

/** The wallet's balances, collecting the dividend, and the ledgers it writes to, paging on. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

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
	public void walletShowsBalancesAndTheCollectedDividendLandsInTheCashLedger() {
		Activity wallet = openWallet(launchAs("13800000001"));
		assertEquals("50", text(wallet, R.id.tv_dividend_money));
		assertEquals("8.8", text(wallet, R.id.tv_dividend_no_get));
		assertEquals("100", text(wallet, R.id.tv_ticket_count));
		assertEquals("20.0", text(wallet, R.id.tv_income_ticket_count));
		assertEquals("12.5", text(wallet, R.id.tv_fb_count));

		// Collecting moves the uncollected 8.8 into the dividend balance: 50 + 8.8 = 58.8. The
		// uncollected amount drops to 0 and the button is disabled.
		wallet.findViewById(R.id.tv_get_cash).performClick();
		// Waits for the backend's 200 answer, then pumps so the app's screen update has run before
		// anything is read.
		AppDriver.waitForLog(mServer, "POST /api/v1/pocket/collectDividend.json -> 200");
		AppDriver.pump(300);
		assertEquals("58.8", text(wallet, R.id.tv_dividend_money));
		assertEquals("0", text(wallet, R.id.tv_dividend_no_get));
		assertFalse(wallet.findViewById(R.id.tv_get_cash).isEnabled());

		wallet.findViewById(R.id.ll_dividend_money).performClick();
		Activity cash = AppDriver.follow(wallet, 2000);
		assertEquals(CashWalletActivity.class, cash.getClass());
		assertEquals("58.8", text(cash, R.id.tv_wallet_diamond_count));
		List<String> texts = AppDriver.visibleTexts(cash);
		assertTrue(texts.toString(), texts.contains("领取分红"));
		// The collection also shows as a ledger line of 8.8 in the cash wallet.
		assertTrue(texts.contains("8.8  元"));

		RecyclerView list = (RecyclerView) cash.findViewById(R.id.recyclerView);
		// The first page holds 30 lines. Scrolling down loads the next page, which holds 2, giving
		// 32. The loop stops as soon as the count moves off 30, or after 30 scrolls.
		assertEquals(30, rows(list));
		for (int i = 0; i < 30 && rows(list) == 30; i++) {
			list.scrollBy(0, 2000);
			AppDriver.pump(100);
		}
		assertEquals(32, rows(list));
	}

	/** A stored user of that phone starts the app and reaches the home screen. */
	private Activity launchAs(String phone) {
		Session.getInstance().login(JsonUtil.fromJson(mServer.sessionFor(phone), UserInfo.class));
		Activity main = AppDriver.launch(8000);
		assertEquals(MainActivity.class, main.getClass());
		return main;
	}

	/** Me tab, then its wallet button. */
	static Activity openWallet(Activity main) {
		View me = AppDriver.viewWithText(main, main.getString(R.string.tab_user));
		// Climbs from the tab's text to the TabWidget's direct child, the view that takes the tab
		// click.
		while (!(me.getParent() instanceof TabWidget)) {
			me = (View) me.getParent();
		}
		me.performClick();
		AppDriver.pump(1500);
		main.findViewById(R.id.iv_user_wallet).performClick();
		Activity wallet = AppDriver.follow(main, 2000);
		assertEquals(UserWalletActivity.class, wallet.getClass());
		return wallet;
	}

	/** The ledger lines the list holds. */
	static int rows(RecyclerView list) {
		// Reads the adapter's count, not the RecyclerView's children, because only rows that are
		// laid out are children.
		return ((HFRecAdapter<?>) list.getAdapter()).getCount();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
