package com.jx.android.elephant.snap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TabWidget;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.JsonUtil;
import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The way into the creation screens as a user goes: logged in, the main screen, the shoot tab's menu. */
final class CreateFlow {

	private CreateFlow() {
	}

	/** A seed user logged in (as a login on another device leaves him), the app launched to its main screen. */
	static Activity launchAs(BackendServer server, String phone) {
		Session.getInstance().login(JsonUtil.fromJson(server.sessionFor(phone), UserInfo.class));
		return AppDriver.launch(6000);
	}

	/** Taps the centre shoot button, then the menu item; returns the screen it opens. */
	static Activity shootMenu(Activity main, int item) {
		((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
		AppDriver.pump(300);
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(item).performClick();
		return AppDriver.follow(main, 2500);
	}

	/** Lets the app run until the screen asks for another one; returns that intent (not started), or null. */
	static Intent nextScreen(Activity from, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			AppDriver.pump(50);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(from).getNextStartedActivity();
			}
			if (next != null) {
				return next;
			}
		}
		return null;
	}

	/** Publishes from the publish screen with the title, as far as the stand-in's answer; returns the user's videos it lists. */
	static String publish(BackendServer server, Activity publish, String title) {
		((EditText) publish.findViewById(R.id.publishTitleET)).setText(title);
		publish.findViewById(R.id.publishBtn).performClick();
		AppDriver.runStartedServices();
		AppDriver.waitForLog(server, "/api/v1/video/publish.json");
		assertTrue(AppDriver.waitUntil(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast())));
		UserInfo me = Session.getInstance().getCurUserInfo();
		return AppDriver.post(server, me.token, "api/v1/user/publish/videos.json", "showUid", me.uid);
	}
}
