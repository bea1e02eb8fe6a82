/*
 * Logs in on the server with a third-party identity, POSTing fields of AuthUserInfo and parsing
 * the reply as UserInfo. Before handing the user to the listener it copies the profile stored in
 * preferences onto it. Request errors and auth failures go to separate listener methods, each with
 * its int code.
 */
package com.jx.android.elephant.account.action;

import android.support.v4.util.ArrayMap;

import com.jx.android.elephant.account.IAccountAction;
import com.jx.android.elephant.account.auth.AuthUserInfo;
import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.PrefsUtil;

import unnamed.RequestError;

public class LoginAction extends GsonRequestWrapper<UserInfo> implements IAccountAction {

	private OnLoginListener mListener;
	private AuthUserInfo mUserInfo;

	public interface OnLoginListener {

		public void onLoginSuccess(UserInfo userInfo);

		public void onLoginFail(int e);

		public void onLoginAuthFailure(int error);
	}

	public LoginAction(AuthUserInfo userInfo, OnLoginListener listener) {
		mUserInfo = userInfo;
		mListener = listener;
	}

	@Override
	public void doAction() {
		// 1: POST
		start(1, UserInfo.class);
	}

	@Override
	protected String generalUrl() {
		return WaquAPI.getInstance().USER_LOGIN;
	}

	@Override
	protected ArrayMap<String, String> getPostParams() {
		ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
		// mUserInfo must be non-null; its fields are put into the map as they are, nulls included.
		params.put("thirdPartyId", mUserInfo.snsId);
		params.put("source", mUserInfo.type);
		params.put("picAddress", mUserInfo.profileUrl);
		params.put("nickName", mUserInfo.nickname);
		// unionId is sent only for type "02", the code AuthHandler maps to WeixinAuth.
		if ("02".equals(mUserInfo.type)) {
			params.put("unionId", mUserInfo.unionid);
		}
		return params;
	}

	@Override
	protected void onSuccess(UserInfo userInfo) {
		if (userInfo != null) {
			// The locally stored profile replaces whatever the reply held. A null reply skips this
			// step but is still passed to onLoginSuccess, so listeners must check for null.
			userInfo.profile = PrefsUtil.getProfile();
		}
		if (mListener != null) {
			mListener.onLoginSuccess(userInfo);
		}
	}

	@Override
	protected void onError(int e, RequestError error) {
		if (mListener != null) {
			mListener.onLoginFail(e);
		}
	}

	@Override
	protected void onAuthFailure(int error) {
		if (mListener != null) {
			mListener.onLoginAuthFailure(error);
		}
	}
}
