/*
 * Pushes camera frames to a stream along one of two paths, chosen per frame in sendData. When
 * ILiveSDK has a video controller, the frame is rotated and fed to it as an external capture
 * frame; otherwise it is copied into a direct buffer and sent through WqavSDK with a frame count
 * derived from the audio recorder. The WqavSDK publisher is initialised, restarted and torn down
 * only when the source is CONTROL_WAQU. sendInit must run first to size the buffers, and
 * startCheckStream then starts a once-a-second check on mLiveHandler that reports sustained send
 * failures to the activity handler.
 */
package com.jx.android.elephant.live.control;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jx.android.elephant.live.wq.WqRecorder.AudioRecorder;
import com.tencent.ilivesdk.ILiveSDK;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.libwqav.WqavSDK;

import java.nio.ByteBuffer;

public class LivePublish {

    private Handler mAvLiveHandler;

    /**
     * Single-bit flags, each a distinct power of two, so any set of them combines with | into the
     * one int mode word passed to wqavLiveInit.
     */
    public static final int LIVE_TYPE_FLAG_INIT = 0x00000001;
    public static final int LIVE_TYPE_FLAG_DEINIT = 0x00000002;
    public static final int LIVE_TYPE_FLAG_ROTATE = 0x00000004;
    public static final int LIVE_TYPE_FLAG_HARDWARE_ENC = 0x00000008;
    public static final int LIVE_TYPE_FLAG_BEAUTY = 0x00000010;
    public static final int LIVE_TYPE_FLAG_FLIP = 0x00000020;
    public static final int LIVE_TYPE_FLAG_FAST = 0x00000040;
    public static final int LIVE_TYPE_FLAG_ADD_MP3 = 0x00000080;
    public static final int LIVE_TYPE_FLAG_REMOVE_MP3 = 0x00000100;
    public static final int LIVE_TYPE_FLAG_CROP_VGA = 0x00000200;
    public static final int LIVE_TYPE_FLAG_ROTATE2    = 0x00000400;
    public static final int LIVE_TYPE_FLAG_INDEX_BACK = 0x00000800;

    /**
     * mFlagType is the mode used for full initialisation. mSendType starts at 0 and collects only
     * the flip and back-camera bits, which setMirror and switchCamera pass to wqavLiveInit with an
     * empty URL and zero parameters.
     */
    private int mFlagType = 0;
    private int mSendType = 0;
    private int videoFrameRate = 15;//帧率
    private int videoBitRate = 600000;
    private int audioSampleRate = 44100;
    private int audioBitRate = 64000;
    private int audioChannelCount = 1;//通道数
    /**
     * maxVb is replaced by the constructor's maxSrc when that is non-zero; minVb never changes.
     */
    private int maxVb = 800000;
    private int minVb = 400000;
    private int mImageWidth;
    private int mImageHeight;
    private long videoSendCount = 0;
    private boolean mInitSuccessed;
    private String mRtmpUrl;
    private String mRtmpSource;
    private int mSendResult;
    /**
     * After a successful init, mSendErrorTimeout counts down once per check and resets to 30 on
     * any successful send, so 30 consecutive failing checks end the stream. mSendTimeCount only
     * grows and drives the periodic restart.
     */
    private int mSendErrorTimeout;
    private int mSendTimeCount;

    private boolean mNetworkAble = true;

    /**
     * A zero frameRate or maxSrc keeps the defaults of 15 and 800000. The init mode always has
     * INIT, CROP_VGA and FLIP, and HARDWARE_ENC is added when isHardWare is true. Example:
     * hardware on gives 0x1 | 0x200 | 0x20 | 0x8 = 0x229.
     */
    public LivePublish(String url, int frameRate, boolean isHardWare, int maxSrc, String position) {
        mRtmpUrl = url;
        mRtmpSource = position;
        if(maxSrc != 0){
            maxVb = maxSrc;
        }
        if(frameRate != 0){
            videoFrameRate = frameRate;
        }
        mFlagType = LIVE_TYPE_FLAG_INIT | LIVE_TYPE_FLAG_CROP_VGA | LIVE_TYPE_FLAG_FLIP;
        if (isHardWare) {
            mFlagType |= LIVE_TYPE_FLAG_HARDWARE_ENC;
        }
    }

