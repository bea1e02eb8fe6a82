/*
 * Creates a live session by POSTing the poster URL, name and broadcast options to the
 * CREATE_SESSION endpoint. The constructor only stores values. getPostParams turns them into form
 * fields, adding some only when they are set or when the start time is "0". Failures show a toast
 * and then notify the listener, while success hands the content over unchanged. No progress dialog
 * is used.
 */
package com.jx.android.elephant.live.txy.invite_live.task;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.jx.android.elephant.R;
import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.LiveUserInfoContent;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import unnamed.RequestError;

public class CreateSessionTask extends GsonRequestWrapper<LiveUserInfoContent> {
    private String postUrl;
    private String mLiveName;
    private String mLiveTime;
    private String chatRoomId;
    private Context mContext;
    private boolean isRecord;
    private String topicCid;
    private String source;
    private boolean activateMic;
    private boolean receiveWacoin;
    private boolean autoShowCity;
    private boolean openSignedMatch;
    private CreateSeesionListener mListener;

    /**
     * Parameter order matters for callers: receiveWacoin comes before activateMic, though the
     * fields are assigned by name.
     */
    public CreateSessionTask(Context context, String postUrl, String mLiveName, String liveTime, String chatRoomId, boolean isRecord, String topicCid, String source, boolean receiveWacoin, boolean activateMic, boolean autoShowCity, boolean openSignedMatch, CreateSeesionListener listener) {
        this.mListener = listener;
        this.mLiveName = mLiveName;
        this.mLiveTime = liveTime;
        this.mContext = context;
        this.chatRoomId = chatRoomId;
        this.isRecord = isRecord;
        this.topicCid = topicCid;
        this.postUrl = postUrl;
        this.source = source;
        this.activateMic = activateMic;
        this.openSignedMatch = openSignedMatch;
        this.receiveWacoin = receiveWacoin;
        this.autoShowCity = autoShowCity;
    }

    @Override
    protected String generalUrl() {
        return WaquAPI.getInstance().CREATE_SESSION;
    }

    @Override
    protected ArrayMap<String, String> getPostParams() {
        ArrayMap<String, String> postParams = PostParams.getPostParams(generalUrl());
        postParams.put("posterUrl", postUrl);
        postParams.put("name", mLiveName);
        // startTime is sent only when StringUtil.isNotNull accepts the value.
        if (StringUtil.isNotNull(mLiveTime)) {
            postParams.put("startTime", mLiveTime);
        }
        // A start time of exactly "0" also sends isRecord and chatRoomId. Example: "0" yields
        // startTime=0, isRecord, chatRoomId; "1500" yields only startTime=1500.
        if ("0".equals(mLiveTime)) {
            postParams.put("isRecord", String.valueOf(isRecord));
            postParams.put("chatRoomId", chatRoomId);
        }
        if (StringUtil.isNotNull(topicCid)) {
            postParams.put("topic", topicCid);
        }

        if (StringUtil.isNotNull(source)) {
            postParams.put("source", source);
        }

        // The four flags are always sent as "true" or "false", whatever the start time.
        postParams.put("openSignedMatch", String.valueOf(openSignedMatch));

        postParams.put("activateMic", String.valueOf(activateMic));

        postParams.put("receiveWacoin", String.valueOf(receiveWacoin));

        // The server key is "antoCalCity" and carries the autoShowCity value. Renaming the key
        // would change what the server receives.
        postParams.put("antoCalCity", String.valueOf(autoShowCity));
        return postParams;
    }

    @Override
    protected void onAuthFailure(int errorCode) {
        // Auth failure shows the generic network-error text, while other errors show the
        // create-failed text. mContext must not be null here, because getString is called on it.
        CommonUtil.showToast(mContext, mContext.getString(R.string.net_error), 1);
        if (mListener != null) {
            mListener.onCreateSessionFail();
        }
    }

    @Override
    protected void onError(int errorCode, RequestError error) {
        LogUtil.d("-------------onError--- " + errorCode);
        CommonUtil.showToast(mContext, R.string.live_create_fail, 1);
        if (mListener != null) {
            mListener.onCreateSessionFail();
        }
    }

    @Override
    protected void onSuccess(LiveUserInfoContent content) {
        if (mListener != null) {
            // The content is passed through even when null, so the listener must check it.
            mListener.onCreateSessionSuccess(content);
        }
    }

    public interface CreateSeesionListener {
        public void onCreateSessionSuccess(LiveUserInfoContent content);

        public void onCreateSessionFail();
    }
}
