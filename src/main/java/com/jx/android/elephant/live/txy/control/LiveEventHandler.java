/*
 * Receives Tencent live SDK events and passes them to whichever ILiveEventListener the live page
 * has registered. Room-enter results are the event forwarded here, and each call is dropped while
 * no listener is set.
 */
package com.jx.android.elephant.live.txy.control;

import com.tencent.ilivesdk.ILiveEventHandler;

/**
 * 腾讯直播事件，转给当前直播页（AvLiveActivity）
 */
public class LiveEventHandler extends ILiveEventHandler {

    private ILiveEventListener mILiveEventListener;

    /**
     * 直播页创建时设置，销毁时置空
     */
    public void setILiveEventListener(ILiveEventListener listener) {
        mILiveEventListener = listener;
    }

    /**
     * 进入房间结果
     */
    public void onRoomEnter(boolean isSuccess, int resultCode, String errorString, String msg) {
        if (mILiveEventListener != null) {
            mILiveEventListener.onRoomEnter(isSuccess, resultCode, errorString, msg);
        }
    }

    /**
     * Implemented by the live page. Its callbacks cover video and audio entering or leaving,
     * received video, camera failure and room-enter results.
     */
    public interface ILiveEventListener {

        /**
         * 视频进入/退出
         */
        void onVideoStatusChange(boolean enter, int type, int rseq, String uid);

        /**
         * 音频进入/退出
         */
        void onAudioStatusChange(boolean enter, int no, String uid);

        /**
         * 收到视频画面
         */
        void onVideoReceived(int requestViewCount, String timMessage);

        void onCameraFailed(int retCode, String retMsg);

        void onRoomEnter(boolean isSuccess, int resultCode, String errorString, String msg);
    }
}
