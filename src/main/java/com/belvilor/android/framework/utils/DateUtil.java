/*
 * Formats millisecond timestamps with a given pattern, using the default locale and time zone.
 */
package com.belvilor.android.framework.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateUtil {

	public static String formatDate(long time, String pattern) {
		// A new SimpleDateFormat on each call, so concurrent callers never share one formatter.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	/**
	 * 当天日期，如20170105
	 */
	public static String getYearConcatDay() {
		return formatDate(System.currentTimeMillis(), "yyyyMMdd");
	}
}
