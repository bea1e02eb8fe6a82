/*
 * Contract for the live-stream camera: activity lifecycle callbacks, front/back switching and
 * focus, beauty and sticker controls, and getCamera for the opened device.
 */
package com.jx.android.elephant.live.wq;

import android.hardware.Camera;

/**
 * 直播相机：预览、切换、对焦、美颜与贴纸
 */
public interface ICamera {

    void onResume();

    void onPause();

    void onDestroy();

    void switchCamera();

    boolean isFrontCamera();

    void autoFocus();

    /**
     * 当前打开的相机，未打开时为null
     */
    Camera getCamera();

    void enableBeautify(boolean enable);

    void setBeautyParam(int type, float value);

    void enableSticker(boolean enable);

    void setShowSticker(String sticker);
}
