/*
 * Uploads one local file to OSS as a resumable upload and turns the outcome into subclass hooks.
 * setUploadObject takes the file path from an UploadLiveData. getRequest checks that file and
 * builds a request that keeps its checkpoint record under the session root path and carries the
 * server callback parameters from the STS data. It also routes progress to sendProgressHandler.
 * resumableUploadWithRecordPathSetting starts the asynchronous task and then blocks the calling
 * thread until it completes. Subclasses must set oss and stsData before an upload starts.
 */
package com.jx.android.elephant.upload;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.jx.android.elephant.R;
import com.jx.android.elephant.upload.model.UploadLiveData;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.STSData;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import java.io.File;
import java.util.HashMap;

public abstract class BaseResuambleUpload<T> extends AbsResuambleUpload<T> {

    protected Handler handler;

    protected T uploadObject;
    protected String uploadRecordFilePath;

    protected ResumableUploadRequest request;
    protected OSSAsyncTask<ResumableUploadResult> resumableTask;
    protected OSS oss;
    protected STSData stsData;

    protected String uploadPath;
    protected String callBack;

    public BaseResuambleUpload() {
    }

    @Override
    public String generateRecordFileIfNo() {
        // The checkpoint folder path is rebuilt and stored on every call, and mkdirs also creates
        // any missing parent folders.
        uploadRecordFilePath = Session.getInstance().getRootPath() + "/" + "oss_upload";// 断点记录文件保存的文件夹
        File recordDir = new File(uploadRecordFilePath);
        // 要确保文件夹是存在的
        if (!recordDir.exists()) {
            recordDir.mkdirs();
        }
        return uploadRecordFilePath;
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = null;
        this.handler = handler;
    }

    @Override
    public void releaseHandler() {
        this.handler = null;
    }

    abstract protected void sendProgressHandler(long current, long total);

    abstract protected void onUploadFail();

    abstract protected void onUploadSuccess(ResumableUploadResult uResult);

    abstract public void sendHandler(int sendWhich);

    protected void showNotification(boolean success) {
    }

    @Override
    public void stopUpload() {
        // Does nothing until an upload has started, because resumableTask is only assigned when
        // the upload begins.
        if (resumableTask != null) {
            resumableTask.cancel();
        }
    }

    @Override
    public void resumableUploadWithRecordPathSetting() {
        ResumableUploadRequest uploadRequest = getRequest();
        // A missing path or an empty file is reported as a failure at once, without contacting the
        // server.
        if (uploadRequest == null) {
            onUploadFail();
            return;
        }

        // 调用异步断点续传
        resumableTask = oss.asyncResumableUpload(uploadRequest,
                new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {

                    @Override
                    public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                        onUploadSuccess(result);
                    }

                    @Override
                    public void onFailure(ResumableUploadRequest request, ClientException clientExcepion,
                            ServiceException serviceException) {
                        // The failure hook runs first. Each non-null exception is then logged, and
                        // only a service-side error also shows a toast.
                        onUploadFail();
                        if (clientExcepion != null) {
                            LogUtil.e(clientExcepion);
                        }
                        if (serviceException != null) {// 可以通过服务端提供的错误码找到具体的错误原因
                            CommonUtil.showToast(Application.getInstance(),Application.getInstance().getResources().getString(R.string.ali_service_error),Toast.LENGTH_SHORT);
                            LogUtil.e(serviceException);
                        }
                    }
                });

        // Makes the whole call synchronous for the caller, because it waits here until the task
        // has finished.
        resumableTask.waitUntilFinished();
    }

    @Override
    public ResumableUploadRequest getRequest() {
        // A file that does not exist has length 0, so it is rejected by the same check as an empty
        // file.
        if (TextUtils.isEmpty(uploadPath)) {
            return null;
        }
        File file = new File(uploadPath);
        if(file.length() < 1){
            return null;
        }

        // Bucket and object key come from the STS data, and the last argument is the checkpoint
        // folder that lets a repeated upload resume from its record.
        request = new ResumableUploadRequest(stsData.getBucketKey(), stsData.key, uploadPath,
                generateRecordFileIfNo());
        // The anonymous map's initializer reads the callback URL and body from stsData at the
        // moment the request is built.
        request.setCallbackParam(new HashMap<String, String>(){
            {
                put("callbackUrl", stsData.getCallBack().callbackUrl);
                put("callbackBody", stsData.getCallBack().callbackBody);
            }
        });

        // Current and total byte counts are passed straight through to the subclass.
        request.setProgressCallback((OSSProgressCallback<ResumableUploadRequest>) (ResumableUploadRequest request1, long currentSize, long totalSize) -> {
            sendProgressHandler(currentSize, totalSize);
        });
        return request;
    }

    @Override
    public void setUploadObject(T upload) {
        this.uploadObject = upload;
        // Any other type leaves uploadPath unchanged, so getRequest then uses the earlier path or
        // returns null.
        if(uploadObject instanceof UploadLiveData){
            UploadLiveData data = (UploadLiveData)uploadObject;
            this.uploadPath = data.path;
        }
    }
}
