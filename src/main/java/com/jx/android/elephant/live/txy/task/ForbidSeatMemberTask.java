/*
 * Asks the server to ban the microphone of one member of a live session and reports the outcome.
 * The constructor stores the session id, the target user and the listener. forbidSeatMember checks
 * connectivity, then starts an anonymous GsonRequestWrapper whose overrides supply the URL, POST
 * body and timeout and handle the reply. Every failure path ends in a toast, and only a successful
 * reply reaches the listener, through banMicSuccess.
 */
package com.jx.android.elephant.live.txy.task;

import android.support.v4.util.ArrayMap;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.OnLineMicContent;
import com.jx.android.elephant.live.liveinterface.OnLineMicListener;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

import unnamed.RequestError;

public class ForbidSeatMemberTask {

    private String lsid;

    private String targetUid;

    private OnLineMicListener listener;

    public ForbidSeatMemberTask(String lsid, String targetUid, OnLineMicListener listener) {
        this.lsid = lsid;
        this.targetUid = targetUid;
        this.listener = listener;
    }

    /**
     * 禁麦某人
     */
    public void forbidSeatMember() {

        // Without a connection no request is made, so the listener is never called and only the
        // no-network toast appears.
        if (!NetworkUtil.isConnected(BullApplication.getInstance())) {
            CommonUtil.showToast(BullApplication.getInstance().getString(R.string.no_net_error));
            return;
        }

        new GsonRequestWrapper<OnLineMicContent>() {

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().ACTION_BAN_MIC_URL;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                // The base parameters come from PostParams for the same URL that generalUrl
                // returns, and then the session and target are added to them.
                ArrayMap<String, String> params = PostParams.getPostParams(WaquAPI.getInstance()
                        .ACTION_BAN_MIC_URL);
                // A null or empty lsid is sent as an empty value rather than left out, while
                // targetUid is put exactly as given.
                params.put("lsid", StringUtil.isNull(lsid) ? "" : lsid);
                params.put("targetUid", targetUid);
                return params;
            }

            @Override
            protected int getTimeOutMs() {
                // The timeout is in milliseconds, so 20000 means 20 seconds.
                return 20000;
            }

            @Override
            protected void onSuccess(OnLineMicContent response) {
                // A null body and a body with success false both count as failure, and the
                // server's msg is shown only when it is not null or empty.
                if (response == null) {
                    CommonUtil.showToast("禁麦失败,请稍后重试");
                    return;
                }

                if (!response.success) {
                    CommonUtil.showToast(StringUtil.isNull(response.msg) ? "禁麦失败,请稍后重试" : response.msg);
                    return;
                }

                if (listener != null) {
                    // The listener gets the mic state from imMsg when the server sent one and null
                    // otherwise, so banMicSuccess must handle null.
                    if (response.imMsg != null && response.imMsg.mic != null) {
                        listener.banMicSuccess(response.imMsg.mic);
                    } else {
                        listener.banMicSuccess(null);
                    }
                }
            }

            @Override
            protected void onError(int retCode, RequestError info) {
                CommonUtil.showToast("禁麦失败,请稍后重试");
            }

            @Override
            protected void onAuthFailure(int method) {
                CommonUtil.showToast("禁麦失败,请稍后重试");
            }

        }.start(1, OnLineMicContent.class);
    }

}
