/*
 * Exercises the Settings screen for a seeded logged-in user, with each test reaching it through
 * the Me tab of the main screen. The tests cover the rows shown, the screens they request, the
 * notification switches saved to and read back from the backend, and cache clearing over real
 * files. The update test publishes a newer release on the backend, accepts the offer, fails the
 * download with no network, retries, and inspects the install intent through FileProvider. Waits
 * use the backend log, fixed pumps, or polling until the text appears.
 */
package com.jx.android.elephant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.FileHelper;
import com.jx.android.elephant.AppDriver;
import com.jx.android.elephant.R;
import com.jx.android.elephant.dialog.DownloadDialog;
import com.jx.android.elephant.player.httpproxy.VideoCacheHttpProxy;
import com.jx.android.elephant.ui.widget.SlipButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

import backend.BackendServer;

/** The Settings screen and its rows, notification settings, clearing the cache, the update download. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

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
	public void settingsShowsPhoneVersionAndCacheAndItsRowsOpenTheirScreens() {
		Activity settings = openSettings();
		assertEquals("13800000001", Steps.text(settings, R.id.tv_user_phone));
		// "1.0.4V" is the app's own version, shown on the check-update row.
		assertTrue(AppDriver.visibleTexts(settings).containsAll(Arrays.asList("检查更新", "1.0.4V")));
		// The cache starts empty in a fresh test process and shows as "0M".
		assertEquals("0M", Steps.text(settings, R.id.tv_app_cache));
		// opened only records the requested activity, so each row is checked without leaving
		// Settings.
		assertEquals(SettingNotifyActivity.class, opened(settings, R.id.tv_set_notify));
		assertEquals(FeedbackCenterActivity.class, opened(settings, R.id.tv_user_feedback));
		assertEquals(SetPwdActivity.class, opened(settings, R.id.tv_set_pswd));
		assertEquals(CommonWebviewActivity.class, opened(settings, R.id.rl_fire_bull_community));
	}

	@Test
	public void aNotificationSwitchTurnedOffIsSavedAndReadBack() {
		Activity settings = openSettings();
		settings.findViewById(R.id.tv_set_notify).performClick();
		Activity notify = AppDriver.follow(settings, 1500);
		SlipButton vote = notify.findViewById(R.id.slip_vote);
		assertTrue(vote.getCurrentState());
		// The switch reacts to touch events and not to performClick, so a down-up pair is sent.
		touch(vote);
		AppDriver.waitForLog(mServer, "POST /api/v1/user/updateNotifySetting.json");
		// The short pump after the request is logged lets the response update the switch.
		AppDriver.pump(300);
		assertFalse(vote.getCurrentState());

		// A fresh instance loads its state from the server, so the off state shows it was saved.
		// The gift switch, left untouched, stays on.
		Activity again = AppDriver.start(new Intent(settings, SettingNotifyActivity.class));
		AppDriver.pump(1500);
		assertFalse(((SlipButton) again.findViewById(R.id.slip_vote)).getCurrentState());
		assertTrue(((SlipButton) again.findViewById(R.id.slip_gift)).getCurrentState());
		assertTrue(AppDriver.post(mServer, Session.getInstance().getCurUserInfo().token,
				"api/v1/user/getNotifySetting.json").contains("\"vote\":false"));
	}

	@Test
	public void clearingTheCacheDeletesItAndTheSizeDrops() throws IOException {
		MainActivity main = Steps.launchAs(mServer, "13800000001");
		// The video cache file is 3<<20 = 3 MiB and the download is 1<<20 = 1 MiB, which together
		// display as "4.00MB".
		File video = sized(new File(VideoCacheHttpProxy.getCachePath(), "v1.mp4"), 3 << 20);
		File download = sized(new File(FileHelper.getRealDownloadingDir(), "qudian_v2.mp4"), 1 << 20);
		Activity settings = openSettings(main);
		// The size is computed off the main thread, so the test polls until the text appears.
		assertTrue(Steps.waitFor(() -> "4.00MB".equals(Steps.text(settings, R.id.tv_app_cache))));

		settings.findViewById(R.id.layout_clear_app_cache).performClick();
		assertTrue(Steps.waitFor(() -> "0M".equals(Steps.text(settings, R.id.tv_app_cache))));
		assertEquals("缓存已经全部清空", ShadowToast.getTextOfLatestToast());
		assertFalse(video.exists());
		assertFalse(download.exists());
	}

	@Test
	public void aNewerVersionIsDownloadedFromTheServerThenItsInstallIsAsked() {
		// Posting versionCode 105 to the backend's release endpoint makes the server offer a
		// version newer than the app's.
		AppDriver.post(mServer, null, "m/release", "versionCode", "105", "description", "新版本105");
		Activity settings = openSettings();
		// The reset makes Steps.updateOffer find the offer dialog and not an earlier one.
		ShadowDialog.reset();
		checkUpdate(settings);
		AppDriver.waitForLog(mServer, "GET /m/and");
		AppDriver.pump(500);
		AlertDialog offer = Steps.updateOffer();
		// The description is the first child of the first child of the dialog view, so this
		// depends on the offer's layout.
		ViewGroup text = (ViewGroup) ((ViewGroup) shadowOf(offer).getView()).getChildAt(0);
		assertEquals("新版本105", ((TextView) text.getChildAt(0)).getText().toString());
		// with no network the download offers a retry, which downloads once the network is back
		ConnectivityManager cm = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored before the retry.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.pump(200);
		assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadDialog);
		View reload = ShadowDialog.getLatestDialog().findViewById(R.id.tv_reload);
		assertEquals(View.VISIBLE, reload.getVisibility());
		shadowOf(cm).setActiveNetworkInfo(network);
		reload.performClick();

		Intent install = null;
		// This polls for the install intent for up to 100 × 100 ms, about 10 seconds, and stops as
		// soon as one is started.
		for (int i = 0; i < 100 && install == null; i++) {
			AppDriver.pump(100);
			install = shadowOf(settings).getNextStartedActivity();
		}
		assertEquals("application/vnd.android.package-archive", install.getType());
		// the installer reads the private file through the app's FileProvider, with leave to read it
		assertEquals("content", install.getData().getScheme());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The FileProvider is created for the intent's authority so that the content resolver
		// query below can be answered.
		Robolectric.buildContentProvider(FileProvider.class).create(settings.getPackageManager().resolveContentProvider(install.getData().getAuthority(), 0));
		File apk = new File(settings.getFilesDir(), "elephant_105.apk");
		try (Cursor file = settings.getContentResolver().query(install.getData(), null, null, null, null)) {
			assertTrue(file.moveToFirst());
			// Display name and size must match the private file, so the URI points at the
			// downloaded apk.
			assertEquals(apk.getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			assertEquals(apk.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
		}
		// The apk must be larger than 256 × 1024 = 262144 bytes, so a small error body saved in
		// its place would fail.
		assertTrue(apk.length() > 256 * 1024);
		assertTrue(mServer.log().toString().contains("GET /files/"));
		// Asking to install leaves Settings open.
		assertFalse(settings.isFinishing());
	}

	@Test
	public void checkingWithNoNewerVersionSaysItIsTheLatest() {
		Activity settings = openSettings();
		checkUpdate(settings);
		AppDriver.waitForLog(mServer, "GET /m/and");
		AppDriver.pump(500);
		assertEquals("当前已经是最新版本", ShadowToast.getTextOfLatestToast());
	}

	private Activity openSettings() {
		return openSettings(Steps.launchAs(mServer, "13800000001"));
	}

	/** 我, then its settings button. */
	private static Activity openSettings(MainActivity main) {
		Steps.tab(main, "我");
		main.findViewById(R.id.img_settings_report).performClick();
		Activity settings = AppDriver.follow(main, 1000);
		assertEquals(SettingsActivity.class, settings.getClass());
		return settings;
	}

	/** Taps the shown 检查更新 row. */
	private static void checkUpdate(Activity settings) {
		// isShown fails if the row or any of its parents is hidden.
		assertTrue(settings.findViewById(R.id.rl_check_update).isShown());
		settings.findViewById(R.id.rl_check_update).performClick();
	}

	/** Taps the row and returns the screen it asks for (not started). */
	private static Class<?> opened(Activity settings, int row) {
		settings.findViewById(row).performClick();
		// This returns null if the row started nothing, which the next assertion rejects.
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertNotEquals(null, next);
		try {
			return Class.forName(next.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A finger down and up on the switch. */
	private static void touch(View view) {
		// The down and up events share a start time, are 50 ms apart, and land at (5, 5) inside
		// the view.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	private static File sized(File file, int bytes) throws IOException {
		file.getParentFile().mkdirs();
		try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
			// setLength gives the file its exact size without writing any data. Missing parent
			// directories are created first.
			f.setLength(bytes);
		}
		return file;
	}
}
