/*
 * Requests upload credentials for one file. generalUrl builds a GET URL from the file name, the
 * size, and the item's data flag and type, and the wrapper's callbacks pass the outcome to the
 * listener. Authentication errors and other errors both show a toast and call
 * onUploadImgSTSDataFail, and a 403 also logs the user out. A success carrying a payload calls
 * onUploadImgSTSDataSuccess with its STSData.
 */
package com.jx.android.elephant.upload.task;

import android.content.Context;
import android.widget.Toast;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.upload.model.STData;
import com.jx.android.elephant.upload.model.UploadLiveData;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.STSData;
import com.belvilor.android.framework.utils.CommonUtil;

import unnamed.RequestError;

/**
 * Description: 获取图片上传Token任务
 */
public class UploadImgSTSDataTask extends GsonRequestWrapper<STData> {

    private Context mContext;
    private String filename;
    private long filesize;
    private UploadLiveData liveData;
    private UploadImgSTSDataListener mListener;

    public UploadImgSTSDataTask(Context context, String filename, long filesize, UploadLiveData liveData, UploadImgSTSDataListener listener) {
        this.mContext = context;
        this.mListener = listener;
        this.filename = filename;
        this.filesize = filesize;
        this.liveData = liveData;
    }

    public interface UploadImgSTSDataListener {
        void onUploadImgSTSDataFail();

        void onUploadImgSTSDataSuccess(STSData stsData);
    }

    @Override
    protected String generalUrl() {
        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.append("filename", filename);
        paramBuilder.append("filesize", filesize);
        if (liveData != null) {
            // Only data == 1 is sent; any other value leaves the parameter out.
            if (liveData.data == 1) {
                paramBuilder.append("data", 1);
            }
            // Maps type codes to request names: 0 is image, 1 is live_poster, 2 is video, 3 is
            // album, and anything else is image; for example, type 5 is sent as image.
            paramBuilder.append("type", liveData.type == UploadLiveData.UPLOAD_OTHER ? "image" : liveData.type == UploadLiveData.UPLOAD_LIVE_POSTER ? "live_poster" :
                    liveData.type == UploadLiveData.UPLOAD_SNAP ? "video" : liveData.type == UploadLiveData.UPLOAD_ALBUM ? "album" : "image");
        }
        return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().UPLOAD_LIVE_STS);
    }

    @Override
    protected void onAuthFailure(int errorCode) {
        CommonUtil.showToast(mContext, R.string.publish_sts_fail, Toast.LENGTH_LONG);
        // A 403 also logs the user out before the failure callback runs.
        if (errorCode == 403) {
            BullApplication.getInstance().logout("");
        }
        if (mListener != null) {
            mListener.onUploadImgSTSDataFail();
        }
    }

    @Override
    protected void onError(int errorCode, RequestError error) {
        CommonUtil.showToast(mContext, R.string.publish_sts_fail, Toast.LENGTH_LONG);
        if (mListener != null) {
            mListener.onUploadImgSTSDataFail();
        }
    }

    @Override
    protected void onSuccess(STData obj) {
        if (mListener != null) {
            // A response with no body or no data counts as a failure, so a set listener gets one
            // of its two callbacks in either case.
            if (obj != null && obj.data != null) {
                mListener.onUploadImgSTSDataSuccess(obj.data);
            } else {
                mListener.onUploadImgSTSDataFail();
            }
        }
    }

}
