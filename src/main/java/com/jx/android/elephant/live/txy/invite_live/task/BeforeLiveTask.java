/*
 * Asks the server whether the user may start a live broadcast, using a GET to the LIVE_BEFORE URL
 * with only the base parameters. A progress dialog is shown before the request and dismissed in
 * each result callback. Every outcome reaches the listener as either success with the content or
 * failure with an anchor flag and message. A 403 authentication failure also logs the user out.
 */
package com.jx.android.elephant.live.txy.invite_live.task;

import android.app.ProgressDialog;
import android.content.Context;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.LivePosterAvailableContent;
import com.jx.android.elephant.ui.dialog.MProgressDialog;
import com.belvilor.android.framework.lib.GsonRequestWrapper;

import unnamed.RequestError;

/**
 * 开播任务前先检查
 */
public class BeforeLiveTask extends GsonRequestWrapper<LivePosterAvailableContent> {

	private BeforeLiveListener mListener;
	private Context mContext;
	private ProgressDialog dialog;

	public BeforeLiveTask(Context context, BeforeLiveListener listener) {
		this.mContext = context;
		this.mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		// This dialog is the one each result callback dismisses.
		dialog = MProgressDialog.dialog(mContext, R.string.live_auth_loading);
	}

	@Override
	protected String generalUrl() {
		ParamBuilder builder = new ParamBuilder();
		return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().LIVE_BEFORE);
	}

	@Override
	protected void onAuthFailure(int errorCode) {
		if (mContext != null) {
			MProgressDialog.dismiss(dialog);
		}
		if (mListener != null) {
			// Network and auth failures are reported as anchor = true with no message, so the
			// caller cannot tell them apart from a null response.
			mListener.onGetDataFail(true, null);
		}
		// Only 403 forces a logout. The listener has already been told of the failure by then.
		if (errorCode == 403) {
			BullApplication.getInstance().logout(null);
		}
	}

	@Override
	protected void onError(int errorCode, RequestError error) {
		if (mContext != null) {
			MProgressDialog.dismiss(dialog);
		}
		if (mListener != null) {
			mListener.onGetDataFail(true, null);
		}
	}

	@Override
	protected void onSuccess(LivePosterAvailableContent content) {
		if (mContext != null) {
			MProgressDialog.dismiss(dialog);
		}
		if (mListener != null) {
			// A null body is treated like a network failure. A body with success false passes on
			// the server's own isAnchor flag and message.
			if (content == null) {
				mListener.onGetDataFail(true, null);
			} else {
				if (content.success) {
					mListener.onGetDataSuccess(content);
				} else {
					mListener.onGetDataFail(content.isAnchor, content.msg);
				}
			}
		}
	}

	public interface BeforeLiveListener {
		public void onGetDataSuccess(LivePosterAvailableContent content);

		public void onGetDataFail(boolean anchor, String msg);

	}

}
