/*
 * Base for app-supplied client details that Analytics puts at the top of each flushed batch;
 * subclasses supply the four values and getHeader joins them into one line.
 */
package com.belvilor.android.framework.analytics;

import android.content.Context;

/**
 * 统计上报时附带的客户端信息，由应用提供
 */
public abstract class AbstractClientInfo {

	protected Context mContext;

	public AbstractClientInfo(Context context) {
		mContext = context;
	}

	protected abstract String getMacAddress();

	protected abstract String getAppName();

	protected abstract String getAppVersion();

	protected abstract String getSpecialHeaderInfo();

	/**
	 * 一行客户端信息，附在每批事件前
	 */
	String getHeader() {
		StringBuilder sb = new StringBuilder();
		sb.append("did:").append(getMacAddress());
		sb.append("\tapp:").append(getAppName());
		sb.append("\tver:").append(getAppVersion());
		// The extra field is appended only when non-null, e.g. m, a, 1 with no extra gives
		// "did:m\tapp:a\tver:1".
		String special = getSpecialHeaderInfo();
		if (special != null) {
			sb.append('\t').append(special);
		}
		return sb.toString();
	}
}
