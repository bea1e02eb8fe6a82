/*
 * Reads the active network from ConnectivityManager. It reports whether the network is connected
 * and whether it is Wi-Fi or mobile.
 */
package com.belvilor.android.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvilor.android.framework.Application;

/**
 * 网络状态
 */
public class NetworkUtil {

	/**
	 * Returns null when the service is missing, and every caller treats that as no network.
	 */
	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiAvailable() {
		NetworkInfo info = getActiveNetworkInfo(Application.getInstance());
		// Needs both a connected state and the Wi-Fi type, so a Wi-Fi link that is still
		// connecting reports false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isMobileAvailable() {
		NetworkInfo info = getActiveNetworkInfo(Application.getInstance());
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * 当前网络类型：wifi、mobile，无网络时为空串
	 */
	public static String getNetMode() {
		NetworkInfo info = getActiveNetworkInfo(Application.getInstance());
		if (info == null || !info.isConnected()) {
			return "";
		}
		// Any connected type other than Wi-Fi, such as Ethernet, is reported as "mobile".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}
}
