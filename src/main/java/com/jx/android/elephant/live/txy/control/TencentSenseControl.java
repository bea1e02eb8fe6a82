/*
 * Runs a live broadcast whose video comes from an external capture path with beautify and sticker
 * effects, rather than from the AV SDK's own camera. Construction loads the native library and
 * records the network type. onCreate switches the SDK video control to external capture, builds a
 * LivePublish and an STCameraDisplay bound to the GL view, and starts the display. Camera, flash,
 * beauty and sticker calls then forward to that display, while room entry, exit and network type
 * forward to the LiveRoomControl singleton. Apart from onResume and onPause, which check for null,
 * the camera methods need onCreate to have run first.
 */
package com.jx.android.elephant.live.txy.control;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.View;

import com.jx.android.elephant.R;
import com.jx.android.elephant.live.control.LiveControl;
import com.jx.android.elephant.live.control.LivePublish;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.live.txy.LiveUtil;
import com.jx.android.elephant.live.wq.ICamera;
import com.jx.android.elephant.live.wq.st.STCameraDisplay;
import com.tencent.av.sdk.AVVideoCtrl;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.livesdk.ILVLiveManager;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

/**
 * 腾讯特效
 */

public class TencentSenseControl extends LiveControl {

    /**
     * Owns camera capture and GL rendering. It stays null until onCreate, so every camera call
     * depends on onCreate having run.
     */
    private ICamera mCameraDisplay;
    /**
     * Publisher that onCreate creates and hands to the display, and that onDestroy destroys.
     */
    private LivePublish mLivePublish;

    /**
     * The inherited fields are set before initControl because initControl reads mAvLiveActivity to
     * measure the network type.
     */
    public TencentSenseControl(AvLiveActivity activity, String sourceType) {
        mAvLiveActivity = activity;
        mSourceType = sourceType;
        initControl();
    }

    /**
     * Loads the native library, then stores the activity's current network type in the room
     * control singleton.
     */
    @Override
    public void initControl() {
        // 加载sdk
        System.loadLibrary("wqavsdk");
        // 记录网络情况
        LiveRoomControl.getInstance().setNetType(LiveUtil.getNetWorkType(mAvLiveActivity));
    }

    @Override
    public void onCreate(Context context, View rootView) {
        // Without an AV video control, the external capture switch is skipped, but the display is
        // still built below.
        if (ILiveSDK.getInstance().getAvVideoCtrl() != null) {
            // The arguments true and false go to enableExternalCapture. The completion callback
            // only defers to its superclass, so a nonzero immediate return code is the only
            // failure that is acted on.
            int ret = ILiveSDK.getInstance().getAvVideoCtrl().enableExternalCapture(true, false, new AVVideoCtrl.EnableExternalCaptureCompleteCallback() {
                // 通过调用 ILiveSDK#getAvVideoCtrl 获得AV视频接口 AVVideoCtrl，然后调用其的 #enableExternalCapture 方法设置为外部输入方式
                @Override
                protected void onComplete(boolean result, int errCode) {
                    super.onComplete(result, errCode);
                }
            });
            // A failure only shows a toast asking to restart the broadcast. The display is still
            // created and the activity is still told the camera is ready.
            if (ret != 0) {
                CommonUtil.showToast("打开采集摄像头失败，请重新开播");
            }
        }
        // 采集美颜外接
        mLivePublish = new LivePublish(null, 0, false, 0, "c_tencent_sense");
        // 加载摄像头
        mCameraDisplay = new STCameraDisplay(context, (GLSurfaceView) rootView.findViewById(R.id.gl_camera_view),
                mLivePublish, mAvLiveActivity.getInitCameraId());
        // Beautify is switched on and the display is resumed straight away, so capture starts
        // inside onCreate without waiting for the lifecycle onResume.
        mCameraDisplay.enableBeautify(true);
        mCameraDisplay.onResume();
        mAvLiveActivity.onEnableCameraComplete();
    }

    @Override
    public void onResume() {
        // The null check covers a resume that arrives before onCreate has built the display.
        if (mCameraDisplay != null) {
            mCameraDisplay.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mCameraDisplay != null) {
            mCameraDisplay.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order is: destroy the publisher, pause the display, destroy the display, then
        // quit the room with no callback. Any exception, including one from fields that are still
        // null, is logged, and the remaining steps are skipped.
        try {
            mLivePublish.destroy();
            mCameraDisplay.onPause();
            mCameraDisplay.onDestroy();
            ILVLiveManager.getInstance().quitRoom(null);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void autoFocusCamera() {
        mCameraDisplay.autoFocus();
    }

    @Override
    public void onSwitchCamera() {
        mCameraDisplay.switchCamera();
        // The front or back state is read back from the display after switching, so the activity
        // gets the real state rather than a toggled guess.
        currentCameraIsFront = mCameraDisplay.isFrontCamera();
        mAvLiveActivity.onSwitchCameraComplete(currentCameraIsFront, 0);
        if (mHandler != null) {
            // Message 8 is posted only when a handler exists, 2000 ms after the switch.
            mHandler.sendEmptyMessageDelayed(8, 2000);
        }
    }

    @Override
    public void enterRoom(int roomId, boolean isAnchor) {
        // Passes the anchor flag and the activity's initial role, with the last argument fixed at
        // false.
        LiveRoomControl.getInstance().enterRoom(roomId, isAnchor, mAvLiveActivity.getInitSDRole(), false);
    }

    @Override
    public void exitRoom() {
        LiveRoomControl.getInstance().exitRoom();
    }

    @Override
    public void setNetType(int type) {
        LiveRoomControl.getInstance().setNetType(type);
    }

    /**
     * 设置闪光灯
     */
    @Override
    public String setFlashMode() {
        // Toggles between torch and off: torch becomes off, and any other mode becomes torch. With
        // no camera, it returns off and changes nothing. The return value is the mode just
        // written; for example, an "auto" mode results in torch and returns torch.
        String mode = Camera.Parameters.FLASH_MODE_OFF;
        if (mCameraDisplay.getCamera() == null) {
            return Camera.Parameters.FLASH_MODE_OFF;
        }
        Camera.Parameters parameters = mCameraDisplay.getCamera().getParameters();
        if (Camera.Parameters.FLASH_MODE_TORCH.equals((parameters.getFlashMode()))) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mode = Camera.Parameters.FLASH_MODE_OFF;
        } else {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mode = Camera.Parameters.FLASH_MODE_TORCH;
        }
        mCameraDisplay.getCamera().setParameters(parameters);
        return mode;
    }

    /**
     * Mirror requests are ignored by this control.
     */
    @Override
    public void setMirror(boolean isMirror) {
    }

    @Override
    public void setBeauty(int beauty, float ratio) {
        mCameraDisplay.setBeautyParam(beauty, ratio);
    }

    @Override
    public void showSticker(String path) {
        // A null or empty path switches stickers off and clears the current one; any other path
        // switches them on and shows that sticker.
        if (TextUtils.isEmpty(path)) {
            mCameraDisplay.enableSticker(false);
            mCameraDisplay.setShowSticker(null);
        } else {
            mCameraDisplay.enableSticker(true);
            mCameraDisplay.setShowSticker(path);
        }
    }
}
