/*
 * Sends a GET logout request whose URL is built from the param list of a fresh ParamBuilder.
 * Success, error and auth failure all end in onLogoutSuccess, so the listener sees the same
 * callback whatever the server answers.
 */
package com.jx.android.elephant.account.action;

import com.jx.android.elephant.account.IAccountAction;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.belvilor.android.framework.lib.StringRequestWrapper;

import unnamed.RequestError;

public class LogoutAction extends StringRequestWrapper implements IAccountAction {

	private OnLogoutListener mListener;

	public interface OnLogoutListener {

		public void onLogoutSuccess();
	}

	public LogoutAction(OnLogoutListener listener) {
		mListener = listener;
	}

	@Override
	public void doAction() {
		// 0: GET
		start(0);
	}

	@Override
	protected String generalUrl() {
		ParamBuilder builder = new ParamBuilder();
		return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().USER_LOGOUT);
	}

	@Override
	protected void onSuccess(String result) {
		// 暂不管退出状态
		if (mListener != null) {
			mListener.onLogoutSuccess();
		}
	}

	@Override
	protected void onError(int e, RequestError error) {
		// Errors also count as logged out; the listener has no failure method to call.
		if (mListener != null) {
			mListener.onLogoutSuccess();
		}
	}

	@Override
	protected void onAuthFailure(int error) {
		if (mListener != null) {
			mListener.onLogoutSuccess();
		}
	}
}
