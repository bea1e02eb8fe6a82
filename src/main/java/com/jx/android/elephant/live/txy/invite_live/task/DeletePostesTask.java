/*
 * Deletes a set of live cover posters by POSTing their ids as one comma-separated field to
 * LIVE_DELETE_POSTERS. A progress dialog is shown before the request. Each result callback
 * notifies the listener and then cancels and clears that dialog. The listener hears of success
 * only when the response is non-null and its success flag is set.
 */
package com.jx.android.elephant.live.txy.invite_live.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.ResultInfoContent;
import com.jx.android.elephant.live.model.Poster;
import com.jx.android.elephant.ui.dialog.MProgressDialog;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

import java.util.List;

import unnamed.RequestError;

public class DeletePostesTask extends GsonRequestWrapper<ResultInfoContent> {
    private Context mContext;
    /**
     * Read only when the POST parameters are built, so changes to the list before then are sent.
     */
    private List<Poster> posters;
    private DeletePostersListener mListener;
    private ProgressDialog progressDialog;

    public DeletePostesTask(Context mContext, List<Poster> posters, DeletePostersListener mListener) {
        this.mContext = mContext;
        this.posters = posters;
        this.mListener = mListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Unlike the other callbacks, this call has no mContext check, so a context is required.
        progressDialog = MProgressDialog.dialog(mContext, "删除封面图中");
    }

    @Override
    protected String generalUrl() {
        return WaquAPI.getInstance().LIVE_DELETE_POSTERS;
    }

    @Override
    protected ArrayMap<String, String> getPostParams() {
        ArrayMap<String, String> postParams = PostParams.getPostParams(generalUrl());
        StringBuilder sb = new StringBuilder();

        // Joins the ids with no trailing comma. Example: ids 3, 7 and 9 give "3,7,9". An empty
        // list gives "", and a null list throws.
        for (int i = 0; i < posters.size(); i++) {
            sb.append(posters.get(i).id + (i == posters.size() - 1 ? "" : ","));
        }
        postParams.put("posterId", sb.toString());
        return postParams;
    }

    @Override
    protected void onAuthFailure(int errorCode) {
        if (mListener != null) {
            mListener.onDeletePostersFail();
        }
        if (progressDialog != null) {
            progressDialog.cancel();
            // Clearing the reference means a later callback finds null and does not cancel a
            // second time.
            progressDialog = null;
        }
    }

    @Override
    protected void onError(int errorCode, RequestError error) {
        // When offline a toast says so first; either way the listener hears of the failure and
        // the dialog is closed.
        if (!NetworkUtil.isConnected(mContext)) {
            CommonUtil.showToast(mContext, "网络未链接，请检查后重试", 1);
        }
        if (mListener != null) {
            mListener.onDeletePostersFail();
        }
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    @Override
    protected void onSuccess(ResultInfoContent content) {
        if (mListener != null) {
            // A null body or success false both count as failure, and no message is passed on.
            if (content != null && content.success) {
                mListener.onDeletePostersSuccess();
            } else {
                mListener.onDeletePostersFail();
            }
        }
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    public interface DeletePostersListener {
        public void onDeletePostersSuccess();

        public void onDeletePostersFail();
    }
}
