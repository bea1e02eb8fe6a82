/*
 * Static helpers: null-safe emptiness checks, toasts that can be requested from any thread,
 * shortened display counts, MD5 hex digests, number-pattern checks and the first non-loopback IPv4
 * address.
 */
package com.belvilor.android.framework.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.belvilor.android.framework.Application;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 常用工具
 */
public class CommonUtil {

	public static boolean isEmpty(Collection<?> list) {
		return list == null || list.isEmpty();
	}

	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	public static void showToast(String msg) {
		showToast(Application.getInstance(), msg, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, int resId, int duration) {
		if (context != null) {
			showToast(context, context.getString(resId), duration);
		}
	}

	/**
	 * 非主线程调用时转到主线程显示
	 */
	public static void showToast(final Context context, final String msg, final int duration) {
		// A null context or an empty message shows nothing.
		if (context == null || StringUtil.isNull(msg)) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, duration).show();
		} else {
			// Posts to the main looper instead of showing directly, because a Toast made on a
			// thread without a looper cannot show.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, duration).show();
				}
			});
		}
	}

	/**
	 * 数量显示：一万以下原样显示，以上显示为x.x万，一亿以上显示为x.x亿
	 */
	public static String getFilterCount(long count) {
		// Examples: 9999 gives "9999", 12345 gives "1.2万", 20000 gives "2.0" and then "2万", and
		// 150000000 gives "1.5亿". Locale.US keeps the decimal mark a dot, so trimZero can match
		// ".0".
		if (count < 10000) {
			return String.valueOf(count);
		} else if (count < 100000000) {
			// Rounding can carry upward. For example, 99999 becomes 9.9999, which formats as
			// "10.0" and returns "10万".
			return trimZero(String.format(Locale.US, "%.1f", count / 10000f)) + "万";
		} else {
			return trimZero(String.format(Locale.US, "%.1f", count / 100000000f)) + "亿";
		}
	}

	private static String trimZero(String num) {
		return num.endsWith(".0") ? num.substring(0, num.length() - 2) : num;
	}

	/**
	 * 32位小写MD5
	 */
	public static String getMd5String(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Signum 1 reads the digest as positive, and %032x pads with leading zeros, so digests
			// that start with zero bytes still give 32 characters. A null str throws inside the
			// try and returns "".
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			LogUtil.e(e);
			return "";
		}
	}

	/**
	 * 固定电话，如010-12345678
	 */
	public static boolean isTel(String str) {
		// Accepts 0, then two or three digits, an optional hyphen and seven or eight digits. For
		// example, 0755-1234567 and 01012345678 both pass.
		return str != null && Pattern.matches("^0\\d{2,3}-?\\d{7,8}$", str);
	}

	public static boolean isQQ(String str) {
		// Five to eleven digits in all, and the first digit is not zero.
		return str != null && Pattern.matches("^[1-9]\\d{4,10}$", str);
	}

	public static boolean isMobilePhone(String str) {
		// Exactly eleven digits, starting with 1.
		return str != null && Pattern.matches("^1\\d{10}$", str);
	}

	/**
	 * 本机IPv4地址，取不到时为空串
	 */
	public static String getIpAddress() {
		try {
			// Returns the first match in enumeration order. If the interface list or an address
			// lookup throws, the method logs it and returns "".
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return "";
	}
}
