/*
 * Drives a cold start of the app under Robolectric against a local backend that is started fresh
 * for each test and stopped after it. With no session, the app must reach login and log its host
 * and config requests. With a user logged in beforehand, it must reach the main screen.
 */
package com.jx.android.elephant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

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

/** Job S1: the app starts from the launcher and goes to login, or home for a stored user. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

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
	public void withNoOneLoggedInTheAppEndsOnLogin() {
		// Allows the launch up to 6000 ms and returns the activity it settled on.
		Activity reached = AppDriver.launch(6000);

		assertEquals(LoginActivity.class, reached.getClass());
		assertEquals(View.VISIBLE, reached.findViewById(R.id.edt_login_phone).getVisibility());
		assertEquals(View.VISIBLE, reached.findViewById(R.id.edt_login_pwd).getVisibility());
		// Waits for the host request first, since it may still be in flight when login shows.
		AppDriver.waitForLog(mServer, "GET /hosts.json");
		assertTrue(mServer.log().contains("GET /hosts.json -> 200"));
		assertTrue(mServer.log().contains("GET /api/v1/app/config.json -> 200"));
	}

	@Test
	public void withAStoredUserTheAppEndsOnHome() {
		UserInfo user = JsonUtil.fromJson(mServer.sessionFor("13800000001"), UserInfo.class);
		// Logging in before the launch is what makes this a stored user at start.
		Session.getInstance().login(user);

		Activity reached = AppDriver.launch(6000);

		assertEquals(MainActivity.class, reached.getClass());
	}
}
