/*
 * Drives the register screen's code request with the ticket check flag on, so the tap on the code
 * button first starts the captcha popup. One test lets the popup run, feeds its result back to the
 * register screen, and expects an SMS code stored for the phone and the sending toast. The other
 * never runs the popup. It hands back a ticket the server did not issue and expects no code, the
 * failure toast and no SMS line in the log. setUp saves the flag before the screen starts and
 * types the phone before the tap, so the tap takes the ticket path.
 */
package com.jx.android.elephant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.belvilor.android.framework.utils.PrefsUtil;
import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The captcha popup hands the asking screen (register's code request) a ticket the server issued. */
@RunWith(RobolectricTestRunner.class)
public class VerifyPopupTest {

	/**
	 * The same number is typed on screen and looked up on the server for its SMS code.
	 */
	private static final String PHONE = "13900000009";

	private BackendServer mServer;
	private Activity mRegister;

	@Before
	public void setUp() {
		mServer = AppDriver.startBackend();
		// What ServiceConfigTask stores when the app config has tk_check set.
		PrefsUtil.saveCommonBooleanPrefs("sp_flag_check_ticket", true);
		mRegister = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), UserRegistActivity.class));
		((TextView) mRegister.findViewById(R.id.edt_login_phone)).setText(PHONE);
		mRegister.findViewById(R.id.tv_get_code).performClick();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void thePopupTicketLetsTheCodeRequestPass() {
		Activity popup = AppDriver.follow(mRegister, 1500);
		assertTrue(popup instanceof VerifyPopupActivity);
		// By now the popup has finished itself with RESULT_OK. The ticket in its result must match
		// one the server logged as issued.
		assertTrue(popup.isFinishing());
		ShadowActivity shadow = shadowOf(popup);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		String ticket = shadow.getResultIntent().getStringExtra("ticket");
		assertTrue(mServer.log().contains("captcha ticket issued: " + ticket));

		// The popup's result is handed to the register screen as its activity result, which is
		// what makes it send the code request with the ticket.
		shadowOf(mRegister).receiveResult(popup.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		AppDriver.follow(mRegister, 1500);

		assertNotNull(mServer.lastSmsCode(PHONE));
		assertEquals(mRegister.getString(R.string.login_sending_code), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTicketTheServerDidNotIssueIsRefused() {
		// The popup is not run: the asking screen gets a ticket as a popup would hand it back.
		Intent asked = shadowOf(mRegister).getNextStartedActivity();
		// The tap only queued the popup's intent. Taking it here keeps the popup from running, and
		// the intent is then answered directly.
		assertEquals(VerifyPopupActivity.class.getName(), asked.getComponent().getClassName());

		shadowOf(mRegister).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("ticket", "tk-made-up"));
		AppDriver.follow(mRegister, 1500);

		assertNull(mServer.lastSmsCode(PHONE));
		assertEquals("图形验证失败，请重试", ShadowToast.getTextOfLatestToast());
		// No log line starts with "SMS code", which shows the server refused the request before
		// any code was made.
		assertFalse(mServer.log().stream().anyMatch(line -> line.startsWith("SMS code")));
	}
}
