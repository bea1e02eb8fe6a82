package com.belvilor.android.framework;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The framework Application for tests (the app's own Application is not built yet), with a settable
 * version code for the database upgrade and helpers shared by the framework tests.
 */
public class TestApplication extends Application {

	public static int versionCode = 1;

	@Override
	public void onCreate() {
		super.onCreate();
		// Robolectric keeps static fields between tests; each test starts with fresh singletons.
		resetSingletons();
	}

	@Override
	public int getVersionCode() {
		return versionCode;
	}

	public static void resetSingletons() {
		reset("com.belvilor.android.framework.store.db.DaoManager", "mInstance");
		reset("com.belvilor.android.framework.session.Session", "instance");
		reset("com.belvilor.android.framework.lib.RequestService", "instance");
		reset("com.belvilor.android.framework.analytics.Analytics", "instance");
	}

	private static void reset(String className, String fieldName) {
		try {
			Field field = Class.forName(className).getDeclaredField(fieldName);
			field.setAccessible(true);
			field.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs the main looper until done holds (Volley delivers its callbacks there).
	 */
	public static void idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
