// Stand-in for the SenseTime camera display (the SenseTime SDK is not served): a plain display that opens no camera and sends no frames.
package com.jx.android.elephant.live.wq.st;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import com.jx.android.elephant.live.control.LivePublish;
import com.jx.android.elephant.live.wq.ICamera;

/**
 * 商汤相机预览：只记相机id（系统相机id，默认前置）；不打开相机，getCamera为null，美颜与贴纸不处理，不向LivePublish送帧
 */
public class STCameraDisplay implements ICamera {

    /**
     * Only compared with CAMERA_FACING_FRONT, so any other id counts as back.
     */
    public int mCameraID = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /**
     * The arguments are not kept; the instance holds only the camera id.
     */
    public STCameraDisplay(Context context, GLSurfaceView glSurfaceView, LivePublish livePublish) {
    }

    public STCameraDisplay(Context context, GLSurfaceView glSurfaceView, LivePublish livePublish, int cameraId) {
        this(context, glSurfaceView, livePublish);
        mCameraID = cameraId;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * 前后置切换
     */
    @Override
    public void switchCamera() {
        // Front becomes back and anything else becomes front, since every non-front id counts as
        // back.
        switchCamera(isFrontCamera() ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public void switchCamera(int cameraId) {
        // Only records the id; no device is opened or reopened.
        mCameraID = cameraId;
    }

    @Override
    public boolean isFrontCamera() {
        return mCameraID == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public void autoFocus() {
    }

    @Override
    public Camera getCamera() {
        // Always null, so callers must handle the unopened case.
        return null;
    }

    @Override
    public void enableBeautify(boolean enable) {
    }

    @Override
    public void setBeautyParam(int type, float value) {
    }

    @Override
    public void enableSticker(boolean enable) {
    }

    @Override
    public void setShowSticker(String sticker) {
    }
}
