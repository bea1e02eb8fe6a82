/*
 * Puts the current user on the microphone in a live room, as either a plain on-mic or a mic grab
 * chosen by mMicType. doActionOnMic first switches the Tencent iLive role to micro, and only after
 * that succeeds does it call the server. A failed role change or any failed server reply goes
 * through onLineMicFail, which switches the role back to watch and reports to the listener. A
 * successful reply opens sound capture through the helper and reports the server's mic state. The
 * helper and the listener may be null and are checked before each use.
 */
package com.jx.android.elephant.live.txy.task;

import android.support.v4.util.ArrayMap;

import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.OnLineMicContent;
import com.jx.android.elephant.live.helper.LiveOnMicHelper;
import com.jx.android.elephant.live.liveinterface.OnLineMicListener;
import com.jx.android.elephant.live.model.OnLineMic;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import unnamed.RequestError;

public class UserOnMicTask {

    private LiveOnMicHelper mLiveOnLineHelper;

    private OnLineMicListener mListener;
    private int mTicketCount;
    private String mMicType;
    private String lsid;

    public UserOnMicTask(LiveOnMicHelper helper, String lsid, int ticketCount, String micType, OnLineMicListener listener) {
        this.mLiveOnLineHelper = helper;
        this.mMicType = micType;
        this.mListener = listener;
        this.lsid = lsid;
        this.mTicketCount = ticketCount;
    }

    /**
     * The server is told only after the SDK role change succeeds, so a failed switch never reaches
     * the on-mic endpoint.
     */
    public void doActionOnMic() {
        // 腾讯sdk切换角色后通知服务端上麦
        ILiveRoomManager.getInstance().changeRole("micro", new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                onLineMic();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                onLineMicFail("");
            }
        });
    }

    /**
     * This runs only on failure. A successful switch to watch lets the helper close the mic, and a
     * failed switch shows a toast with the SDK's code and message.
     */
    private void doActionOffMic() {
        ILiveRoomManager.getInstance().changeRole("watch", new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                if (mLiveOnLineHelper != null) {
                    mLiveOnLineHelper.closeMic();
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                CommonUtil.showToast("下麦失败, errCode = " + errCode + ":msg = " + errMsg);
            }
        });
    }

    /**
     * 上麦
     */
    private void onLineMic() {
        // checkWiredHead runs before the request is sent, so it happens on every attempt whether
        // or not the server accepts.
        if (mLiveOnLineHelper != null) {
            // 上麦, 判断耳机是否拔出
            mLiveOnLineHelper.checkWiredHead();
        }

        new GsonRequestWrapper<OnLineMicContent>() {

            @Override
            protected int getTimeOutMs() {
                return 20000;
            }

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().ACTION_ON_MIC_URL;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = PostParams.getPostParams(WaquAPI.getInstance()
                        .ACTION_ON_MIC_URL);
                params.put("lsid", StringUtil.isNull(lsid) ? "" : lsid);
                // The ticket count is sent as its decimal text, so 3 becomes "3".
                params.put("ticket", String.valueOf(mTicketCount));
                return params;
            }

            @Override
            protected void onSuccess(OnLineMicContent response) {
                if (response == null) {
                    onLineMicFail("");
                    return;
                }

                // Only this branch passes the server's msg on. A null body, a request error and an
                // auth failure all pass an empty message.
                if (!response.success) {
                    onLineMicFail(response.msg);
                    return;
                }
                // With a null listener onLineMicSuccess is not called, so openMic is also skipped
                // even though the server accepted.
                if (mListener != null) {
                    if (response.imMsg != null && response.imMsg.mic != null) {
                        onLineMicSuccess(response.imMsg.mic);
                    } else {
                        onLineMicSuccess(null);
                    }
                }
            }

            @Override
            protected void onError(int retCode, RequestError info) {
                onLineMicFail("");
            }

            @Override
            protected void onAuthFailure(int method) {
                onLineMicFail("");
            }

        }.start(1, OnLineMicContent.class);
    }

    private void onLineMicFail(String msg) {
        // 切回观众角色
        doActionOffMic();
        if (mListener != null) {
            // mMicType must be "onMic" or "grapMic" for the listener to be called, and with any
            // other value the failure is silent apart from the role switch.
            if ("onMic".equals(mMicType)) {
                mListener.onLineMicFail(msg);
            } else if ("grapMic".equals(mMicType)) {
                mListener.grapMicFail(msg);
            }
        }
    }

    private void onLineMicSuccess(OnLineMic onLineMic) {
        // Sound capture opens only after the server confirms, so no audio is captured for a seat
        // the server rejected.
        if (mLiveOnLineHelper != null) {
            // 打开声音采集
            mLiveOnLineHelper.openMic();
        }

        if (mListener != null) {
            // The same mMicType check picks between the plain and grab callbacks, and an unknown
            // type reports nothing.
            if ("onMic".equals(mMicType)) {
                mListener.onLineMicSuccess(onLineMic);
            } else if ("grapMic".equals(mMicType)) {
                mListener.grapMicSuccess(onLineMic);
            }
        }
    }

}
