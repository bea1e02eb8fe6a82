/*
 * Fetches details of one live session with a GET to LIVE_INFO, keyed by lsid. Three constructors
 * set the lsid and the dialog flag, and optionally the mic and enter-live flags, which otherwise
 * stay false. The optional progress dialog is shown before the request. Each result callback
 * notifies the listener and then dismisses the dialog, with failures also showing a retry toast.
 */
package com.jx.android.elephant.live.txy.invite_live.task;

import android.app.ProgressDialog;
import android.content.Context;

import com.jx.android.elephant.R;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.LiveUserInfoContent;
import com.jx.android.elephant.ui.dialog.MProgressDialog;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;

import unnamed.RequestError;

/**
 * 获取直播信息
 */
public class LiveInfoTask extends GsonRequestWrapper<LiveUserInfoContent> {
    private Context mContext;
    private String lsid;
    private boolean needMic;
    private boolean isEnterLive;
    private LiveInfoListener mLiveInfoListener;

    /**
     * needMic and isEnterLive keep their default false here, so withMic is omitted and
     * isEnterLive=false is sent.
     */
    public LiveInfoTask(Context context, String lsid, boolean isShowPd, LiveInfoListener liveInfoListener) {
        this.mContext = context;
        this.lsid = lsid;
        this.isShowPd = isShowPd;
        this.mLiveInfoListener = liveInfoListener;
    }

    public LiveInfoTask(Context context, String lsid, boolean isShowPd, boolean needMic, LiveInfoListener liveInfoListener) {
        this.mContext = context;
        this.lsid = lsid;
        this.isShowPd = isShowPd;
        this.needMic = needMic;
        this.mLiveInfoListener = liveInfoListener;
    }

    public LiveInfoTask(Context mContext, String lsid, boolean isShowPd, boolean needMic, boolean isEnterLive , LiveInfoListener mLiveInfoListener) {
        this.mContext = mContext;
        this.lsid = lsid;
        this.isShowPd = isShowPd;
        this.needMic = needMic;
        this.isEnterLive = isEnterLive ;
        this.mLiveInfoListener = mLiveInfoListener;
    }

    /**
     * Declared after the constructors, but it is still a field that every constructor sets.
     */
    private boolean isShowPd;
    /**
     * Stays null when isShowPd is false, and is still passed to dismiss in that case.
     */
    private ProgressDialog pd;

    @Override
    protected void onPreExecute() {
        if (isShowPd) {
            pd = MProgressDialog.dialog(mContext, R.string.live_info_ing);
        }
    }

    @Override
    protected String generalUrl() {
        ParamBuilder builder = new ParamBuilder();
        builder.append("lsid", lsid);
        // Every request sends isNeedNewLive=true and withTopComment=1.
        builder.append("isNeedNewLive", "true");
        builder.append("withTopComment","1");
        // withMic is added only when requested, while isEnterLive is always sent as "true" or
        // "false".
        if(needMic){
            builder.append("withMic", "1");
        }
        builder.append("isEnterLive", String.valueOf(isEnterLive));
        return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().LIVE_INFO);
    }

    @Override
    protected void onAuthFailure(int errorCode) {
        // The toast comes before the listener and the dismiss. It uses mContext before the null
        // check below.
        CommonUtil.showToast(mContext, R.string.live_info_fail_retry, 1);
        if (mLiveInfoListener != null) {
            mLiveInfoListener.onGetLiveInfoFail();
        }
        if (mContext != null) {
            MProgressDialog.dismiss(pd);
        }

    }

    @Override
    protected void onError(int errorCode, RequestError error) {
        CommonUtil.showToast(mContext, R.string.live_info_fail_retry, 1);
        if (mLiveInfoListener != null) {
            mLiveInfoListener.onGetLiveInfoFail();
        }
        if (mContext != null) {
            MProgressDialog.dismiss(pd);
        }
    }

    @Override
    protected void onSuccess(LiveUserInfoContent content) {
        if (mLiveInfoListener != null) {
            // The content reaches the listener even when null.
            mLiveInfoListener.onGetLiveInfoSuccess(content);
        }
        if (mContext != null) {
            MProgressDialog.dismiss(pd);
        }
    }


    public interface LiveInfoListener {
        public void onGetLiveInfoSuccess(LiveUserInfoContent content);

        public void onGetLiveInfoFail();
    }

}
