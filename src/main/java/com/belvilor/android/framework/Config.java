/*
 * Compile-time switches and identifiers for the app, plus two static getters that read live
 * values: the version name from the Application singleton and the parse API base URL from common
 * preferences. The URL key falls back to a second preference key and then to an empty string.
 */
package com.belvilor.android.framework;

import com.belvilor.android.framework.utils.PrefsUtil;

/**
 * 应用配置
 */
public class Config {

	/**
	 * 日志关闭，正式包为true：不输出日志，接口使用线上地址
	 */
	public static final boolean LOG_CLOSED = true;

	/**
	 * 是否上报统计
	 */
	public static final boolean ANALYTICS = true;

	/**
	 * 是否展示广告
	 */
	public static final boolean AD_OPENED = true;

	public static final String PLATFORM = "android";

	/**
	 * 客户端标识，接口参数appName
	 */
	public static final String CLIENT_TAG = "elephant";

	/**
	 * 包标识，用于本地目录和意见反馈
	 */
	public static final String PACKAGE_ID = "elephant";

	/**
	 * 渠道号；4位渠道号同时作为注册邀请码
	 */
	public static final String PARTNER_ID = "general";

	/**
	 * 渠道包预置的邀请码，通用包为空
	 */
	public static final String MASTER_ROOM_ID = "";

	public static final String DEFAULT_DATABASE = "elephant.db";

	/**
	 * 视频解析接口地址的配置项
	 */
	private static final String AUTH_URL_KEY = "url_auth_api";

	/**
	 * 版本号，接口参数vn
	 */
	public static String getVn() {
		// Needs Application.onCreate to have run first, because getInstance is null before that.
		return Application.getInstance().getVersionName();
	}

	/**
	 * 视频解析接口，取自配置url_auth_api（未配置时为接口地址url_waqu_api），以/结尾，后面接来源和视频id
	 */
	public static String getAuthUrl() {
		String url = PrefsUtil.getCommonStringPrefs(AUTH_URL_KEY, PrefsUtil.getCommonStringPrefs("url_waqu_api", ""));
		// Adds a trailing slash unless the value is empty or already ends with one, e.g. "a/b"
		// becomes "a/b/" and "" stays "".
		return url.length() == 0 || url.endsWith("/") ? url : url + "/";
	}
}
