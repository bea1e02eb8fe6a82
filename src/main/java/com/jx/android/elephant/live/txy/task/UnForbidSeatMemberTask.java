/*
 * Asks the server to lift a microphone ban on one member of a live session and reports the
 * outcome. The constructor stores the session id, the target user and the listener, and
 * unForbidSeatMember checks connectivity before starting an anonymous GsonRequestWrapper. That
 * wrapper supplies the unban URL, POST body and timeout, and it turns every failure into a toast.
 * A successful reply is passed to the listener through banMicSuccess, which is the same callback
 * the ban task uses.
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

public class UnForbidSeatMemberTask {

    private String lsid;

    private String targetUid;

    private OnLineMicListener listener;

    public UnForbidSeatMemberTask(String lsid, String targetUid, OnLineMicListener listener) {
        this.lsid = lsid;
        this.targetUid = targetUid;
        this.listener = listener;
    }

    /**
     * 解除禁麦某人
     */
    public void unForbidSeatMember() {
        // When offline the method returns after the toast, and the listener never hears about the
        // attempt.
        if (!NetworkUtil.isConnected(BullApplication.getInstance())) {
            CommonUtil.showToast(BullApplication.getInstance().getString(R.string.no_net_error));
            return;
        }

        new GsonRequestWrapper<OnLineMicContent>() {

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().ACTION_UNBAN_MIC_URL;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                // Parameters are built for the unban URL, which matches generalUrl, so the base
                // set and the endpoint stay paired.
                ArrayMap<String, String> params = PostParams.getPostParams(WaquAPI.getInstance()
                        .ACTION_UNBAN_MIC_URL);
                // A null or empty lsid becomes an empty value, and targetUid is sent as given.
                params.put("lsid", StringUtil.isNull(lsid) ? "" : lsid);
                params.put("targetUid", targetUid);
                return params;
            }

            @Override
            protected int getTimeOutMs() {
                // This is a 20-second request timeout in milliseconds.
                return 20000;
            }

            @Override
            protected void onSuccess(OnLineMicContent response) {
                // A missing body is reported with the fixed retry message, and so is a body with
                // success false whose msg is null or empty.
                if (response == null) {
                    CommonUtil.showToast("解除禁麦失败,请稍后重试");
                    return;
                }

                if (!response.success) {
                    CommonUtil.showToast(StringUtil.isNull(response.msg) ? "解除禁麦失败,请稍后重试" : response.msg);
                    return;
                }

                if (listener != null) {
                    // The unban result goes through banMicSuccess, so a listener shared with the
                    // ban task cannot tell the two results apart by callback. The mic state is
                    // null when imMsg or its mic is absent.
                    if (response.imMsg != null && response.imMsg.mic != null) {
                        listener.banMicSuccess(response.imMsg.mic);
                    } else {
                        listener.banMicSuccess(null);
                    }
                }
            }

            @Override
            protected void onError(int retCode, RequestError info) {
                CommonUtil.showToast("解除禁麦失败,请稍后重试");
            }

            @Override
            protected void onAuthFailure(int method) {
                CommonUtil.showToast("解除禁麦失败,请稍后重试");
            }

        }.start(1, OnLineMicContent.class);
    }

}
