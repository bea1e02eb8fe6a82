/*
 * Drives the wallet's cash screens against a local backend: withdrawing cash, and exchanging cash
 * for tickets, each of which stops at a lock-pattern screen first. setUp signs in the seed user
 * from the server's session JSON, launches the main screen and opens the wallet, so every test
 * starts at mWallet. Tests move between screens by clicking views and following the activity each
 * click starts. They then check results both on screen and in the server's request log, and draw
 * turns a list of grid cells into one touch gesture.
 */
package com.jx.android.elephant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.github.ihsg.patternlocker.PatternLockerView;
import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Withdrawing cash and exchanging cash for tickets, each behind the lock pattern. */
@RunWith(RobolectricTestRunner.class)
public class CashTest {

	private BackendServer mServer;
	private Activity mMain;
	private Activity mWallet;

	@Before
	public void setUp() {
		mServer = AppDriver.startBackend();
		// The session is the server's own for this number and is set before launch, so the app
		// starts signed in with a token the backend accepts.
		Session.getInstance().login(JsonUtil.fromJson(mServer.sessionFor("13800000001"), UserInfo.class));
		mMain = AppDriver.launch(8000);
		assertEquals(MainActivity.class, mMain.getClass());
		mWallet = WalletTest.openWallet(mMain);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void withdrawalSetsThePatternBindsAlipayPassesTheCaptchaAndLowersTheCash() {
		// What ServiceConfigTask stores when the app config has tk_check set.
		PrefsUtil.saveCommonBooleanPrefs("sp_flag_check_ticket", true);
		Activity withdraw = openWithdraw();
		assertEquals(View.VISIBLE, withdraw.findViewById(R.id.ll_bind_withdraw_type).getVisibility());
		((TextView) withdraw.findViewById(R.id.edt_cash_count)).setText("10");
		// Ten entered gives 9.9 received: 10 − 0.1, the same 0.1 fee the server logs below.
		assertEquals("实际到账：9.9元", WalletTest.text(withdraw, R.id.tv_cash_actual));

		withdraw.findViewById(R.id.tv_cash_commit).performClick();
		Activity setting = AppDriver.follow(withdraw, 500);
		assertEquals(LockSettingActivity.class, setting.getClass());
		// Drawn twice, to set the pattern and then to confirm it; cells count row by row from 0 at
		// the top left, so 0, 1, 2, 5 is the top row followed by the middle right cell.
		draw(setting, 0, 1, 2, 5);
		draw(setting, 0, 1, 2, 5);
		AppDriver.returnResult(withdraw, setting);
		AppDriver.waitForLog(mServer, "POST /api/v1/pocket/bindAlipay.json -> 200");
		Activity popup = AppDriver.follow(withdraw, 1500);
		assertEquals(VerifyPopupActivity.class, popup.getClass());
		AppDriver.returnResult(withdraw, popup);
		AppDriver.waitForLog(mServer, "POST /api/v1/pocket/withdraw.json -> 200");
		AppDriver.pump(300);

		Dialog result = ShadowDialog.getLatestDialog();
		assertTrue(result.isShowing());
		assertEquals("10.0", ((TextView) result.findViewById(R.id.tv_cash_count)).getText().toString());
		// The balance falls from 50 to 40 by the 10 asked for: the 0.1 fee comes out of the 10,
		// not on top of it.
		assertEquals("可提现余额：40.00元", WalletTest.text(withdraw, R.id.tv_cash_balance));
		assertTrue(mServer.log().contains("withdraw 10001 CNY 10.0 to alipay fee 0.1"));
	}

	@Test
	public void tooLittleTooMuchOrAWrongPatternWithdrawsNothing() {
		Activity withdraw = openWithdraw();
		TextView amount = withdraw.findViewById(R.id.edt_cash_count);
		amount.setText("0.5");
		withdraw.findViewById(R.id.tv_cash_commit).performClick();
		assertEquals("最低提现1.0元", ShadowToast.getTextOfLatestToast());
		amount.setText("80");
		// An amount over the balance is not refused; the field rewrites it to the whole balance.
		assertEquals("50.0", amount.getText().toString());

		// With a password already stored through the API, the next commit opens the checking
		// screen instead of the setting screen, so the withdraw screen is reopened from the
		// wallet.
		AppDriver.post(mServer, Session.getInstance().getCurUserInfo().token, "api/v1/user/setPasswd.json", "passwd", "0125");
		withdraw.finish();
		withdraw = openWithdraw();
		((TextView) withdraw.findViewById(R.id.edt_cash_count)).setText("5");
		withdraw.findViewById(R.id.tv_cash_commit).performClick();
		Activity checking = AppDriver.follow(withdraw, 500);
		assertEquals(LockCheckingActivity.class, checking.getClass());
		// Neither drawing matches the stored pattern, so the checking screen stays open and no
		// withdrawal is sent.
		draw(checking, 6, 7, 8);
		draw(checking, 6, 7, 8, 5);
		assertFalse(checking.isFinishing());
		assertFalse(mServer.log().toString().contains("pocket/withdraw.json"));
	}

	@Test
	public void cashExchangedForTicketsAtTheRateAfterThePattern() {
		mWallet.findViewById(R.id.tv_buy_ticket).performClick();
		Activity exchange = AppDriver.follow(mWallet, 1500);
		assertEquals(ExchangeTicketActivity.class, exchange.getClass());
		// The exchange screen shows the whole cash of 50; entering 3 gives 30 tickets, ten for
		// each unit of cash.
		assertEquals("50", WalletTest.text(exchange, R.id.tv_cash_count));
		((TextView) exchange.findViewById(R.id.edt_cash_count)).setText("3");
		assertEquals("30", WalletTest.text(exchange, R.id.tv_ticket_count));

		exchange.findViewById(R.id.tv_submit).performClick();
		Activity setting = AppDriver.follow(exchange, 500);
		draw(setting, 2, 4, 6, 8);
		draw(setting, 2, 4, 6, 8);
		AppDriver.returnResult(exchange, setting);
		AppDriver.waitForLog(mServer, "/api/v1/firePay/exchangeTicket.json -> 200");
		AppDriver.pump(300);
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		assertTrue(exchange.isFinishing());

		// The wallet is opened anew so it shows the server's figures: cash 50 − 3 = 47, and
		// tickets up by the 30 bought, to 130.
		Activity wallet = WalletTest.openWallet(mMain);
		assertEquals("47", WalletTest.text(wallet, R.id.tv_dividend_money));
		assertEquals("130", WalletTest.text(wallet, R.id.tv_ticket_count));
	}

	/** Cash row, then the withdraw button of the cash wallet. */
	private Activity openWithdraw() {
		mWallet.findViewById(R.id.ll_dividend_money).performClick();
		Activity cash = AppDriver.follow(mWallet, 1500);
		cash.findViewById(R.id.tv_wallet_withdraw).performClick();
		Activity withdraw = AppDriver.follow(cash, 1500);
		assertEquals(CashWithDrawActivity.class, withdraw.getClass());
		return withdraw;
	}

	/** A finger drawing through the cells of the pattern view; then the requests run. */
	static void draw(Activity activity, int... cells) {
		PatternLockerView view = activity.findViewById(R.id.pattern_lock_view);
		long down = SystemClock.uptimeMillis();
		// The loop runs once more than there are cells: DOWN on the first cell, MOVE through the
		// rest, then a final UP that repeats the last cell through Math.min. For 0, 1, 2, 5 that
		// is DOWN 0, MOVE 1, 2, 5, UP 5.
		for (int i = 0; i <= cells.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			int cell = cells[Math.min(i, cells.length - 1)];
			int w = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
			int h = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
			// The grid is a square of three cells a side, fitted to the shorter side and centred
			// in the padded area. For example, 300 by 450 with no padding gives 100 px cells and a
			// 75 px top offset, which puts cell 5 at x = 2.5 × 100 = 250 and y = 75 + 1.5 × 100 =
			// 225.
			float size = Math.min(w, h) / 3f;
			float x = view.getPaddingLeft() + (w - 3 * size) / 2f + (cell % 3 + 0.5f) * size;
			float y = view.getPaddingTop() + (h - 3 * size) / 2f + (cell / 3 + 0.5f) * size;
			// Every event shares the gesture's down time, so the view reads them as one stroke;
			// each event is recycled once dispatched.
			MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		// Waits up to a second so that what the gesture sets off runs before the caller checks
		// anything.
		AppDriver.follow(activity, 1000);
	}
}
