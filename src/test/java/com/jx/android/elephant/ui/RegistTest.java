/*
 * Drives the register screen under Robolectric against a local backend. Each test starts the
 * backend, launches the app, taps the register link on the login screen and checks that the
 * register activity opened. The helpers fill the phone, code and password fields and tap. askCode
 * reads back the SMS code the backend recorded, so the success path can submit the real one.
 * Refusals are read from the latest toast, and the backend's request log shows whether a register
 * call was ever sent.
 */
package com.jx.android.elephant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

/** Register with phone, SMS code and password, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegistTest {

	private static final String PHONE = "13900000009";

	private BackendServer mServer;
	private Activity mLogin;
	private Activity mRegist;

	@Before
	public void setUp() {
		mServer = AppDriver.startBackend();
		mLogin = AppDriver.launch(6000);
		mLogin.findViewById(R.id.tv_user_regist).performClick();
		// follow returns the activity that the click started, so the class check fails at once if
		// the link opens another screen.
		mRegist = AppDriver.follow(mLogin, 500);
		assertEquals(UserRegistActivity.class, mRegist.getClass());
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void registeringWithTheSmsCodeLogsInAndOpensHome() {
		String code = askCode(PHONE);
		// The sending toast is checked before the code is used, because a later toast would
		// replace it.
		assertEquals(mRegist.getString(R.string.login_sending_code), ShadowToast.getTextOfLatestToast());

		submit(code, "abc123", "abc123");

		assertTrue(mRegist.isFinishing());
		// The finished register screen hands its result back to login, and only then does login
		// move on to the main screen.
		AppDriver.returnResult(mLogin, mRegist);
		assertEquals(MainActivity.class, AppDriver.follow(mLogin, 1000).getClass());
		assertTrue(Session.getInstance().isLogined());
		assertEquals(PHONE, Session.getInstance().getCurUserInfo().bindMobile);
	}

	@Test
	public void theScreenRefusesAMissingCodeAShortOrOneKindPasswordAndAMismatch() {
		setText(R.id.edt_login_phone, PHONE);
		assertRefused("", "abc123", "abc123", R.string.login_code_empty_tip);
		assertRefused("123456", "abc12", "abc12", R.string.s_set_pwd_num_tip);
		assertRefused("123456", "123456", "123456", R.string.s_pwd_contain_text_tip);
		assertRefused("123456", "abcdef", "abcdef", R.string.s_pwd_contain_text_tip);
		assertRefused("123456", "abc123", "abc124", R.string.s_sure_pwd_equal_tip);

		// All five refusals happen on the device: the backend log holds no register request at
		// all.
		assertFalse(String.join("\n", mServer.log()).contains("user/register.json"));
	}

	@Test
	public void aWrongSmsCodeIsRefusedByTheServer() {
		String code = askCode(PHONE);
		// This picks a code that is sure to differ from the real one: "000000", or "111111" when
		// the real code happens to be "000000".
		String wrong = code.equals("000000") ? "111111" : "000000";

		submit(wrong, "abc123", "abc123");

		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(mRegist.isFinishing());
		assertFalse(Session.getInstance().isLogined());
	}

	@Test
	public void aMalformedPhoneGetsNoCode() {
		askCode("1380000");
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		// No code is stored for the short number, so the request was refused before any SMS was
		// sent.
		assertNull(mServer.lastSmsCode("1380000"));
	}

	private String askCode(String phone) {
		setText(R.id.edt_login_phone, phone);
		mRegist.findViewById(R.id.tv_get_code).performClick();
		AppDriver.follow(mRegist, 1500);
		// This is null when the backend recorded no code for that phone.
		return mServer.lastSmsCode(phone);
	}

	private void submit(String code, String pwd, String surePwd) {
		fillAndClick(code, pwd, surePwd);
		// Pumping after the click lets the server reply arrive. fillAndClick alone is enough for
		// local refusals, which toast at once.
		AppDriver.follow(mRegist, 2000);
	}

	private void fillAndClick(String code, String pwd, String surePwd) {
		setText(R.id.edt_login_validate_code, code);
		setText(R.id.edt_set_pwd, pwd);
		setText(R.id.edt_sure_pwd, surePwd);
		mRegist.findViewById(R.id.tv_login).performClick();
	}

	private void assertRefused(String code, String pwd, String surePwd, int tip) {
		// The toast is reset so the assertion reads the toast from this click and not a leftover
		// from an earlier one.
		ShadowToast.reset();
		fillAndClick(code, pwd, surePwd);
		assertEquals(mRegist.getString(tip), ShadowToast.getTextOfLatestToast());
	}

	private void setText(int id, String text) {
		((TextView) mRegist.findViewById(id)).setText(text);
	}
}
