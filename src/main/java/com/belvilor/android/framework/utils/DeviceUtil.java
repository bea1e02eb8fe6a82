/*
 * Supplies a device identifier, worked out on the first call and kept in a static field.
 */
package com.belvilor.android.framework.utils;

import android.provider.Settings;

import com.belvilor.android.framework.Application;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * 设备信息
 */
public class DeviceUtil {

	private static String sMacAddress;

	/**
	 * 设备标识：wlan0的MAC地址，取不到时用ANDROID_ID
	 */
	public static String getMacAddress() {
		if (StringUtil.isNotNull(sMacAddress)) {
			return sMacAddress;
		}
		String mac = null;
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : interfaces) {
				if ("wlan0".equalsIgnoreCase(nif.getName())) {
					byte[] bytes = nif.getHardwareAddress();
					if (bytes != null && bytes.length > 0) {
						StringBuilder sb = new StringBuilder();
						for (byte b : bytes) {
							// Each byte becomes two lowercase hex digits and a ':'. For example,
							// bytes 0x0a and 0xff give "0a:ff:", and the next step removes the
							// trailing colon.
							sb.append(String.format("%02x:", b));
						}
						sb.deleteCharAt(sb.length() - 1);
						mac = sb.toString();
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		// ANDROID_ID is read only when no wlan0 address was found and the application instance
		// exists.
		if (StringUtil.isNull(mac) && Application.getInstance() != null) {
			mac = Settings.Secure.getString(Application.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// Stored as "" instead of null, so callers always get a non-null string.
		sMacAddress = mac == null ? "" : mac;
		return sMacAddress;
	}
}
