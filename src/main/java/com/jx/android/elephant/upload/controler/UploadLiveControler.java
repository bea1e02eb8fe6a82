/*
 * Drives uploads of UploadLiveData items through one process-wide instance. startUpload takes the
 * head of the queue, names the upload after the current time, and runs UploadImgSTSDataTask with
 * this object as listener to fetch credentials. On success, startResuambleUpload builds an OSS
 * client and a ResuambleUploadLive on a pool thread and starts it, but only while
 * UploadLiveService is running. Failures reach the attached Handler as message 134, and an empty
 * queue stops the service.
 */
package com.jx.android.elephant.upload.controler;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.components.PoolManager;
import com.jx.android.elephant.upload.ResuambleUploadLive;
import com.jx.android.elephant.upload.model.STData;
import com.jx.android.elephant.upload.model.UploadLiveData;
import com.jx.android.elephant.upload.service.UploadHelper;
import com.jx.android.elephant.upload.service.UploadLiveService;
import com.jx.android.elephant.upload.task.UploadImgSTSDataTask;
import com.belvilor.android.framework.store.model.STSData;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;

import java.io.File;

public class UploadLiveControler extends BaseUploadControler<UploadLiveData> implements UploadImgSTSDataTask.UploadImgSTSDataListener {
    private static UploadLiveControler instance;


    public static UploadLiveControler getInstance() {
        if (instance == null) {
            instance = new UploadLiveControler();
        }
        return instance;
    }

    @Override
    public void sendHandler(int key, UploadLiveData object) {
        if (handler != null) {
            Message msg = new Message();
            msg.what = key;
            Bundle b = new Bundle(1);
            // The bundle carries the uploadObject field under the key upload_live_path; nothing is
            // sent when no handler is attached.
            b.putSerializable("upload_live_path", uploadObject);
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void startUpload() {
        // With nothing left to upload, the service is stopped.
        if (CommonUtil.isEmpty(list)) {
            UploadHelper.getInstance().stop();
        } else {
            // The head is removed before the request, so nothing here puts a failed item back for
            // the next call.
            uploadObject = list.remove(0);
            if (TextUtils.isEmpty(uploadObject.path)) {
                // An item with no local path is reported as 134 and the service is stopped, while
                // the remaining queued items stay in the list.
                sendHandler(134, uploadObject);
                UploadHelper.getInstance().stop();
                return;
            }
            // Only UPLOAD_SNAP items get .mp4 and every other type gets .jpg; for example, an
            // UPLOAD_ALBUM item is named <currentTimeMillis>.jpg.
            String updatefileName = System.currentTimeMillis() + (uploadObject.type == UploadLiveData.UPLOAD_SNAP ? ".mp4" : ".jpg");
            File file = new File(uploadObject.path);
            long fileSize = FileHelper.getDirSize(file);
            UploadImgSTSDataTask task = new UploadImgSTSDataTask(BullApplication.getInstance(), updatefileName, fileSize, uploadObject, this);
            task.start(STData.class);
        }
    }

    @Override
    public void startResuambleUpload(STSData stsData) {
        // Credentials that arrive after the service has stopped are dropped without starting an
        // upload.
        if (BullApplication.isRuningService(BullApplication.getInstance(), UploadLiveService.class.getName())) {
            LogUtil.d("------upload start-----" + uploadObject.pos);
            // resuambleUpload is assigned on the pool thread, so a stop or setHandler call made
            // right after this may not reach the new worker yet.
            PoolManager.executeTask(() -> {
                resuambleUpload = new ResuambleUploadLive(getOssClient(BullApplication.getInstance(), stsData), stsData);
                resuambleUpload.setUploadObject(uploadObject);
                resuambleUpload.setHandler(handler);
                resuambleUpload.resumableUploadWithRecordPathSetting();
            });
        }
    }

    @Override
    public void onUploadImgSTSDataFail() {
        // Request errors, authentication errors and responses without data all end here.
        sendHandler(134, uploadObject);
    }

    @Override
    public void onUploadImgSTSDataSuccess(STSData stsData) {
        startResuambleUpload(stsData);
    }
}
