/*
 * Callback for the SNS bind request; both methods get the bind type code back, so one listener can
 * serve several types.
 */
package com.jx.android.elephant.account;

import com.jx.android.elephant.content.BindSnsContent;

public interface BindSnsListener {

	/**
	 * 绑定成功
	 */
	public void onBindSuccess(String snsType, BindSnsContent content);

	/**
	 * 绑定失败
	 */
	public void onBindFail(String snsType, String msg);
}
