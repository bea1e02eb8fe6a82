/*
 * Reads and writes typed values in one private SharedPreferences file opened through the
 * application context. Saves use apply(), which updates the in-memory values at once and writes to
 * disk in the background, so a read right after a save already sees the new value. On top of this
 * it keeps the profile string and a live id for each user.
 */
package com.belvilor.android.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.store.model.UserInfo;

/**
 * 公共配置，保存在SharedPreferences中
 */
public class PrefsUtil {

	private static final String COMMON_PREFS = "common_prefs";
	private static final String KEY_PROFILE = "profile";

	private static SharedPreferences getCommonPrefs() {
		// Looked up on each call, which requires Application.getInstance() to be set.
		return Application.getInstance().getSharedPreferences(COMMON_PREFS, Context.MODE_PRIVATE);
	}

	public static String getCommonStringPrefs(String key, String defValue) {
		// Returns defValue when the key is absent. Reading a key stored as another type throws
		// ClassCastException.
		return getCommonPrefs().getString(key, defValue);
	}

	public static void saveCommonStringPrefs(String key, String value) {
		getCommonPrefs().edit().putString(key, value).apply();
	}

	public static int getCommonIntPrefs(String key, int defValue) {
		return getCommonPrefs().getInt(key, defValue);
	}

	public static void saveCommonIntPrefs(String key, int value) {
		getCommonPrefs().edit().putInt(key, value).apply();
	}

	public static long getCommonLongPrefs(String key, long defValue) {
		return getCommonPrefs().getLong(key, defValue);
	}

	public static void saveCommonLongPrefs(String key, long value) {
		getCommonPrefs().edit().putLong(key, value).apply();
	}

	public static boolean getCommonBooleanPrefs(String key, boolean defValue) {
		return getCommonPrefs().getBoolean(key, defValue);
	}

	public static void saveCommonBooleanPrefs(String key, boolean value) {
		getCommonPrefs().edit().putBoolean(key, value).apply();
	}

	public static void deleteCommonKey(String key) {
		getCommonPrefs().edit().remove(key).apply();
	}

	/**
	 * 渠道信息，首次启动时写入
	 */
	public static String getProfile() {
		// Returns "" when no profile has been saved.
		return getCommonStringPrefs(KEY_PROFILE, "");
	}

	public static void saveProfile(String profile) {
		saveCommonStringPrefs(KEY_PROFILE, profile);
	}

	/**
	 * 记录用户正在进行的直播，按用户区分
	 */
	public static void setLiveLsid(UserInfo user, String key, String lsid) {
		if (user == null) {
			return;
		}
		// The key gets the uid as a suffix. For example, key "live" and uid "u7" store under
		// "live_u7", and a null uid gives "live_null".
		saveCommonStringPrefs(key + "_" + user.uid, lsid);
	}
}
