/*
 * Drives the lock-pattern screens under Robolectric against a backend server that each test starts
 * fresh, with the session already logged in as one seeded phone. A screen is opened by passing the
 * bare host activity to that screen's invoke method. Patterns are drawn as synthetic touch
 * gestures on the pattern view, and the screen's message text, finish state and result intent are
 * then read. Server effects are checked through the request log, and SMS codes are read back from
 * the server for the same phone. tearDown stops the server so no state carries into the next test.
 */
package com.jx.android.elephant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.JsonUtil;
import com.github.ihsg.patternlocker.PatternLockerView;
import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import backend.BackendServer;

/** The lock pattern is set, checked, and reset after an SMS code, drawn on the pattern view. */
@RunWith(RobolectricTestRunner.class)
public class LockPatternTest {

	/**
	 * Shared by the session login in setUp and the SMS code lookups, so both refer to the same
	 * user.
	 */
	private static final String PHONE = "13800000001";

	private BackendServer mServer;
	/** The screen that asks for the pattern (in the app the withdraw and exchange screens). */
	private Activity mHost;

	@Before
	public void setUp() {
		mServer = AppDriver.startBackend();
		// The session is filled straight from the server's session JSON, so the lock screens start
		// logged in without passing through the login screen.
		Session.getInstance().login(JsonUtil.fromJson(mServer.sessionFor(PHONE), UserInfo.class));
		// A bare Activity taken through its whole lifecycle; it only serves as the starter handed
		// to the invoke methods, and AppDriver.follow reads the screen it started next.
		mHost = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void aPatternIsSetCheckedAndResetBySmsCode() {
		Activity setting = open(LockSettingActivity::invoke);
		// Drawing the same cells twice confirms the pattern; the result carries each cell as a
		// digit in row-major order of the 3x3 grid, so cells 0, 1, 2, 5 become "0125".
		draw(setting, 0, 1, 2, 5);
		draw(setting, 0, 1, 2, 5);
		assertResult(setting, Activity.RESULT_OK, "0125");
		assertTrue(mServer.log().contains("POST /api/v1/user/setPasswd.json -> 200"));

		// check opens a new checking screen, so this also shows that the pattern outlived the
		// setting screen.
		assertEquals(Activity.RESULT_OK, check(0, 1, 2, 5));

		Activity checking = open(LockCheckingActivity::invoke);
		// The reset link leads to the identify screen, and tapping get-code there makes the server
		// send the SMS code that lastSmsCode reads.
		Activity identify = tapAndFollow(checking, R.id.tv_reset_pwd);
		tapAndFollow(identify, R.id.tv_get_code);
		Activity newSetting = submitCode(identify, mServer.lastSmsCode(PHONE));
		draw(newSetting, 3, 4, 5, 8);
		draw(newSetting, 3, 4, 5, 8);
		assertResult(newSetting, Activity.RESULT_OK, "3458");
		// Results are passed up one level at a time, from the innermost screen outward: setting to
		// identify, then identify to checking, which then finishes with the new pattern.
		returnResult(newSetting, identify);
		returnResult(identify, checking);
		assertResult(checking, Activity.RESULT_OK, "3458");
		assertTrue(mServer.log().contains("POST /api/v1/user/updatePasswd.json -> 200"));

		assertEquals(Activity.RESULT_OK, check(3, 4, 5, 8));
		// After the reset the old pattern is refused.
		assertEquals(Activity.RESULT_CANCELED, check(0, 1, 2, 5));
	}

	@Test
	public void aShortPatternOrTwoDrawingsThatDifferAreNotSet() {
		Activity setting = open(LockSettingActivity::invoke);

		// The order matters: a three-cell drawing is refused with the too-short message formatted
		// with 4, a valid drawing then asks to draw again, and a different second drawing is
		// reported as not matching.
		draw(setting, 0, 1, 2);
		assertEquals(setting.getString(R.string.lock_pattern_too_short, 4), message(setting));
		draw(setting, 0, 1, 2, 5);
		assertEquals(setting.getString(R.string.lock_pattern_draw_again), message(setting));
		draw(setting, 0, 1, 2, 4);
		assertEquals(setting.getString(R.string.lock_pattern_not_same), message(setting));

		assertFalse(setting.isFinishing());
		// Disagreeing drawings must not reach the server at all.
		assertFalse(mServer.log().stream().anyMatch(line -> line.contains("setPasswd.json")));
	}

	@Test
	public void wrongPatternsCountDownTheTriesAndNoneLeftRefusesTheRightOne() {
		setPattern(0, 1, 2, 5);
		Activity checking = open(LockCheckingActivity::invoke);

		// Each wrong drawing shows the tries left, counting 4, 3, 2, 1, while the screen stays
		// open; the next wrong drawing after the loop closes it cancelled.
		for (int left = 4; left > 0; left--) {
			draw(checking, 6, 7, 8, 5);
			assertEquals(checking.getString(R.string.lock_pattern_wrong_remain, left), message(checking));
			assertFalse(checking.isFinishing());
		}
		draw(checking, 6, 7, 8, 5);
		assertTrue(checking.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(checking).getResultCode());

		// With no tries left even the right pattern is refused on a new checking screen, which
		// shows the toast asking for a reset.
		assertEquals(Activity.RESULT_CANCELED, check(0, 1, 2, 5));
		assertEquals("错误次数过多，请重置手势密码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aWrongSmsCodeDoesNotReplaceThePattern() {
		setPattern(0, 1, 2, 5);
		Activity identify = open(LockPwdIdentifyActivity::invoke);
		tapAndFollow(identify, R.id.tv_get_code);
		String code = mServer.lastSmsCode(PHONE);
		assertNotNull(code);

		// Picks a code that surely differs from the real one: "000000", unless that is the real
		// code, in which case "000001".
		Activity newSetting = submitCode(identify, code.equals("000000") ? "000001" : "000000");
		draw(newSetting, 3, 4, 5, 8);
		draw(newSetting, 3, 4, 5, 8);

		// The wrong code only shows up when the new pattern is sent: the setting screen stays
		// open, asks for a new pattern again, and the old pattern still works.
		assertFalse(newSetting.isFinishing());
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(newSetting.getString(R.string.lock_pattern_draw_new), message(newSetting));
		assertEquals(Activity.RESULT_OK, check(0, 1, 2, 5));
	}

	/** Opens a screen the way the asking screen does and returns it once started. */
	private Activity open(Consumer<Activity> invoke) {
		invoke.accept(mHost);
		// The assertion below fails when invoke started no new screen and follow handed back the
		// host itself.
		Activity opened = AppDriver.follow(mHost, 300);
		assertNotEquals(mHost, opened);
		return opened;
	}

	private Activity tapAndFollow(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return AppDriver.follow(activity, 1500);
	}

	private Activity submitCode(Activity identify, String code) {
		((TextView) identify.findViewById(R.id.edt_validate_code)).setText(code);
		Activity next = tapAndFollow(identify, R.id.tv_submit);
		// Submitting always leads to the setting screen, whatever the code; the code is checked
		// only when the new pattern is sent.
		assertTrue(next instanceof LockSettingActivity);
		return next;
	}

	private void setPattern(int... cells) {
		Activity setting = open(LockSettingActivity::invoke);
		draw(setting, cells);
		draw(setting, cells);
		// A finishing screen shows that both drawings matched and the pattern was accepted.
		assertTrue(setting.isFinishing());
	}

	/** Draws on a new checking screen; returns the result it closes with (RESULT_CANCELED while open). */
	private int check(int... cells) {
		Activity checking = open(LockCheckingActivity::invoke);
		draw(checking, cells);
		// A screen still open counts as RESULT_CANCELED, so a wrong drawing with tries left and a
		// refused one read the same.
		return checking.isFinishing() ? shadowOf(checking).getResultCode() : Activity.RESULT_CANCELED;
	}

	/** A finger going down on the first cell, through the others, and up on the last; then the requests run. */
	private static void draw(Activity activity, int... cells) {
		PatternLockerView view = activity.findViewById(R.id.pattern_lock_view);
		// All events share one down time, so the view sees them as a single gesture.
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			// The first cell gets ACTION_DOWN and each later cell ACTION_MOVE; at least one cell
			// is required, since the ACTION_UP reuses the last cell's position.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			touch(view, down, action, cells[i]);
		}
		touch(view, down, MotionEvent.ACTION_UP, cells[cells.length - 1]);
		// Lets the work posted by the gesture, including any server request, run before the caller
		// reads the screen.
		AppDriver.follow(activity, 1000);
	}

	/** Touches the centre of a cell of the 3x3 grid the view draws in its content area. */
	private static void touch(View view, long down, int action, int cell) {
		// The grid is a square sized from the shorter side of the content area and centred in it;
		// e.g. 900 by 1200 with no padding gives size 300 and a 150 vertical offset, so cell 5
		// (column 2, row 1) is touched at x 750, y 600.
		int w = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
		int h = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
		float size = Math.min(w, h) / 3f;
		float x = view.getPaddingLeft() + (w - 3 * size) / 2f + (cell % 3 + 0.5f) * size;
		float y = view.getPaddingTop() + (h - 3 * size) / 2f + (cell / 3 + 0.5f) * size;
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		// The event goes back to the MotionEvent pool once the view has handled it.
		event.recycle();
	}

	private static String message(Activity activity) {
		return ((TextView) activity.findViewById(R.id.tv_lock_msg)).getText().toString();
	}

	private static void assertResult(Activity activity, int resultCode, String pattern) {
		assertTrue(activity.isFinishing());
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(resultCode, shadow.getResultCode());
		// The pattern travels in the "flag_lock_pwd" extra as its digit string.
		assertEquals(pattern, shadow.getResultIntent().getStringExtra("flag_lock_pwd"));
	}

	/** As the system does when a screen started for result closes: its result reaches the screen that started it. */
	private static void returnResult(Activity child, Activity parent) {
		ShadowActivity shadow = shadowOf(child);
		// The child's own intent stands as the request, and the pump lets the parent's
		// onActivityResult work finish before the next step.
		shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		AppDriver.pump(50);
	}
}
