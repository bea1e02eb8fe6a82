/*
 * Builds an ordered list of request parameters that starts with fixed client fields, read in the
 * constructor from config, the device, the current session and preferences; callers then add their
 * own pairs and take the list. Nothing is sorted or de-duplicated, so pairs keep insertion order.
 */
package com.jx.android.elephant.config;

import android.os.Build;

import com.jx.android.elephant.BullApplication;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 参数构建器
 */
public class ParamBuilder {

	private ArrayList<NameValuePair> params;

	public static final int PAGE_SIZE = 10;

	public static final int PAGE_BIG_SIZE = 30;

	public static final String START = "start";

	public static final String OFFSET = "offset";

	public static final String SIZE = "size";

	public ParamBuilder() {
		this.params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("platform", Config.PLATFORM));
		params.add(new BasicNameValuePair("appName", Config.CLIENT_TAG));
		params.add(new BasicNameValuePair("sid", DeviceUtil.getMacAddress()));
		UserInfo user = Session.getInstance().getCurUserInfo();
		// uid is added only for a current user who is not a sid user; otherwise the list has no
		// uid entry.
		if (user != null && !user.isSidUser()) {
			params.add(new BasicNameValuePair("uid", user.uid));
		}
		params.add(new BasicNameValuePair("partner", Config.PARTNER_ID));
		params.add(new BasicNameValuePair("appVersion", BullApplication.getInstance().getVersionName()));
		params.add(new BasicNameValuePair("brand", Build.BRAND));
		params.add(new BasicNameValuePair("model", Build.MODEL));
		params.add(new BasicNameValuePair("isWifi", NetworkUtil.isWifiAvailable() ? "true" : "false"));
		params.add(new BasicNameValuePair("osVersion", String.valueOf(Build.VERSION.SDK_INT)));
		// The launch count defaults to 1 when nothing is stored yet.
		params.add(new BasicNameValuePair("lhNum", String.valueOf(PrefsUtil.getCommonIntPrefs(Constants.FLAG_APP_LAUNCH_COUNT, 1))));
	}

	/**
	 * Appends without replacing: adding a key that already exists, such as uid, leaves two pairs
	 * with that key.
	 */
	public void append(String key, String value) {
		params.add(new BasicNameValuePair(key, value));
	}
	
	public void append(String key, long value) {
		params.add(new BasicNameValuePair(key, String.valueOf(value)));
	}

	public void append(String key, int value) {
		params.add(new BasicNameValuePair(key, String.valueOf(value)));
	}
	
	public void append(String key, double value) {
		params.add(new BasicNameValuePair(key, String.valueOf(value)));
	}
	
	public void append(String key, boolean value) {
		params.add(new BasicNameValuePair(key, String.valueOf(value)));
	}

	/**
	 * Returns the internal list itself, not a copy, so later appends show up in it and edits by
	 * the caller change the builder.
	 */
	public List<NameValuePair> getParamList() {
		return params;
	}
	
	/**
	 * This also removes the default client fields from the constructor, leaving an empty list.
	 */
	public void clear() {
		params.clear();
	
	}
}
