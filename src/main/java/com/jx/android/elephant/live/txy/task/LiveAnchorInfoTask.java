/*
 * Requests a live anchor's user info and reports the outcome through LiveUserInfoListener. A
 * caller builds it with a uid and a listener, then calls start(). The wrapper builds the GET URL
 * through generalUrl and answers through one of the three callbacks. Only a non-null reply whose
 * success flag is set reaches getUserInfoSuccess; every other outcome ends in getUserInfoFail.
 */
package com.jx.android.elephant.live.txy.task;

import android.content.Context;

import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.LiveUserInfoContent;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import unnamed.RequestError;

/**
 * 获取主播信息
 */

public class LiveAnchorInfoTask extends GsonRequestWrapper<LiveUserInfoContent> {

    private String uid;
    private Context mContext;
    private LiveUserInfoListener mListener;

    public LiveAnchorInfoTask(Context context, String uid, LiveUserInfoListener listener) {
        this.mContext = context;
        this.uid = uid;
        this.mListener = listener;
    }
    public void start(){
        // Passes the class the reply is parsed into, so callers only need to call start() with no
        // arguments.
        start(LiveUserInfoContent.class);
    }

    @Override
    protected String generalUrl() {
        ParamBuilder paramBuilder = new ParamBuilder();
        // When StringUtil.isNotNull rejects uid, the anchor parameter is left out and the request
        // still goes out without it.
        if (StringUtil.isNotNull(uid)) {
            paramBuilder.append("anchor", uid);
        }
        return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().LIVE_USER_INFO);
    }

    @Override
    protected void onAuthFailure(int i) {
        // Auth failure and request error both show a toast before notifying the listener, whereas
        // an unsuccessful reply in onSuccess only notifies.
        CommonUtil.showToast("获取用户信息失败");
        if (mListener != null) {
            mListener.getUserInfoFail();
        }
    }

    @Override
    protected void onError(int i, RequestError requestError) {
        CommonUtil.showToast("获取用户信息失败");
        if (mListener != null) {
            mListener.getUserInfoFail();
        }
    }

    @Override
    protected void onSuccess(LiveUserInfoContent content) {
        // A reply can arrive but still carry success false; it is treated as a failure, so the
        // listener only ever sees two outcomes.
        if (content != null && content.success) {
            if (mListener != null) {
                mListener.getUserInfoSuccess(content);
            }
        } else {
            if (mListener != null) {
                mListener.getUserInfoFail();
            }
        }
    }

    public interface LiveUserInfoListener {
        void getUserInfoSuccess(LiveUserInfoContent content);
        void getUserInfoFail();
    }

}
