/*
 * Drives the broadcasting side of a live session: the constructor loads the native "wqavsdk"
 * library, and onCreate builds an AudioRecorder, a LivePublish configured from the inherited mLive
 * settings, and an STCameraDisplay bound to the layout's GLSurfaceView. onCreate then starts
 * recording, camera preview and the stream check. Beauty, sticker, camera-switch, focus and flash
 * calls go to the camera display, while mirroring and network changes go to the publisher. All of
 * those fields stay null until onCreate runs, so it must come before any other call except
 * onResume, onPause and setNetType, which check for null.
 */
package com.jx.android.elephant.live.wq.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.jx.android.elephant.R;
import com.jx.android.elephant.live.control.LiveControl;
import com.jx.android.elephant.live.control.LivePublish;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.live.wq.ICamera;
import com.jx.android.elephant.live.wq.WqRecorder.AudioRecorder;
import com.jx.android.elephant.live.wq.st.STCameraDisplay;

public class WqControl extends LiveControl {
    private LivePublish mLivePublish;
    private AudioRecorder mAudioRecorder;
    private ICamera mCameraDisplay;

    public WqControl(AvLiveActivity AvLiveActivity, String sourceType) {
        this.mAvLiveActivity = AvLiveActivity;
        this.mSourceType = sourceType;
        initControl();
    }

    @Override
    public void initControl() {
        System.loadLibrary("wqavsdk");
    }

    @Override
    public void setBeauty(int type, float value) {
        // The incoming value is divided by 10 in float arithmetic before reaching the display, so
        // a value of 5 becomes 0.5.
        mCameraDisplay.setBeautyParam(type, value / 10);
    }

    @Override
    public void showSticker(String id) {
        // A null or empty id switches stickers off and clears the selection; any other id enables
        // stickers and selects that one.
        if (TextUtils.isEmpty(id)) {
            mCameraDisplay.enableSticker(false);
            mCameraDisplay.setShowSticker(null);
        } else {
            mCameraDisplay.enableSticker(true);
            mCameraDisplay.setShowSticker(id);
        }
    }

    @Override
    public void setMirror(boolean enable) {
        mLivePublish.setMirror(enable);
    }

    @Override
    public void onSwitchCamera() {
        mCameraDisplay.switchCamera();
        // The front/back state is read back from the display after the switch, not toggled
        // locally, so the inherited flag matches the camera actually in use.
        currentCameraIsFront = mCameraDisplay.isFrontCamera();
        mAvLiveActivity.onSwitchCameraComplete(currentCameraIsFront, 0);
    }

    @Override
    public void autoFocusCamera() {
        mCameraDisplay.autoFocus();
    }

    /**
     * Toggles the torch and returns the new mode: "torch" becomes "off", and any other mode
     * (including null) becomes "torch". With no open camera it returns "off" without touching
     * anything.
     */
    @Override
    public String setFlashMode() {
        String flashMode;
        if (mCameraDisplay.getCamera() == null) {
            flashMode = "off";
        } else {
            Camera.Parameters parameters = mCameraDisplay.getCamera().getParameters();
            if ("torch".equals(parameters.getFlashMode())) {
                parameters.setFlashMode("off");
                flashMode = "off";
            } else {
                parameters.setFlashMode("torch");
                flashMode = "torch";
            }
            // Changes to a Camera.Parameters object take effect only once written back with
            // setParameters.
            mCameraDisplay.getCamera().setParameters(parameters);
        }
        return flashMode;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onCreate(Context context, View root) {
        mAudioRecorder = new AudioRecorder();
        // Publish URL, frame rate, hardware-encoding flag and bit rate all come from the inherited
        // mLive, so mLive must be set before onCreate.
        mLivePublish = new LivePublish(mLive.publishUrl, mLive.fps, mLive.hardCodeAble, mLive.bitRate, "c_waqu");
        mCameraDisplay = new STCameraDisplay(context, (GLSurfaceView) root.findViewById(R.id.gl_camera_view), mLivePublish, mAvLiveActivity.getInitCameraId());
        mCameraDisplay.enableBeautify(true);
        mAudioRecorder.startRecorder();
        // The preview is started here directly rather than waiting for the next onResume.
        mCameraDisplay.onResume();
        mLivePublish.startCheckStream();
        mLivePublish.setAvLiveHandler(mHandler);
        mAvLiveActivity.onEnableCameraComplete();
    }

    @Override
    public void onResume() {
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
        mLivePublish.destroy();
        // The display is paused before it is destroyed, after the publisher has been torn down.
        mCameraDisplay.onPause();
        mCameraDisplay.onDestroy();
        mAudioRecorder.release();
    }

    @Override
    public void enterRoom(int cameraId, boolean resetView) {
        // Entering a room needs no network step here; success is reported to the activity at once,
        // with null for both strings.
        mAvLiveActivity.onRoomEnter(true, cameraId, null, null);
    }

    @Override
    public void exitRoom() {
    }

    @Override
    public void setNetType(int netType) {
        // Network changes may arrive before onCreate has created the publisher, hence the null
        // check.
        if (mLivePublish != null) {
            mLivePublish.onNetChange(netType);
        }
    }


}
