package com.jx.android.elephant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.utils.PrefsUtil;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.ui.LaunchActivity;
import com.jx.android.elephant.utils.DbUpgradeUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * Does the parts of the launcher and the system that Robolectric leaves out: points the app's own
 * host settings at the backend stand-in, starts the screens the app asks for, and lets its threads
 * and the main looper run.
 */
public final class AppDriver {

	private static final String[] HOST_PREFS = {"url_waqu_api", "url_feedback_api", "url_op_api", "url_img_api",
			"url_static_api", "url_stat_api", "url_picstat_api", "url_app_update_api", "url_m_api", "url_wap_api"};

	private AppDriver() {
	}

	/** Singletons that a new process would not have (class, static field). */
	private static final String[][] SINGLETONS = {
			{"com.belvilor.android.framework.session.Session", "instance"},
			{"com.belvilor.android.framework.store.db.DaoManager", "mInstance"},
			{"com.belvilor.android.framework.lib.RequestService", "instance"},
			{"com.belvilor.android.framework.analytics.Analytics", "instance"},
			{"com.jx.android.elephant.config.WaquAPI", "instance"},
			{"com.jx.android.elephant.components.SensitiveWordManager", "sInstance"},
			{"com.jx.android.elephant.live.txy.control.LiveRoomControl", "mInstance"},
			{"com.jx.android.elephant.upload.controler.UploadLiveControler", "instance"},
			{"com.jx.android.elephant.live.manager.RoomGiftsManager", "mInstance"},
	};

	/**
	 * Robolectric keeps static fields between the tests of one JVM, while the app expects a new
	 * process: its singletons start empty, BullApplication is the current Application, and the
	 * DAOs are registered again as its onCreate does (DbUpgradeUtil.upgrade).
	 */
	private static void freshProcess() {
		try {
			for (String[] singleton : SINGLETONS) {
				Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
				field.setAccessible(true);
				field.set(null, null);
			}
			Field app = BullApplication.class.getDeclaredField("singleton");
			app.setAccessible(true);
			app.set(null, RuntimeEnvironment.getApplication());
			DbUpgradeUtil.upgrade();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the backend stand-in and points the app's host settings (and the JVM's https) at it. */
	public static BackendServer startBackend() {
		freshProcess();
		// As on Android, unbinding a service does not report a disconnect to its connection.
		shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
		BackendServer server = BackendServer.start();
		server.tlsTunnel().pointJvmAt();
		for (String key : HOST_PREFS) {
			PrefsUtil.saveCommonStringPrefs(key, server.url());
		}
		PrefsUtil.saveCommonStringPrefs("app_common_host", "online");
		// The app's own way to rebuild its URLs after the hosts change (as GetHostTask does).
		WaquAPI.instance = null;
		return server;
	}

	/**
	 * Starts LaunchActivity as the launcher does, then follows the screens the app opens, for at most
	 * the given time: it stops once the app has left LaunchActivity and settled for LAUNCH_SETTLE_MS.
	 */
	public static Activity launch(long millis) {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class);
		Activity launch = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
		return follow(launch, millis, true);
	}

	private static final long LAUNCH_SETTLE_MS = 1500;

	/** Lets the app run for about the given time, starting each screen it asks for; returns the top one. */
	public static Activity follow(Activity current, long millis) {
		return follow(current, millis, false);
	}

	private static Activity follow(Activity current, long millis, boolean untilLaunchLeft) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (untilLaunchLeft && !(current instanceof LaunchActivity)) {
				end = Math.min(end, System.currentTimeMillis() + LAUNCH_SETTLE_MS);
				untilLaunchLeft = false;
			}
			pump(25);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(current).getNextStartedActivity();
			}
			if (next != null && next.getComponent() != null) {
				current = start(next);
			}
		}
		return current;
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets real time pass for the app's threads and runs the main looper's due tasks. */
	public static void pump(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The texts of the shown TextViews (buttons and inputs included), in layout order. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File file) throws IOException {
		View root = activity.getWindow().getDecorView();
		int width = root.getWidth() > 0 ? root.getWidth() : 1080;
		int height = root.getHeight() > 0 ? root.getHeight() : 1920;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Hands the result of a finished screen to the screen that started it for a result. */
	public static void returnResult(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/**
	 * Posts form fields (name, value, ...) to a path of the stand-in as another client would, with the
	 * token header when one is given; returns the body (of an error status too).
	 */
	public static String post(BackendServer server, String token, String path, String... fields) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i + 1 < fields.length; i += 2) {
				form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(fields[i], "UTF-8"))
						.append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + path).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			if (token != null) {
				conn.setRequestProperty("token", token);
			}
			try (OutputStream out = conn.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The first shown view whose text is the given text, or null. */
	public static View viewWithText(Activity activity, String text) {
		return withText(activity.getWindow().getDecorView(), text);
	}

	private static View withText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = withText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Does the system's part for the services the app started: creates and starts each one and lists it among the
	 * running services (ActivityManager.getRunningServices), as the app checks; returns them.
	 */
	public static List<Service> runStartedServices() {
		List<Service> started = new ArrayList<>();
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
				info.service = intent.getComponent();
				List<ActivityManager.RunningServiceInfo> running = new ArrayList<>(
						((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE));
				running.add(info);
				shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
				started.add(Robolectric.buildService(type, intent).create().startCommand(0, 1).get());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return started;
	}

	/** Lets the app run until the stand-in's log holds a line containing the text (at most 20 s). */
	public static void waitForLog(BackendServer server, String text) {
		long end = System.currentTimeMillis() + 20000;
		while (!server.log().toString().contains(text) && System.currentTimeMillis() < end) {
			pump(100);
		}
	}

	/** The shown view with the text in a showing dialog that also shows dialogText, or null. */
	public static View viewInDialog(String dialogText, String text) {
		for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			View root = dialog.getWindow().getDecorView();
			if (dialog.isShowing() && withText(root, dialogText) != null) {
				return withText(root, text);
			}
		}
		return null;
	}

	/** Lets the app run until the condition holds (at most 15 s); returns whether it does. */
	public static boolean waitUntil(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			pump(100);
		}
		return condition.getAsBoolean();
	}
}
