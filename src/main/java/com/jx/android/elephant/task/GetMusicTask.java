/*
 * Requests one page of music cards from the classify endpoint, filtered by either a category id or
 * a refer value, with start and size paging the results. Each response, null body, error or auth
 * failure ends in exactly one listener callback when a listener is set.
 */
package com.jx.android.elephant.task;

import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.CardContent;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.StringUtil;

import unnamed.RequestError;

public class GetMusicTask extends GsonRequestWrapper<CardContent> {

    private String mCateId;
    private String mRefer;
    private int mSize;
    private int mStart;
    private GetMusicListener mListener;

    public interface GetMusicListener {
        void getMusicSuccess(CardContent cardContent);

        void getMusicFail();
    }

    /**
     * The category constructor leaves mRefer null, so only cateId is sent.
     */
    public GetMusicTask(String cateId, int start, int size, GetMusicListener listener) {
        this.mCateId = cateId;
        this.mSize = size;
        this.mStart = start;
        this.mListener = listener;
    }

    /**
     * Same argument types in a different order; this form leaves mCateId null and sends only
     * refer.
     */
    public GetMusicTask(int start, int size, String refer, GetMusicListener listener) {
        this.mRefer = refer;
        this.mSize = size;
        this.mStart = start;
        this.mListener = listener;
    }

    @Override
    protected String generalUrl() {
        ParamBuilder builder = new ParamBuilder();
        // Empty filters are left out, while start and size are always appended, for example start
        // 20, size 10 requests the third page of ten.
        if (StringUtil.isNotNull(mCateId)) {
            builder.append("cateId", mCateId);
        }
        if (StringUtil.isNotNull(mRefer)) {
            builder.append("refer", mRefer);
        }
        builder.append("start", mStart);
        builder.append("size", mSize);

        String url = WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().GET_CLASSIFY_MUSIC);

        return url;
    }

    @Override
    protected void onAuthFailure(int i) {
        if (mListener != null) {
            mListener.getMusicFail();
        }
    }

    @Override
    protected void onError(int i, RequestError requestError) {
        if (mListener != null) {
            mListener.getMusicFail();
        }
    }

    @Override
    protected void onSuccess(CardContent cardContent) {
        // A null listener drops the result; a null body is reported as failure, not as success.
        if (mListener != null) {
            if (cardContent != null) {
                mListener.getMusicSuccess(cardContent);
            } else {
                mListener.getMusicFail();
            }
        }
    }

}
