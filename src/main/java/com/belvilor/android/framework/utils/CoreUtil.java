/*
 * Builds request signatures and password digests as MD5 hex over joined strings plus a fixed key
 * held in the class. as and ps differ only in argument order; ps puts did after appName. ms hashes
 * the password first, then hashes that hex with the salt and the password key.
 */
package com.belvilor.android.framework.utils;

/**
 * 请求签名与密码摘要。
 * 原算法不详，这里按参数顺序拼接后加密钥取MD5。
 */
public class CoreUtil {

	private static final String SIGN_KEY = "wq_core_sign";
	private static final String PWD_KEY = "wq_core_pwd";

	/**
	 * 初始化；签名密钥是固定的，无需准备
	 */
	public static void eqs() {
	}

	/**
	 * 接口请求签名ak
	 */
	public static String as(long ts, String did, String platform, String vn, String appName, String packageName, String path) {
		return CommonUtil.getMd5String(join(String.valueOf(ts), did, platform, vn, appName, packageName, path) + SIGN_KEY);
	}

	/**
	 * 视频解析请求签名
	 */
	public static String ps(long ts, String platform, String vn, String appName, String did, String vk, String uid) {
		return CommonUtil.getMd5String(join(String.valueOf(ts), platform, vn, appName, did, vk, uid) + SIGN_KEY);
	}

	/**
	 * 密码摘要，salt为空时只用密钥
	 */
	public static String ms(String pwd, String salt) {
		return CommonUtil.getMd5String(CommonUtil.getMd5String(pwd == null ? "" : pwd) + (salt == null ? "" : salt) + PWD_KEY);
	}

	private static String join(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			// Every part, including the last, is followed by '|', and a null part becomes empty.
			// For example, ("1", null, "x") gives "1||x|", so the argument order changes the
			// signature.
			sb.append(part == null ? "" : part).append('|');
		}
		return sb.toString();
	}
}
