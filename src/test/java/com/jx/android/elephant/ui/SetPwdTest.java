/*
 * Drives the set-password screen for a user who is already logged in. The user is put into Session
 * from the backend's session JSON, and Settings is then started directly and its set-password row
 * tapped. No phone is typed: the screen shows the bound phone from the session, and askCode only
 * taps the get-code button. Success is confirmed by a direct login call to the backend with the
 * new password.
 */
package com.jx.android.elephant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CoreUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** A logged-in user sets or changes the password by an SMS code to the bound phone, from Settings. */
@RunWith(RobolectricTestRunner.class)
public class SetPwdTest {

	private static final String PHONE = "13800000003";

	private BackendServer mServer;
	private Activity mSetPwd;

	@Before
	public void setUp() {
		mServer = AppDriver.startBackend();
		// The session must exist before Settings starts, because the set-password screen reads the
		// bound phone from it.
		Session.getInstance().login(JsonUtil.fromJson(mServer.sessionFor(PHONE), UserInfo.class));
		Activity settings = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
		settings.findViewById(R.id.tv_set_pswd).performClick();
		mSetPwd = AppDriver.follow(settings, 500);
		assertEquals(SetPwdActivity.class, mSetPwd.getClass());
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void theSmsCodeToTheBoundPhoneSetsThePassword() {
		// The phone is shown here and never typed, so the code goes to the session's bound number.
		assertEquals(PHONE, ((TextView) mSetPwd.findViewById(R.id.tv_user_phone)).getText().toString());
		String code = askCode();
		assertEquals(mSetPwd.getString(R.string.login_sending_code), ShadowToast.getTextOfLatestToast());

		submit(code, "set123", "set123");

		assertEquals(mSetPwd.getString(R.string.s_changing_pwd_success), ShadowToast.getTextOfLatestToast());
		assertTrue(mSetPwd.isFinishing());
		// The password is passed through CoreUtil.ms with an empty second argument before it is
		// posted, in the form the login endpoint is checked with here.
		String login = AppDriver.post(mServer, null, "api/v1/user/login.json", "phone", PHONE, "passwd", CoreUtil.ms("set123", ""));
		// If the check fails, the raw response is used as the failure message.
		assertTrue(login, login.contains("\"success\":true"));
	}

	@Test
	public void theScreenRefusesAMissingCodeAShortPasswordAndAMismatch() {
		// Unlike the reset screen, this screen also checks for an empty code locally.
		assertRefused("", "set123", "set123", "请输入验证码");
		assertRefused("123456", "set12", "set12", "密码设置6—20位");
		assertRefused("123456", "set123", "set124", "密码需保持一致");

		// No refusal sent a reset request to the backend.
		assertFalse(String.join("\n", mServer.log()).contains("user/resetLoginPwd.json"));
	}

	@Test
	public void aWrongSmsCodeIsRefusedByTheServer() {
		String code = askCode();

		// The substitute code never equals the real one: "000000", or "111111" when the real code
		// is "000000".
		submit(code.equals("000000") ? "111111" : "000000", "set123", "set123");

		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(mSetPwd.isFinishing());
	}

	private String askCode() {
		mSetPwd.findViewById(R.id.tv_get_code).performClick();
		AppDriver.follow(mSetPwd, 1500);
		return mServer.lastSmsCode(PHONE);
	}

	private void submit(String code, String pwd, String surePwd) {
		fillAndClick(code, pwd, surePwd);
		AppDriver.follow(mSetPwd, 2000);
	}

	private void fillAndClick(String code, String pwd, String surePwd) {
		((TextView) mSetPwd.findViewById(R.id.edt_validate_code)).setText(code);
		((TextView) mSetPwd.findViewById(R.id.edt_re_set_pwd)).setText(pwd);
		((TextView) mSetPwd.findViewById(R.id.edt_sure_pwd)).setText(surePwd);
		mSetPwd.findViewById(R.id.tv_submit).performClick();
	}

	private void assertRefused(String code, String pwd, String surePwd, String tip) {
		ShadowToast.reset();
		fillAndClick(code, pwd, surePwd);
		assertEquals(tip, ShadowToast.getTextOfLatestToast());
	}
}
