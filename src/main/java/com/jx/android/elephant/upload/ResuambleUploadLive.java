/*
 * Reports a live-data upload through the handler as Messages whose Bundle carries the upload
 * object. Progress uses code 133, a failure 134, and a finished upload 135. On completion it
 * parses the server callback JSON into the upload object and then calls start on the
 * UploadLiveControler singleton. Nothing is sent while the handler is null.
 */
package com.jx.android.elephant.upload;

import android.os.Bundle;
import android.os.Message;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.google.gson.annotations.Expose;
import com.jx.android.elephant.upload.controler.UploadLiveControler;
import com.jx.android.elephant.upload.model.UploadLiveData;
import com.belvilor.android.framework.store.model.STSData;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class ResuambleUploadLive extends BaseResuambleUpload<UploadLiveData> {

    public ResuambleUploadLive(OSS ossService, STSData stsData) {
        oss = ossService;
        this.stsData = stsData;
    }

    @Override
    protected void sendProgressHandler(long current, long total) {
        if (handler != null) {
            Message message = new Message();
            message.what = 133;

            // Progress bundles add the current and total sizes to the upload object under the same
            // key used by sendHandler.
            Bundle data = new Bundle(3);
            data.putLong("current_size", current);
            data.putLong("total_size", total);
            data.putSerializable("upload_live_path", uploadObject);
            message.setData(data);
            handler.sendMessage(message);
        }
    }

    @Override
    public void sendHandler(int sendWhich) {
        // After releaseHandler, or before setHandler, the message is dropped without notice.
        if (handler != null) {
            Message message = new Message();
            message.what = sendWhich;
            Bundle data = new Bundle(1);
            data.putSerializable("upload_live_path", uploadObject);
            message.setData(data);
            handler.sendMessage(message);
        }
    }

    private class CallbackServerReturn {
        @Expose
        public boolean success;
        @Expose
        public String path;
        @Expose
        public String msg;
        @Expose
        public String url;
        @Expose
        public String bigUrl;
        @Expose
        public String smallUrl;
        @Expose
        public String wid;
    }

    @Override
    protected void onUploadSuccess(ResumableUploadResult uResult) {

        CallbackServerReturn csr = JsonUtil.fromJson(uResult.getServerCallbackReturnBody(),
                CallbackServerReturn.class);
        // Success needs a parsed body, a true success flag, and at least one of path, msg or wid.
        // For example, a body with only success true and a url counts as failure.
        if (csr != null && csr.success && (StringUtil.isNotNull(csr.path)
                || StringUtil.isNotNull(csr.msg) || StringUtil.isNotNull(csr.wid))) {
            // A null url becomes an empty string, while the other fields are copied as they are.
            uploadObject.url = csr.url != null ? csr.url : "";
            uploadObject.path = csr.path;
            uploadObject.bigUrl = csr.bigUrl;
            uploadObject.smallUrl = csr.smallUrl;
            uploadObject.msg = csr.msg;
            uploadObject.success = true;
            uploadObject.wid = csr.wid;
        } else {
            uploadObject.success = false;
        }
        // Code 135 is sent whether or not the callback marked success, so receivers must read the
        // success flag on the object.
        sendHandler(135);
        // The controller is restarted after every completed upload, but not from onUploadFail.
        UploadLiveControler.getInstance().start();
    }

    @Override
    protected void onUploadFail() {
        uploadObject.success = false;
        sendHandler(134);
    }
}