    /**
     * Uses the image size stored by sendInit, so it must come after that. A non-zero result
     * deinitialises and sends message 14 with the failure text, so mAvLiveHandler must be set
     * beforehand. On success the timeout is rearmed, and mirroring is turned off when the stored
     * preference is false (it defaults to true).
     */
    private void initWqPublisher() {
        if(TextUtils.equals(LiveControl.CONTROL_WAQU, mRtmpSource)){
            int initResult = WqavSDK.wqavLiveInit(mRtmpUrl, mFlagType, videoFrameRate, mImageWidth, mImageHeight, videoBitRate, audioSampleRate, audioChannelCount, audioBitRate, maxVb, minVb);
            LogUtil.d("---------wqavLiveInit " + initResult);
            if (initResult != 0) {
                WqavSDK.wqavLiveDeinit();
                mAvLiveHandler.sendMessage(mAvLiveHandler.obtainMessage(14, "\u5f00\u64ad\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u548c\u76f8\u673a\u72b6\u6001"));
            }else{
                mSendErrorTimeout = 30;
                mInitSuccessed = true;
                if(!PrefsUtil.getCommonBooleanPrefs("flag_live_mirror", true)){
                    setMirror(false);
                }
            }
        }
    }

    /**
     * A netState of 0 marks the network unavailable, a flag passed with every WqavSDK send. Any
     * non-zero state after a successful init restarts the publisher and reschedules the check one
     * second later; removing pending messages first keeps a single check chain running.
     */
    public void onNetChange(int netState) {
        if(TextUtils.equals(LiveControl.CONTROL_WAQU, mRtmpSource)){
            mNetworkAble = netState == 0 ? false : true;
            if(netState != 0 && mInitSuccessed){
                mLiveHandler.removeMessages(0);
                WqavSDK.wqavLiveDeinit();
                initWqPublisher();
                mLiveHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    }

    public void setAvLiveHandler(Handler avLiveHandler) {
        this.mAvLiveHandler = avLiveHandler;
    }

    /**
     * Only the flip bit of mSendType changes, and the whole word is then pushed to the SDK.
     */
    public void setMirror(boolean isSwitch){
        if(TextUtils.equals(LiveControl.CONTROL_WAQU, mRtmpSource)){
            if(isSwitch){
                mSendType |= LIVE_TYPE_FLAG_FLIP;
            }else{
                mSendType &= ~LIVE_TYPE_FLAG_FLIP;
            }
            WqavSDK.wqavLiveInit("", mSendType, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        }
    }

    public void startCheckStream() {
        mLiveHandler.sendEmptyMessageDelayed(0, 1000);
    }


    /**
     * 前/后置摄像头切换
     *
     * @param position 摄像头位置
     */
    public void switchCamera(int position) {
        // Position 0 sets the back-camera bit and clears flip; any other value sets flip and
        // clears back. Both write the full word, so an earlier setMirror(false) is overwritten by
        // the camera's own flip state.
        if(TextUtils.equals(LiveControl.CONTROL_WAQU, mRtmpSource)){
            if (position == 0) {
                mSendType |= LIVE_TYPE_FLAG_INDEX_BACK;
                mSendType &= ~LIVE_TYPE_FLAG_FLIP;
                WqavSDK.wqavLiveInit("", mSendType, 0, 0, 0, 0, 0, 0, 0, 0, 0);
            } else {
                mSendType |= LIVE_TYPE_FLAG_FLIP;
                mSendType &= ~LIVE_TYPE_FLAG_INDEX_BACK;
                WqavSDK.wqavLiveInit("", mSendType, 0, 0, 0, 0, 0, 0, 0, 0, 0);
            }
        }
    }

    private byte[] outPutBuffer;
    private byte[] outPutTencentBuffer;

    public byte[] getOutputBuffer() {
        return outPutBuffer;
    }


    public void sendInit(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
        // Width × height × 3/2 bytes fits one I420 frame: a full-size Y plane plus quarter-size U
        // and V planes. Example: 640×480 gives 460800 bytes, and the direct buffer is allocated
        // the same size.
        outPutBuffer = new byte[mImageWidth * mImageHeight * 3 / 2];
        liveVBuf = ByteBuffer.allocateDirect(outPutBuffer.length);

        if(TextUtils.equals(LiveControl.CONTROL_WAQU, mRtmpSource)){
            initWqPublisher();
        }else if(TextUtils.equals(LiveControl.CONTROL_TENCENT_SENSE, mRtmpSource)){
            // Only the TENCENT_SENSE source gets a rotation target buffer of the same length.
            outPutTencentBuffer = new byte[outPutBuffer.length];
        }
    }

    private ByteBuffer liveVBuf;

    /**
     * 发送视频数据
     */
    public void sendData() {
        // The path is chosen by whether ILiveSDK currently has a video controller, not by
        // mRtmpSource.
        if (ILiveSDK.getInstance().getAvVideoCtrl() != null) {
            if (outPutBuffer != null) {
                WqavSDK.wqavI420Rotate(outPutBuffer, mImageWidth, mImageHeight, outPutTencentBuffer, 90);
                ILiveSDK.getInstance().getAvVideoCtrl().fillExternalCaptureFrame(
                        outPutTencentBuffer,
                        outPutBuffer.length,
                        mImageWidth * 4,
                        mImageHeight,
                        mImageWidth,
                        3,
                        0, 1);
            }
        } else {
            liveVBuf.clear();
            liveVBuf.put(outPutBuffer);
            if (AudioRecorder.audioBufSendPerSec != 0) {
                // The frame count comes from audio progress: sent audio buffers × frame rate ÷
                // audio buffers per second. Example: 88 buffers at 44 per second with 15 fps gives
                // 88 × 15 / 44 = 30. While the per-second rate is 0, the previous count is reused.
                videoSendCount = AudioRecorder.audioBufSendCount * videoFrameRate / AudioRecorder.audioBufSendPerSec;
            }
            // The result is only stored here; it is read by the periodic check in mLiveHandler.
            mSendResult = WqavSDK.wqavSensetimeSendLiveBuffer(liveVBuf, mImageWidth, mImageHeight, videoSendCount, 1, mNetworkAble);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs LivePublish, so
     * that thread must have one.
     */
    private Handler mLiveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (TextUtils.equals(LiveControl.CONTROL_WAQU, mRtmpSource)) {
                mSendTimeCount++;
                mSendErrorTimeout--;
                if(mSendResult == 0){
                    mSendErrorTimeout = 30;
                }else{
                    LogUtil.d("------send err: " + mSendResult + " to: " + mSendErrorTimeout);
                    // After message 14 is sent the method returns without rescheduling, so the
                    // check chain stops for good.
                    if(mSendErrorTimeout == 0 && mAvLiveHandler != null){
                        CommonUtil.showToast("\u76f4\u64ad\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u548c\u624b\u673a\u60c5\u51b5");
                        mAvLiveHandler.sendEmptyMessage(14);
                        return;
                    }
                }

                // periodically re-initialise the publisher
                if(mSendTimeCount > 0 && mSendTimeCount % 1800 == 0){
                    LogUtil.d("-------re init sdk-----");
                    WqavSDK.wqavLiveDeinit();
                    initWqPublisher();
                }
                // Rescheduling happens only inside the WAQU branch, so for other sources the first
                // message ends the chain.
                sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * The SDK is deinitialised only for the WAQU source. Removing message 0 stops the check chain,
     * and once the buffers are released, sendInit must run again before any further sends.
     */
    public void destroy() {
        if(TextUtils.equals(LiveControl.CONTROL_WAQU, mRtmpSource)){
            int deInitResult = WqavSDK.wqavLiveDeinit();
            LogUtil.d("------de init " + deInitResult);
        }
        mLiveHandler.removeMessages(0);

        outPutBuffer = null;
        outPutTencentBuffer = null;
        if(liveVBuf != null){
            liveVBuf.clear();
            liveVBuf = null;
        }
    }
}
