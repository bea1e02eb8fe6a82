/*
 * Checks the two ways a logged-in session ends on the login screen: the Settings logout button
 * with its confirm dialog, and a request the server answers 403 because it does not know the
 * token. Each test logs the session in directly from the seeded user, opens its screen by intent,
 * follows to the next screen and checks the session and the server log.
 */
package com.jx.android.elephant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Log out from Settings; a 403 (session no longer known to the server) logs out too. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	private BackendServer mServer;
	private UserInfo mUser;

	@Before
	public void setUp() {
		mServer = AppDriver.startBackend();
		// Parsed afresh for each test, so a403LogsOut can change the token without affecting the
		// other test.
		mUser = JsonUtil.fromJson(mServer.sessionFor("13800000001"), UserInfo.class);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void loggingOutFromSettingsEndsOnLogin() {
		Session.getInstance().login(mUser);
		Activity settings = open(SettingsActivity.class);

		settings.findViewById(R.id.tv_logout).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// btn_right is the confirming button of the logout dialog.
		confirm.findViewById(R.id.btn_right).performClick();
		Activity reached = AppDriver.follow(settings, 2000);

		assertEquals(LoginActivity.class, reached.getClass());
		assertTrue(settings.isFinishing());
		assertFalse(Session.getInstance().isLogined());
		assertTrue(mServer.log().contains("GET /v4/user/logout.json -> 200"));
		// Once logged out, the server no longer accepts the old token and answers "unknown token".
		assertEquals("unknown token", AppDriver.post(mServer, mUser.token, "api/v1/user/info.json", "showUid", mUser.uid));
	}

	@Test
	public void a403LogsOut() {
		// The token is changed before login, so every request the screen sends carries a token the
		// server does not know.
		mUser.token = "expired";
		Session.getInstance().login(mUser);
		Activity setPwd = open(SetPwdActivity.class);

		setPwd.findViewById(R.id.tv_get_code).performClick();
		// The request runs in the background, so the test waits for its 403 to appear in the log
		// before following to the next screen.
		AppDriver.waitForLog(mServer, "getCheckCode.json -> 403");
		Activity reached = AppDriver.follow(setPwd, 2500);

		assertTrue(mServer.log().contains("GET /api/v1/user/getCheckCode.json -> 403 (unknown token)"));
		assertEquals(LoginActivity.class, reached.getClass());
		assertTrue(setPwd.isFinishing());
		assertFalse(Session.getInstance().isLogined());
	}

	private static Activity open(Class<? extends Activity> screen) {
		return AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), screen));
	}
}
