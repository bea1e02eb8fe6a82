/*
 * Ends a live broadcast by POSTing its lsid to the CLOSE_LIVE endpoint. onPreExecute first
 * notifies the listener and then, if requested, shows a progress dialog. Each result callback
 * reports to the listener before dismissing that dialog. A non-null success also blanks the user's
 * stored live lsid preference, so the closed session is no longer remembered.
 */
package com.jx.android.elephant.live.txy.invite_live.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.LiveUserInfoContent;
import com.jx.android.elephant.ui.dialog.MProgressDialog;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.PrefsUtil;

import unnamed.ErrorLogger;
import unnamed.RequestError;

public class CloseLiveTask extends GsonRequestWrapper<LiveUserInfoContent> {

    private Live live;
    private CloseLiveListener mListener;
    /**
     * When false, no dialog is created and the dismiss guards in the callbacks skip it.
     */
    private boolean isShowDialog;
    private Context mContext;
    private ProgressDialog progressDialog;

    public CloseLiveTask(Context context, Live live, boolean isShowDialog, CloseLiveListener listener) {
        this.live = live;
        this.mListener = listener;
        this.isShowDialog = isShowDialog;
        this.mContext = context;
    }

    @Override
    protected String generalUrl() {
        return WaquAPI.getInstance().CLOSE_LIVE;
    }

    @Override
    protected ArrayMap<String, String> getPostParams() {
        // Starts from the shared POST parameters for this URL and adds the session id. A null live
        // would throw here.
        ArrayMap<String, String> arrayMap = PostParams.getPostParams(generalUrl());
        arrayMap.put("lsid", live.lsid);
        return arrayMap;
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null) {
            // The listener hears of the close before the dialog appears.
            mListener.onCloseLivePre();
        }
        if (isShowDialog) {
            progressDialog = MProgressDialog.dialog(mContext, "结束直播..");
        }
    }

    @Override
    protected void onAuthFailure(int errorCode) {
        if (mListener != null) {
            mListener.onCloseLiveFail();
        }
        if (mContext != null && progressDialog != null) {
            MProgressDialog.dismiss(progressDialog);
        }
    }

    @Override
    protected void onError(int errorCode, RequestError error) {
        if (mListener != null) {
            mListener.onCloseLiveFail();
        }
        if (mContext != null && progressDialog != null) {
            MProgressDialog.dismiss(progressDialog);
        }
    }

    @Override
    protected void onSuccess(LiveUserInfoContent content) {
        if (mListener != null) {
            // A null body counts as failure, and the stored lsid is kept in that case.
            if (content != null) {
                mListener.onCloseLiveSuccess(content);
                try {
                    UserInfo mUser = Session.getInstance().getUserInfo();
                    if (mUser != null) {
                        // Writes an empty string under "live_lsid" for the current user. This runs
                        // only inside the listener check, so with no listener the value stays.
                        PrefsUtil.setLiveLsid(mUser, "live_lsid", "");
                    }
                } catch (IllegalUserException e) {
                    // If no valid user session exists, the error is logged and the listener has
                    // already been told of success.
                    ErrorLogger.log(e);
                }
            } else {
                mListener.onCloseLiveFail();
            }
        }
        if (mContext != null && progressDialog != null) {
            MProgressDialog.dismiss(progressDialog);
        }
    }

    public interface CloseLiveListener {

        public void onCloseLiveSuccess(LiveUserInfoContent content);

        public void onCloseLiveFail();

        public void onCloseLivePre();
    }

}
