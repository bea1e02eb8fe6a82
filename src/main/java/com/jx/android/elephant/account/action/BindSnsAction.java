/*
 * Binds a third-party account by POSTing its auth token and parsing the reply as BindSnsContent.
 * Type "02" selects the BIND_WEIXIN endpoint and the code param; any other type, null included,
 * goes to BIND_ALIPAY with authCode. The reply's success flag, not only a completed request,
 * decides which listener method fires.
 */
package com.jx.android.elephant.account.action;

import android.support.v4.util.ArrayMap;

import com.jx.android.elephant.account.BindSnsListener;
import com.jx.android.elephant.account.auth.AuthUserInfo;
import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.BindSnsContent;
import com.belvilor.android.framework.lib.GsonRequestWrapper;

import unnamed.RequestError;

public class BindSnsAction extends GsonRequestWrapper<BindSnsContent> {

	private String mBindType;
	private AuthUserInfo mAuthUserInfo;
	private BindSnsListener mBindSnsListener;

	public BindSnsAction(String type, AuthUserInfo userInfo, BindSnsListener listener) {
		this.mBindType = type;
		this.mAuthUserInfo = userInfo;
		this.mBindSnsListener = listener;
	}

	public void doAction() {
		// 1: POST
		start(1, BindSnsContent.class);
	}

	@Override
	protected String generalUrl() {
		// Literal first in equals, so a null mBindType falls through to BIND_ALIPAY instead of
		// throwing.
		return "02".equals(mBindType) ? WaquAPI.getInstance().BIND_WEIXIN : WaquAPI.getInstance().BIND_ALIPAY;
	}

	@Override
	protected ArrayMap<String, String> getPostParams() {
		ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
		if ("02".equals(mBindType)) {
			// mAuthUserInfo must be non-null here; the param key follows the same type test as
			// generalUrl, so both branches must change together.
			params.put("code", mAuthUserInfo.token);
		} else {
			params.put("authCode", mAuthUserInfo.token);
		}
		return params;
	}

	@Override
	protected void onSuccess(BindSnsContent bindSnsContent) {
		if (mBindSnsListener != null) {
			// A null body, or a parsed reply whose success is false, is reported as a failure with
			// the reply's msg, or "" when there is no reply.
			if (bindSnsContent != null && bindSnsContent.success) {
				mBindSnsListener.onBindSuccess(mBindType, bindSnsContent);
			} else {
				mBindSnsListener.onBindFail(mBindType, bindSnsContent == null ? "" : bindSnsContent.msg);
			}
		}
	}

	@Override
	protected void onError(int e, RequestError error) {
		if (mBindSnsListener != null) {
			// Network errors carry no server message, so an empty string is passed.
			mBindSnsListener.onBindFail(mBindType, "");
		}
	}

	@Override
	protected void onAuthFailure(int error) {
		if (mBindSnsListener != null) {
			mBindSnsListener.onBindFail(mBindType, "");
		}
	}
}
