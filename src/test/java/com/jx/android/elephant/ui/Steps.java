package com.jx.android.elephant.ui;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.JsonUtil;
import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** A user's steps shared by the tests of the home, social and settings jobs. */
final class Steps {

	private Steps() {
	}

	/** A seed user of another device (uid and token). */
	static UserInfo user(BackendServer server, String phone) {
		return JsonUtil.fromJson(server.sessionFor(phone), UserInfo.class);
	}

	/** The user is logged in on this device and starts the app; it ends on home. */
	static MainActivity launchAs(BackendServer server, String phone) {
		Session.getInstance().login(user(server, phone));
		Activity main = AppDriver.launch(6000);
		AppDriver.waitForLog(server, "GET /api/v1/app/indicator.json");
		AppDriver.pump(300);
		return (MainActivity) main;
	}

	/** Taps the home tab of that title (首页, 钻石, 消息, 我). */
	static void tab(MainActivity main, String title) {
		tabView(main, title).performClick();
		AppDriver.pump(1500);
	}

	/** The unread-count badge shown on the home tab of that title, "" when hidden. */
	static String badge(MainActivity main, String title) {
		TextView badge = tabView(main, title).findViewById(R.id.tv_count_msg);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	private static View tabView(MainActivity main, String title) {
		View tab = AppDriver.viewWithText(main, title);
		while (!(tab.getParent() instanceof TabWidget)) {
			tab = (View) tab.getParent();
		}
		return tab;
	}

	/** Taps the shown view of that text, or the nearest one around it that takes taps (a list row); returns the top screen after. */
	static Activity tap(Activity activity, String text) {
		View view = AppDriver.viewWithText(activity, text);
		assertNotNull(text, view);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		return AppDriver.follow(activity, 1500);
	}

	/** The update offer (升级提示) last shown, or null. */
	static AlertDialog updateOffer() {
		AlertDialog offer = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && "升级提示".contentEquals(String.valueOf(Shadows.shadowOf((AlertDialog) d).getTitle()))) {
				offer = (AlertDialog) d;
			}
		}
		return offer;
	}

	/** Lets the app run until the condition holds (at most 10 s); returns whether it did. */
	static boolean waitFor(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			AppDriver.pump(100);
		}
		return condition.getAsBoolean();
	}

	static String text(Activity activity, int id) {
		TextView view = activity.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
	}

	/** Back from a screen: it finishes and the one behind it resumes. */
	static void back(Activity finished, Activity behind) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(behind);
		finished.finish();
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(behind);
		AppDriver.pump(1000);
	}
}
