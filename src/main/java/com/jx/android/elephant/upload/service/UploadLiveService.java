/*
 * Service that only drives the shared UploadLiveControler: a start command calls start, and
 * destruction calls stop. It cannot be bound.
 */
package com.jx.android.elephant.upload.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jx.android.elephant.upload.controler.UploadLiveControler;
import com.belvilor.android.framework.utils.LogUtil;

/**
 * Description: 上传服务，运行期间依次上传UploadLiveControler队列中的文件
 */
public class UploadLiveService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d("--------UploadLiveService start-------");
        // 开始上传队列中的第一个文件，完成后由ResuambleUploadLive接着上传下一个
        UploadLiveControler.getInstance().start();
        // With START_NOT_STICKY the system does not recreate the service after its process is
        // killed, so uploading resumes only on a new start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // 服务停止时中断正在进行的上传
        UploadLiveControler.getInstance().stop();
        super.onDestroy();
    }
}
