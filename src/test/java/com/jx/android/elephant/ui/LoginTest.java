/*
 * Launches the app against a fresh backend for each test and drives the login screen by filling
 * the phone and password fields and tapping login, then checks the screen reached, the latest
 * toast and the session. The seeded user has no password, so givePassword first sets one on the
 * server through the check-code and reset requests. Refused input is shown by the toast and by the
 * absence of any login request in the server log.
 */
package com.jx.android.elephant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CoreUtil;
import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;
import com.jx.android.elephant.config.WaquAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Log in with phone and password; the screen's own checks; the agreement page. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private static final String PHONE = "13800000001";

	private BackendServer mServer;
	private Activity mLogin;

	@Before
	public void setUp() {
		mServer = AppDriver.startBackend();
		// With no session logged in, the first screen launch returns is used as the login screen.
		mLogin = AppDriver.launch(6000);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void loggingInWithPhoneAndPasswordOpensHome() {
		givePassword(PHONE, "abc123");

		Activity reached = login(PHONE, "abc123");

		assertEquals(MainActivity.class, reached.getClass());
		UserInfo user = Session.getInstance().getCurUserInfo();
		assertTrue(Session.getInstance().isLogined());
		// A successful login stores the server's user in the session, with the bound phone and a
		// token.
		assertEquals(PHONE, user.bindMobile);
		assertNotNull(user.token);
	}

	@Test
	public void theScreenRefusesAnEmptyPhoneAnEmptyPasswordAndAnUntickedAgreement() {
		// A single space counts as an empty password; the agreement box is unticked only for the
		// last case, with the other fields valid.
		assertRefused("", "abc123", mLogin.getString(R.string.login_phone_empty_tip));
		assertRefused(PHONE, " ", mLogin.getString(R.string.s_input_pwd_tip));
		((CheckBox) mLogin.findViewById(R.id.cb_agreement)).setChecked(false);
		assertRefused(PHONE, "abc123", mLogin.getString(R.string.s_user_agreement_tip));

		// The log lines are joined so one substring search covers every request.
		assertFalse(String.join("\n", mServer.log()).contains("user/login.json"));
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() {
		givePassword(PHONE, "abc123");

		Activity reached = login(PHONE, "abc124");

		// A wrong password leaves the user on the login screen, showing the server's own message
		// as a toast.
		assertEquals(LoginActivity.class, reached.getClass());
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(Session.getInstance().isLogined());
	}

	@Test
	public void theAgreementLinkOpensItsPage() {
		mLogin.findViewById(R.id.tv_login_agreement).performClick();

		// The link starts CommonWebviewActivity with a Message extra whose url is the agreement
		// address; the page must load an address that begins with it.
		Intent intent = shadowOf(mLogin).getNextStartedActivity();
		assertEquals(CommonWebviewActivity.class.getName(), intent.getComponent().getClassName());
		String url = WaquAPI.getInstance().FIRE_BULL_AGREEMENT_URL;
		assertEquals(url, ((Message) intent.getSerializableExtra("extra_message")).url);
		Activity page = AppDriver.start(intent);
		assertFalse(page.isFinishing());
		assertTrue(shadowOf(page.<android.webkit.WebView>findViewById(R.id.common_webview)).getLastLoadedUrl().startsWith(url));
	}

	private Activity login(String phone, String pwd) {
		((TextView) mLogin.findViewById(R.id.edt_login_phone)).setText(phone);
		((TextView) mLogin.findViewById(R.id.edt_login_pwd)).setText(pwd);
		mLogin.findViewById(R.id.tv_login).performClick();
		// When the tap starts nothing, follow hands back the login screen itself, which
		// assertRefused relies on.
		return AppDriver.follow(mLogin, 3000);
	}

	private void assertRefused(String phone, String pwd, String tip) {
		// Clears earlier toasts, so a refusal that shows no toast cannot pass on an older message.
		ShadowToast.reset();
		assertEquals(LoginActivity.class, login(phone, pwd).getClass());
		assertEquals(tip, ShadowToast.getTextOfLatestToast());
	}

	/** Sets the seed user's password as the SMS reset does (seed users have none). */
	private void givePassword(String phone, String pwd) {
		// The reset code is requested for the "resetPwd" scene and then read back from the server
		// to set the password.
		AppDriver.post(mServer, null, "api/v1/user/getCheckCode.json", "phone", phone, "scene", "resetPwd");
		String reply = AppDriver.post(mServer, null, "api/v1/user/resetLoginPwd.json", "phone", phone,
				"checkCode", mServer.lastSmsCode(phone), "passwd", CoreUtil.ms(pwd, ""));
		// The reply is the assertion message, so a failure shows the server's answer.
		assertTrue(reply, reply.contains("\"success\":true"));
	}
}
