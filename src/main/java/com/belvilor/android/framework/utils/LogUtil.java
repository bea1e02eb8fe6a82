/*
 * Thin wrapper over android.util.Log with one fixed tag.
 */
package com.belvilor.android.framework.utils;

import android.util.Log;

import com.belvilor.android.framework.Config;

/**
 * 日志输出，正式包（Config.LOG_CLOSED）不输出
 */
public class LogUtil {

	private static final String TAG = "framework";

	public static void d(String msg) {
		if (!Config.LOG_CLOSED) {
			// String.valueOf logs a null msg as the text "null".
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void e(Throwable e) {
		if (!Config.LOG_CLOSED) {
			Log.e(TAG, String.valueOf(e), e);
		}
	}
}
