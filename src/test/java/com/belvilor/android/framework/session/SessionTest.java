/*
 * Saves the user with Session.login, then simulates a new process by clearing the singletons, so
 * the restored values must come from the database. Also covers a user that has only a sid, and
 * logging out.
 */
package com.belvilor.android.framework.session;

import com.belvilor.android.framework.TestApplication;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.store.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Session keeps the logged-in user in the database and restores it in a new Session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class SessionTest {

	@Test
	public void keepsAndRestoresTheUser() throws Exception {
		UserInfo user = new UserInfo();
		user.uid = "u1";
		user.token = "t-123";
		user.nickName = "小象";
		user.ticketCount = 42;
		user.isLiveCreater = true;
		// The user has a uid and a token, and isLogined is true.
		Session.getInstance().login(user);
		assertTrue(Session.getInstance().isLogined());
		assertTrue(Session.getInstance().isCurrentUser("u1"));

		// A new process: Session and the database are opened again.
		TestApplication.resetSingletons();
		// Every field checked here has to survive the round trip through the database.
		UserInfo restored = Session.getInstance().getUserInfo();
		assertEquals("u1", restored.uid);
		assertEquals("t-123", restored.token);
		assertEquals("小象", restored.nickName);
		assertEquals(42, restored.ticketCount);
		assertTrue(restored.isLiveCreater);

		restored.nickName = "大象";
		Session.getInstance().updateUserinfo(restored);
		// Resetting again shows the update was written, not just held in memory.
		TestApplication.resetSingletons();
		assertEquals("大象", Session.getInstance().getCurUserInfo().nickName);
	}

	@Test
	public void anonymousAndLoggedOut() throws Exception {
		UserInfo sidUser = new UserInfo();
		// A user with only a sid and no uid is kept and returned, but does not count as logged in.
		sidUser.sid = "sid";
		Session.getInstance().login(sidUser);
		assertFalse(Session.getInstance().isLogined());
		assertEquals("sid", Session.getInstance().getUserInfo().sid);

		Session.getInstance().logout();
		TestApplication.resetSingletons();
		assertNull(Session.getInstance().getCurUserInfo());
		try {
			// After logout, getUserInfo throws IllegalUserException while getCurUserInfo returns
			// null.
			Session.getInstance().getUserInfo();
			fail();
		} catch (IllegalUserException expected) {
			// no user
		}
	}
}
