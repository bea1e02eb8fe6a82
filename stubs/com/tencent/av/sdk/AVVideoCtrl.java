// Stand-in for the Tencent AV SDK (not served): external capture switch; frames are accepted and dropped.
package com.tencent.av.sdk;

import android.os.Handler;
import android.os.Looper;

public class AVVideoCtrl {

    private volatile boolean externalCapture;

    AVVideoCtrl() {
    }

    /**
     * Returns 0; the callback gets the result on the main looper.
     */
    public int enableExternalCapture(final boolean enable, boolean isCapture, final EnableExternalCaptureCompleteCallback callback) {
        externalCapture = enable;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onComplete(enable, 0));
        }
        return 0;
    }

    /**
     * 0 when the frame is taken (external capture on and data given), else 1.
     */
    public int fillExternalCaptureFrame(byte[] data, int length, int stride, int width, int height, int rotate,
                                        int colorFormat, int srcType) {
        return externalCapture && data != null && length > 0 ? 0 : 1;
    }

    public static class EnableExternalCaptureCompleteCallback {

        protected void onComplete(boolean enable, int result) {
        }
    }
}
