/*
 * Keeps a lazily created singleton that owns a completion listener, plus an inner multipart
 * request that uploads one Feedback record. PostFeedback builds form fields from the record along
 * with app, device, network and session details. It attaches the record's feedback_<id>.jpg from
 * the upload images directory when that file exists. On success it deletes that image and notifies
 * the singleton's listener. Error and auth-failure callbacks do nothing, so a failed upload keeps
 * its image file.
 */
package com.jx.android.elephant.task;

import android.os.Build;
import android.support.v4.util.ArrayMap;

import com.jx.android.elephant.config.WaquAPI;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.MultipartStringRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Feedback;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;
import java.util.Map;

import unnamed.RequestError;

/**
 * Feedback Task
 */
public class FeedbackTask {

    /**
     * One listener shared by every upload; setting a new one replaces the old.
     */
    private OnFeedBackListener mSendedListener;

    private FeedbackTask() {
    }

    /**
     * Holder idiom: the JVM initialises FeedbackTaskHolder, and so the instance, on the first
     * call, and class initialisation makes that happen once.
     */
    public static FeedbackTask getInstance(){
        return FeedbackTaskHolder.instance;
    }

    public interface OnFeedBackListener{
        void feedBackCompletion();
    }

    public void setOnFeedBackListener(OnFeedBackListener listener){
        this.mSendedListener = listener;
    }

    public void execute(){
    }

    private class PostFeedback extends MultipartStringRequestWrapper {

        private Feedback feedback;

        public PostFeedback(Feedback feedback) {
            this.feedback = feedback;
        }

        @Override
        protected String generalUrl() {
            return WaquAPI.getInstance().FEEDBACK;
        }

        @Override
        protected void onAuthFailure(int i) {
        }

        @Override
        protected void onError(int i, RequestError requestError) {
        }

        /**
         * Builds the same path as getFileUploads, for example id 42 gives the images dir followed
         * by "feedback_42.jpg"; a missing file is ignored.
         */
        private void deletePicFile(long id) {
            File feedBackFile = new File(FileHelper.getUpLoadImagesDir()
                    + "feedback_" + String.valueOf(id) + ".jpg");
            if (feedBackFile.exists()) {
                feedBackFile.delete();
            }
        }

        @Override
        protected void onSuccess(String jsonStr) {
            // The image is removed only after a successful upload, and only then is completion
            // reported.
            deletePicFile(feedback.id);
            if(FeedbackTask.this.mSendedListener != null){
                FeedbackTask.this.mSendedListener.feedBackCompletion();
            }
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("info", feedback.info);
            // An empty or null pageSource is sent as "ppm".
            params.put("pageSource", StringUtil.isNull(feedback.pageSource) ? "ppm" : feedback.pageSource);
            // type is sent only for a positive feedbackType; zero or negative omits it.
            if (feedback.feedbackType > 0) {
                params.put("type", String.valueOf(feedback.feedbackType));
            }
            if (!StringUtil.isNull(feedback.sessId)) {
                params.put("sessId", String.valueOf(feedback.sessId));
            }
            if (!StringUtil.isNull(feedback.messageId)) {
                params.put("messageId", String.valueOf(feedback.messageId));
            }
            if (!StringUtil.isNull(feedback.contact)) {
                params.put("contact", feedback.contact);
            }
            if (!StringUtil.isNull(feedback.preInfoIds)) {
                params.put("preInfoIds", feedback.preInfoIds);
            }
            /** 视频信息 */
            if (!StringUtil.isNull(feedback.videoWid)) {
                params.put("wid", feedback.videoWid);
                params.put("videoTitle", feedback.videoTitle);
                params.put("videoUrl", feedback.videoUrl);
            }
            params.put("platform", Config.PLATFORM);
            params.put("appName", Config.PACKAGE_ID);
            params.put("version", Application.getInstance().getVersionName());
            params.put("mobileInfo", android.os.Build.BRAND + "_" + android.os.Build.MODEL);
            params.put("sysInfo", android.os.Build.VERSION.RELEASE);
            params.put("net", NetworkUtil.getNetMode());
            params.put("sid", DeviceUtil.getMacAddress());
            // uid is sent only for a non-sid user; if reading the session throws
            // IllegalUserException, it is logged and the request goes without uid.
            try {
                UserInfo userInfo = Session.getInstance().getUserInfo();
                if (userInfo != null && !userInfo.isSidUser()) {
                    params.put("uid", userInfo.uid);
                }
            } catch (IllegalUserException e) {
                LogUtil.e(e);
            }
            return params;
        }

        @Override
        public Map<String, File> getFileUploads() {
            Map<String, File> fileParams = new ArrayMap<>(1);
            // The screenshot is attached under "screen" only when SDK_INT is above 8, the id is
            // non-negative and the file exists; otherwise the map is empty.
            if (Build.VERSION.SDK_INT > 8 && feedback.id >= 0) {
                File feedBackFile = new File(FileHelper.getUpLoadImagesDir()
                        + "feedback_" + feedback.id + ".jpg");
                if (feedBackFile.exists()) {
                    fileParams.put("screen", feedBackFile);
                }
            }
            return fileParams;
        }
    }

    private static class FeedbackTaskHolder{
        private static FeedbackTask instance = new FeedbackTask();
    }
}
