/*
 * Runs ticket purchases from the wallet: setUp logs in, launches to MainActivity and opens the
 * wallet through WalletTest, and openPay taps the recharge entry to reach PayActivity. A product
 * tapped with the default method ends in a cancelled-payment toast. With bank card chosen, the
 * bank page opens as an ACTION_VIEW intent, and the screen asks the server for the order status
 * after it is paused and resumed. Ticket counts are read from the session: they stay 100 while
 * unpaid and become 160 once the 60-ticket product is paid.
 */
package com.jx.android.elephant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;
import backend.BackendServer;

/** Buying tickets; the pay stand-ins answer unpaid, and only the bank's notice sent by the test pays. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	private BackendServer mServer;
	private Activity mWallet;

	@Before
	public void setUp() {
		mServer = AppDriver.startBackend();
		Session.getInstance().login(JsonUtil.fromJson(mServer.sessionFor("13800000001"), UserInfo.class));
		Activity main = AppDriver.launch(8000);
		assertEquals(MainActivity.class, main.getClass());
		mWallet = WalletTest.openWallet(main);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void alipayAnswersUnpaidAndABankOrderStaysUnpaid() {
		Activity pay = openPay();
		// At least these two products must be listed, each with its price.
		assertTrue(AppDriver.visibleTexts(pay).containsAll(List.of("60火票", "￥6.0", "300火票", "￥30.0")));
		// The first product with the default method: the order is created on the server, and the
		// payment then ends cancelled.
		product(pay, 0).performClick();
		AppDriver.waitForLog(mServer, "POST /api/v1/firePay/buyTicket.json -> 200");
		AppDriver.pump(500);
		assertEquals("已取消支付", ShadowToast.getTextOfLatestToast());

		// The second product by bank, unpaid: the status query runs, the screen stays open and the
		// count stays at 100.
		payByBank(pay, 1, false);
		assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
		assertTrue(mServer.log().contains("GET /api/v1/firePay/orderPaymentStatus.json -> 200"));
		assertEquals(100, Session.getInstance().getCurUserInfo().ticketCount);
	}

	@Test
	public void anOrderTheBankSaysIsPaidBringsTheTicketsAndShowsInTheTicketLedger() {
		Activity pay = openPay();
		payByBank(pay, 0, true);

		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isFinishing());
		// 100 tickets before plus the 60 bought.
		assertEquals(160, Session.getInstance().getCurUserInfo().ticketCount);
		pay = openPay();
		// btn_action opens the ledger, which lists the recharge and its price.
		pay.findViewById(R.id.btn_action).performClick();
		Activity ledger = AppDriver.follow(pay, 2000);
		assertEquals(ConsumeDetailActivity.class, ledger.getClass());
		assertTrue(AppDriver.visibleTexts(ledger).containsAll(List.of("充值60火票", "6.0元")));
	}

	/** Bank card, then the product: the bank's page is opened, and the screen asks for the order on coming back. */
	private void payByBank(Activity pay, int product, boolean bankSaysPaid) {
		pay.findViewById(R.id.rl_card_rl).performClick();
		AppDriver.pump(1500);
		product(pay, product).performClick();
		AppDriver.pump(1500);
		Intent bank = shadowOf(pay).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, bank.getAction());
		if (bankSaysPaid) {
			// The bank's notice of payment: no stand-in sends it, only this test.
			AppDriver.post(mServer, null, "pay/notify", "orderId", Uri.parse(bank.getDataString()).getQueryParameter("orderId"));
		}
		resume(pay);
	}

	/** Back from the browser: the screen pauses and resumes, as the system does. */
	private static void resume(Activity activity) {
		// The pause comes before the resume, as when returning from another app; the resume makes
		// the screen ask for the order status.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
		AppDriver.pump(1500);
	}

	private static android.view.View product(Activity pay, int i) {
		// i indexes the product views in their display order.
		return ((ViewGroup) pay.findViewById(R.id.ll_deal_list)).getChildAt(i);
	}

	private Activity openPay() {
		mWallet.findViewById(R.id.rl_recharge_fire_ticket).performClick();
		Activity pay = AppDriver.follow(mWallet, 2000);
		assertEquals(PayActivity.class, pay.getClass());
		return pay;
	}
}
