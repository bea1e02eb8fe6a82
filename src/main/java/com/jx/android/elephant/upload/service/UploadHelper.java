/*
 * Starts and stops UploadLiveService from anywhere through one lazily created instance.
 */
package com.jx.android.elephant.upload.service;

import android.content.Intent;
import android.widget.Toast;

import com.jx.android.elephant.R;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

/**
 * Description: 直播上传管理类
 */
public class UploadHelper {
    private static UploadHelper uploadHelper;

    public static UploadHelper getInstance() {
        if (uploadHelper == null) {
            uploadHelper = new UploadHelper();
        }
        return uploadHelper;
    }

    /**
     * 开启上传
     */
    public void startUpload() {
        // Checking first avoids restarting a service that is already running; if the start fails,
        // a toast is shown and the error is logged instead of thrown.
        if (!Application.isRuningService(Application.getInstance(), UploadLiveService.class.getName())) {
            try {
                Application.getInstance().startService(new Intent(Application.getInstance(), UploadLiveService.class));
            } catch (Exception e) {
                CommonUtil.showToast(Application.getInstance(), R.string.publish_service_disabled, Toast.LENGTH_SHORT);
                LogUtil.e(e);
            }
        }
    }

    /**
     * 停止上传
     */
    public void stop() {
        // The stop is attempted even if the service is not running, and any exception is only
        // logged.
        try {
            Application.getInstance().stopService(new Intent(Application.getInstance(), UploadLiveService.class));
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
