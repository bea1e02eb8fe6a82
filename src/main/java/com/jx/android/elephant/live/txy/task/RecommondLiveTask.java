/*
 * Fetches recommended lives for a room and hands the parsed LiveContent to
 * GetRecommondLivesListener. The GET URL carries the anchor id, the lsid and a fixed size of 4.
 */
package com.jx.android.elephant.live.txy.task;

import android.content.Context;

import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.LiveContent;
import com.belvilor.android.framework.lib.GsonRequestWrapper;

import unnamed.RequestError;

public class RecommondLiveTask extends GsonRequestWrapper<LiveContent> {


    private Context mContext;
    private GetRecommondLivesListener mListener;

    private String mAnchor;
    private String lsid;

    public RecommondLiveTask(Context context, String anchor,String lsid, GetRecommondLivesListener recommondLivesListener) {
        this.mContext = context;
        this.mAnchor = anchor;
        this.lsid = lsid;
        this.mListener = recommondLivesListener;
    }

    @Override
    protected String generalUrl() {
        ParamBuilder paramBuilder = new ParamBuilder();
        // Both ids are appended without a null check. The size is always 4.
        paramBuilder.append("anchorid", mAnchor);
        paramBuilder.append("lsid", lsid);
        paramBuilder.append("size", 4);
        return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().GET_LIVE_RECOMMOND_LIVES);

    }

    /**
     * Auth failures do nothing, so the listener gets neither success nor fail in that case.
     */
    @Override
    protected void onAuthFailure(int i) {
    }

    @Override
    protected void onError(int i, RequestError requestError) {
        if (mListener != null) {
            mListener.onGetRecommondLivesFail();
        }
    }

    @Override
    protected void onSuccess(LiveContent liveContent) {
        // The content is passed on without a null or success check, so listeners must handle both
        // cases themselves.
        if (mListener != null) {
            mListener.onGetRecommondLivesSuccess(liveContent);
        }
    }

    public interface GetRecommondLivesListener {
        void onGetRecommondLivesSuccess(LiveContent liveContent);

        void onGetRecommondLivesFail();
    }
}
