/*
 * Contract for a third-party auth provider, plus error codes built from DATA_ERROR, giving 100,
 * 101 and 102.
 */
package com.jx.android.elephant.account.auth;

import android.app.Activity;

public interface IAuth {

	public static final int DATA_ERROR = 100;// 数据错误
	public static final int DATA_ID_EMPTY = DATA_ERROR + 1;// 身份标识为空
	public static final int DATA_USER_INFO_ERROR = DATA_ERROR + 2;// 获取用户信息失败

	/**
	 * 验证认证
	 */
	public void auth(Activity mActivity, OnAuthListener listener);

	/**
	 * 取消授权
	 */
	public void unAuth();
}
