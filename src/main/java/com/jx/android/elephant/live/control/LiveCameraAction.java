/*
 * Camera contract implemented by LiveControl backends; setBeauty takes a type number with a float
 * value, and setFlashMode hands a String back.
 */
package com.jx.android.elephant.live.control;

/**
 * 直播相机方法开关/切换/美化参数/自动聚焦/美化贴图
 **/
public interface LiveCameraAction {

    void onSwitchCamera();

    void setBeauty(int getTypeNum, float value);

    void showSticker(String stickerPath);

    String setFlashMode();

    void autoFocusCamera();

    void setMirror(boolean isMirror);
}
