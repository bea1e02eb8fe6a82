/*
 * Implements the LiveControl hooks for the Tencent SDK path, where the SDK owns the camera and
 * LiveRoomControl owns the room. The constructor records the current network type, which later
 * steers the anchor's video role. enterRoom and exitRoom delegate to the room controller, and
 * onCreate opens the anchor's camera after entering. The beauty, sticker, focus and mirror hooks
 * do nothing.
 */
package com.jx.android.elephant.live.txy.control;

import android.content.Context;
import android.hardware.Camera;
import android.view.View;

import com.jx.android.elephant.live.control.LiveControl;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.live.txy.LiveUtil;
import com.tencent.ilivesdk.core.ILiveRoomManager;

/**
 * 腾讯直播：房间由LiveRoomControl管理，主播使用SDK摄像头
 */
public class TencentControl extends LiveControl {

    /**
     * 腾讯SDK摄像头：0前置，1后置
     */
    private static final int FRONT_CAMERA = 0;
    private static final int BACK_CAMERA = 1;

    public TencentControl(AvLiveActivity activity, String sourceType) {
        mAvLiveActivity = activity;
        mSourceType = sourceType;
        // The fields must be set first because initControl reads mAvLiveActivity as the Context.
        initControl();
    }

    @Override
    public void initControl() {
        // 记录网络情况
        LiveRoomControl.getInstance().setNetType(LiveUtil.getNetWorkType(mAvLiveActivity));
    }

    /**
     * 进房成功后调用；主播打开摄像头，初始像机id为系统相机id
     */
    @Override
    public void onCreate(Context context, View contentView) {
        if (mUserInfo == null || !mUserInfo.isLiveCreater) {
            return;
        }
        // Maps the system facing constant to the SDK's ids: a front-facing initial camera gives 0,
        // anything else gives 1.
        int cameraId = mAvLiveActivity.getInitCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT ? FRONT_CAMERA : BACK_CAMERA;
        int ret = ILiveRoomManager.getInstance().enableCamera(cameraId, true);
        // A non-zero SDK return aborts, leaving currentCameraIsFront unchanged and reporting the
        // code to the activity.
        if (ret != 0) {
            mAvLiveActivity.onCameraFailed(ret, "enable camera fail");
            return;
        }
        currentCameraIsFront = cameraId == FRONT_CAMERA;
        mAvLiveActivity.onEnableCameraComplete();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        // 退出房间时SDK关闭摄像头和麦克风
    }

    @Override
    public void onSwitchCamera() {
        int cameraId = ILiveRoomManager.getInstance().getCurCameraId() == FRONT_CAMERA ? BACK_CAMERA : FRONT_CAMERA;
        // State and the callback change only when the SDK reports 0; on failure nothing is
        // reported.
        if (ILiveRoomManager.getInstance().switchCamera(cameraId) == 0) {
            currentCameraIsFront = cameraId == FRONT_CAMERA;
            mAvLiveActivity.onSwitchCameraComplete(currentCameraIsFront, cameraId);
        }
    }

    /**
     * 腾讯直播不使用本地美颜（见AvLiveActivity.isNeedBeauty），此处不处理
     */
    @Override
    public void setBeauty(int getTypeNum, float value) {
    }

    @Override
    public void showSticker(String stickerPath) {
    }

    /**
     * SDK摄像头不开放闪光灯，返回关闭
     */
    @Override
    public String setFlashMode() {
        return Camera.Parameters.FLASH_MODE_OFF;
    }

    @Override
    public void autoFocusCamera() {
    }

    @Override
    public void setMirror(boolean isMirror) {
    }

    @Override
    public void setNetType(int netType) {
        LiveRoomControl.getInstance().setNetType(netType);
    }

    @Override
    public void enterRoom(int roomNum, boolean isMain) {
        // For an anchor, this always asks the SDK to open the camera itself and takes the SD
        // choice from the activity.
        LiveRoomControl.getInstance().enterRoom(roomNum, isMain, mAvLiveActivity.getInitSDRole(), true);
    }

    @Override
    public void exitRoom() {
        LiveRoomControl.getInstance().exitRoom();
    }
}
