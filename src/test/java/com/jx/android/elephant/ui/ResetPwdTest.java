/*
 * Drives the forgot-password screen, reached from the login screen's forget link, against a local
 * backend. askCode types the phone and asks for a code, and the backend's recorded code is then
 * submitted with a new password. The success test goes back to the still-open login screen and
 * logs in with the new password, which proves the server stored it. Refusals are checked through
 * literal toast texts and the absence of a reset request in the backend log.
 */
package com.jx.android.elephant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Reset the login password by SMS code from the login screen, then log in with it. */
@RunWith(RobolectricTestRunner.class)
public class ResetPwdTest {

	private static final String PHONE = "13800000002";

	private BackendServer mServer;
	private Activity mLogin;
	private Activity mReset;

	@Before
	public void setUp() {
		mServer = AppDriver.startBackend();
		mLogin = AppDriver.launch(6000);
		mLogin.findViewById(R.id.tv_forget_pwd).performClick();
		mReset = AppDriver.follow(mLogin, 500);
		assertEquals(ReSetPwdActivity.class, mReset.getClass());
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void theResetPasswordLogsIn() {
		// askCode always uses PHONE, so the code read back belongs to the number being reset.
		String code = askCode();
		assertEquals(mReset.getString(R.string.login_sending_code), ShadowToast.getTextOfLatestToast());

		submit(code, "new123", "new123");

		assertEquals(mReset.getString(R.string.s_changing_pwd_success), ShadowToast.getTextOfLatestToast());
		assertTrue(mReset.isFinishing());
		// Login is typed into directly because the reset screen finishes and leaves the login
		// activity beneath it.
		setText(mLogin, R.id.edt_login_phone, PHONE);
		setText(mLogin, R.id.edt_login_pwd, "new123");
		mLogin.findViewById(R.id.tv_login).performClick();
		assertEquals(MainActivity.class, AppDriver.follow(mLogin, 3000).getClass());
		assertEquals(PHONE, Session.getInstance().getCurUserInfo().bindMobile);
	}

	@Test
	public void theScreenRefusesAShortOrOneKindPasswordAndAMismatch() {
		setText(mReset, R.id.edt_user_phone, PHONE);
		// These tips are compared as literal strings rather than resource ids, so any change to
		// their wording breaks the test.
		assertRefused("new12", "new12", "密码设置6—20位");
		assertRefused("newpwd", "newpwd", "密码需要包含数字和字母");
		assertRefused("new123", "new124", "密码需保持一致");

		// None of the three refusals reached the server.
		assertFalse(String.join("\n", mServer.log()).contains("user/resetLoginPwd.json"));
	}

	@Test
	public void aWrongSmsCodeIsRefusedByTheServer() {
		String code = askCode();

		// The wrong code is "000000", or "111111" if the real code was "000000", so it never
		// matches.
		submit(code.equals("000000") ? "111111" : "000000", "new123", "new123");

		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(mReset.isFinishing());
	}

	private String askCode() {
		setText(mReset, R.id.edt_user_phone, PHONE);
		mReset.findViewById(R.id.tv_get_code).performClick();
		AppDriver.follow(mReset, 1500);
		return mServer.lastSmsCode(PHONE);
	}

	private void submit(String code, String pwd, String surePwd) {
		fillAndClick(code, pwd, surePwd);
		AppDriver.follow(mReset, 2000);
	}

	private void fillAndClick(String code, String pwd, String surePwd) {
		setText(mReset, R.id.edt_validate_code, code);
		setText(mReset, R.id.edt_re_set_pwd, pwd);
		setText(mReset, R.id.edt_sure_pwd, surePwd);
		mReset.findViewById(R.id.tv_submit).performClick();
	}

	private void assertRefused(String pwd, String surePwd, String tip) {
		ShadowToast.reset();
		// A fixed code "123456" is used because the password checks refuse before the code is ever
		// sent.
		fillAndClick("123456", pwd, surePwd);
		assertEquals(tip, ShadowToast.getTextOfLatestToast());
	}

	private static void setText(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}
}
