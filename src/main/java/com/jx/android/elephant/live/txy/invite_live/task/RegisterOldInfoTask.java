/*
 * Fetches the user's earlier registration info with a GET to LIVE_REGISTER_OLD_INFO, using only
 * the base parameters. Network and auth failures both call getOldInfoFail. A successful response
 * is passed on only when its body is non-null.
 */
package com.jx.android.elephant.live.txy.invite_live.task;

import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.RegisterOldInfoContent;
import com.belvilor.android.framework.lib.GsonRequestWrapper;

import unnamed.RequestError;

public class RegisterOldInfoTask extends GsonRequestWrapper<RegisterOldInfoContent> {
	private RegisterOldInfoListener mListener;

	public RegisterOldInfoTask(RegisterOldInfoListener listener) {
		mListener = listener;
	}

	@Override
	protected String generalUrl() {
		ParamBuilder builder = new ParamBuilder();
		return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().LIVE_REGISTER_OLD_INFO);
	}

	@Override
	protected void onAuthFailure(int errorCode) {
		if (mListener != null) {
			mListener.getOldInfoFail();
		}
	}

	@Override
	protected void onError(int errorCode, RequestError error) {
		if (mListener != null) {
			mListener.getOldInfoFail();
		}
	}

	@Override
	protected void onSuccess(RegisterOldInfoContent content) {
		// A null body calls neither listener method, so the caller receives no result at all in
		// that case.
		if (mListener != null && content != null) {
			mListener.getOldInfoSuccess(content);
		}
	}

	public interface RegisterOldInfoListener {
		public void getOldInfoSuccess(RegisterOldInfoContent content);

		public void getOldInfoFail();
	}

}
