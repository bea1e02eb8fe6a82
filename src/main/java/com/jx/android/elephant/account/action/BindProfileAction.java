/*
 * Sends a POST that binds a profile id to the account and reports only pass or fail to the
 * listener; the response body is not read. The base wrapper drives the request, calling generalUrl
 * and getPostParams to build it, then one of onSuccess, onError or onAuthFailure.
 */
package com.jx.android.elephant.account.action;

import android.support.v4.util.ArrayMap;

import com.jx.android.elephant.account.IAccountAction;
import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.belvilor.android.framework.lib.StringRequestWrapper;

import unnamed.RequestError;

public class BindProfileAction extends StringRequestWrapper implements IAccountAction {

	private OnBindProfileListener mListener;
	private String mProfile;

	public interface OnBindProfileListener {

		public void onBindProfileSuccess();

		public void onBindProfileFail();
	}

	public BindProfileAction(String profile, OnBindProfileListener listener) {
		mProfile = profile;
		mListener = listener;
	}

	@Override
	public void doAction() {
		// 1: POST
		start(1);
	}

	@Override
	protected String generalUrl() {
		return WaquAPI.getInstance().USER_BIND_PROFILE;
	}

	@Override
	protected ArrayMap<String, String> getPostParams() {
		// Base params are built for the same endpoint that generalUrl returns, then the profile id
		// is added under the key profile.
		ArrayMap<String, String> params = PostParams.getPostParams(WaquAPI.getInstance().USER_BIND_PROFILE);
		params.put("profile", mProfile);
		return params;
	}

	@Override
	protected void onSuccess(String response) {
		// A null listener is allowed; the result is then dropped silently.
		if (mListener != null) {
			mListener.onBindProfileSuccess();
		}
	}

	@Override
	protected void onError(int e, RequestError error) {
		if (mListener != null) {
			mListener.onBindProfileFail();
		}
	}

	/**
	 * Auth failure is reported as a failure, as errors are.
	 */
	@Override
	protected void onAuthFailure(int error) {
		if (mListener != null) {
			mListener.onBindProfileFail();
		}
	}
}
