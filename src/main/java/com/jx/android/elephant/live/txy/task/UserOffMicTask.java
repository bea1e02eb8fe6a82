/*
 * Takes the current user off the microphone in a live room. doActionOffMic first lets the listener
 * close the local mic, then sends the off-mic request, then asks the Tencent iLive room manager to
 * switch to the watch role. The request and the role change run without waiting on each other.
 * Whatever the server answers, the listener receives offLineMicSuccess: on success it gets the
 * server's mic state, and on failure it gets the constructor's mic state with the current user's
 * uid cleared.
 */
package com.jx.android.elephant.live.txy.task;

import android.support.v4.util.ArrayMap;

import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.OnLineMicContent;
import com.jx.android.elephant.live.liveinterface.OnLineMicListener;
import com.jx.android.elephant.live.model.OnLineMic;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.StringUtil;

import unnamed.RequestError;

public class UserOffMicTask {

    private String lsid;

    private OnLineMicListener mListener;
    private OnLineMic mOnLineMic;

    public UserOffMicTask(String lsid, OnLineMic onLineMic, OnLineMicListener listener) {
        this.mListener = listener;
        this.mOnLineMic = onLineMic;
        this.lsid = lsid;
    }

    public void doActionOffMic() {
        // 下麦
        if (mListener != null) {
            // The mic is closed before the request is sent, so the user stops sending audio even
            // if the server call later fails.
            mListener.closeMic();
        }

        offLineMic();

        // 切换为观众
        ILiveRoomManager.getInstance().changeRole("watch", new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
            }
        });
    }

    /**
     * 下麦
     */
    private void offLineMic() {

        new GsonRequestWrapper<OnLineMicContent>() {

            @Override
            protected int getTimeOutMs() {
                return 20000;
            }

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().ACTION_OFF_MIC_URL;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = PostParams.getPostParams(WaquAPI.getInstance()
                        .ACTION_OFF_MIC_URL);
                // Only lsid is added, and nothing in the parameters names which user goes off the
                // mic.
                params.put("lsid", StringUtil.isNull(lsid) ? "" : lsid);
                return params;
            }

            @Override
            protected void onSuccess(OnLineMicContent response) {
                if (response == null) {
                    offLineMicFail();
                    return;
                }

                if (!response.success) {
                    offLineMicFail();
                    return;
                }
                // A success reply with a null listener is dropped here, and a null or absent mic
                // state is forwarded as null.
                if (mListener != null) {
                    if (response.imMsg != null && response.imMsg.mic != null) {
                        offLineMicSuccess(response.imMsg.mic);
                    } else {
                        offLineMicSuccess(null);
                    }
                }
            }

            @Override
            protected void onError(int retCode, RequestError info) {
                offLineMicFail();
            }

            @Override
            protected void onAuthFailure(int method) {
                offLineMicFail();
            }

        }.start(1, OnLineMicContent.class);

    }

    private void offLineMicFail() {
        // The fallback uses the OnLineMic given to the constructor, so if that was null the
        // listener hears nothing on failure. The object is changed in place: when single holds the
        // session user's uid, that uid is cleared and the listener sees the seat as free. Any
        // other uid is passed on unchanged.
        if (mOnLineMic != null) {
            if (mOnLineMic.single != null && StringUtil.isNotNull(mOnLineMic.single.uid)
                    && Session.getInstance().isCurrentUser(mOnLineMic.single.uid)) {
                mOnLineMic.single.uid = "";
            }
            offLineMicSuccess(mOnLineMic);
        }
    }

    private void offLineMicSuccess(OnLineMic onLineMic) {
        if (mListener != null) {
            mListener.offLineMicSuccess(onLineMic);
        }
    }

}
