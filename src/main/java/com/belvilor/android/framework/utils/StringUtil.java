/*
 * String helpers: a blank test that treats null and whitespace-only text alike, separator joins
 * for arrays and lists, and a formatter that turns a millisecond duration into a clock string.
 */
package com.belvilor.android.framework.utils;

import java.util.List;
import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * null、空串或只有空白时为true
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotNull(String str) {
		return !isNull(str);
	}

	public static String join(String[] items, String separator) {
		StringBuilder sb = new StringBuilder();
		if (items != null) {
			// A separator goes only between items, so {"a","b"} with "," gives "a,b"; a null item
			// is appended as the text null, and a null array gives the empty string.
			for (int i = 0; i < items.length; i++) {
				if (i > 0) {
					sb.append(separator);
				}
				sb.append(items[i]);
			}
		}
		return sb.toString();
	}

	public static String join(List<String> items, String separator) {
		// A null list yields the empty string, as the array join does for a null array.
		return items == null ? "" : join(items.toArray(new String[items.size()]), separator);
	}

	/**
	 * 毫秒时长转为 时:分:秒（不足一小时为 分:秒）
	 */
	public static String generateTime(long time) {
		// Negative durations clamp to zero and leftover milliseconds are dropped. Example: 3725000
		// ms is 3725 s, giving 1 h, 2 min, 5 s and so 01:02:05, while 65000 ms has no hours and
		// gives 01:05.
		long totalSeconds = Math.max(0, time / 1000);
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;
		return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
				: String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
