/*
 * Drives the viewer side of a live session by playing the room's FLV pull stream in a
 * WqPullLiveView; the camera, beauty and lifecycle hooks are empty. onCreate finds the view,
 * starts loading through prepareStart, and installs four player listeners. The prepared listener
 * tells the activity that audio and video are on. The error listener retries until mErrorTryCount
 * runs out, then sets mPullErrored and may show a retry/exit dialog. The info listener reports
 * buffering and first-frame times to Analytics. setNetType and the error listener share
 * mErrorTryCount and mPullErrored, so a network change after a final failure resets the budget and
 * reloads the stream.
 */
package com.jx.android.elephant.live.wq.control;

import android.content.Context;
import android.view.View;

import com.jx.android.elephant.R;
import com.jx.android.elephant.live.control.LiveControl;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.live.txy.view.LiveExistDialog;
import com.jx.android.elephant.live.wq.view.WqPullLiveView;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class WqPullVideoControl extends LiveControl {


    private WqPullLiveView mWqPullLiveView;
    /**
     * Start time of the current buffering stall, set on buffering start and reset to 0 on
     * buffering end.
     */
    private long mBufferingTime;
    /**
     * Time of the latest prepareStart call, used as the baseline for the first-frame render time.
     */
    private long mStartLoadTime;
    /**
     * Errors left before giving up: with 3, errors one and two retry (3→2, 2→1) and error three
     * stops (1→0). Only setNetType resets it.
     */
    private int mErrorTryCount = 3;
    /**
     * True once the retry budget is spent; cleared when playback prepares or completes.
     */
    private boolean mPullErrored = false;

    public WqPullVideoControl(AvLiveActivity AvLiveActivity, String sourceType) {
        this.mAvLiveActivity = AvLiveActivity;
        this.mSourceType = sourceType;
        initControl();
    }

    @Override
    public void initControl() {

    }

    @Override
    public void setBeauty(int type, float value) {

    }

    @Override
    public void showSticker(String id) {

    }

    @Override
    public void setMirror(boolean enable) {

    }

    @Override
    public void onSwitchCamera() {

    }

    @Override
    public void autoFocusCamera() {

    }

    @Override
    public String setFlashMode() {
        return null;
    }

    public void prepareStart() {
        // Every retry also resets this timestamp, so the first-frame time counts only from the
        // last attempt.
        mStartLoadTime = System.currentTimeMillis();

        // With no pullStream, no path is set and nothing plays.
        if (mLive.pullStream != null) {
            mWqPullLiveView.setVideoPath(mLive.pullStream.flv);
        }
    }

    @Override
    public void onCreate(Context context, View root) {
        mWqPullLiveView = (WqPullLiveView) root.findViewById(R.id.v_pull_live_view);
        prepareStart();

        //保持屏幕高，如果视频较窄，则宽屏显示
        mWqPullLiveView.setAspectRatio(1);

        //给播放器设置监听函数
        mWqPullLiveView.setOnPreparedListener(iMediaPlayer -> {
            mPullErrored = false;
            LogUtil.d("-------------pull onPrepared ");
            // Sends empty message 4 to the inherited handler before notifying the activity.
            mHandler.sendEmptyMessage(4);
            mAvLiveActivity.onAudioStatusChange(true, mLive.roomId, mLive.uid);
            mAvLiveActivity.onVideoStatusChange(true, mLive.roomId, 0, mLive.uid);
        });

        mWqPullLiveView.setOnCompletionListener(iMediaPlayer -> {
            // For a live stream, reaching the end counts as an abnormal stop, so the activity's
            // exception dialog is shown.
            mPullErrored = false;

            LogUtil.d("---------------pull onCompletion ");
            if (mAvLiveActivity != null) {
                mAvLiveActivity.showLiveExceptionDialog();
            }
        });

        mWqPullLiveView.setOnErrorListener((iMediaPlayer, i, i1) -> {
            LogUtil.d("---------------pull onError " + i + " i1: " + i1);
            mErrorTryCount--;
            if (mErrorTryCount > 0) {
                prepareStart();
            } else {
                mPullErrored = true;
                // The dialog appears only while the device is connected; otherwise recovery waits
                // for setNetType to report a network.
                if (NetworkUtil.isConnected(mAvLiveActivity) && mAvLiveActivity != null) {
                    showPullErrorDialog();
                }
            }
            // Returns true to report the error as handled.
            return true;
        });

        mWqPullLiveView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
                switch (i) {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START: //视频缓冲
                        LogUtil.d("------onInfo buffering start--- ");
                        mBufferingTime = System.currentTimeMillis();
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END: //加载结束
                        LogUtil.d("------onInfo buffering end--- ");
                        // Stall length: a stall from t to t+1500 ms gives 1500, which is over 1000
                        // and is logged; an 800 ms stall is not.
                        long duration = System.currentTimeMillis() - mBufferingTime;
                        mBufferingTime = 0;
                        if (duration > 1000)
                            Analytics.getInstance().event("live_buft", "lsid:" + mLive.lsid, "rdt:" + duration);
                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: //直播渲染首帧时间
                        Analytics.getInstance().event("live_rdt", "lsid:" + mLive.lsid, "rdt:" + (System.currentTimeMillis() - mStartLoadTime));
                        break;
                    default:
                        LogUtil.d("------onInfo what: " + i);
                        break;
                }
                // Returning false leaves every info event marked as not consumed.
                return false;
            }
        });
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        mWqPullLiveView.stopPlayback();
        // Ends the IjkMediaPlayer native profiling once playback has stopped.
        IjkMediaPlayer.native_profileEnd();
    }

    @Override
    public void enterRoom(int cameraId, boolean resetView) {
        // Same immediate success report as the push side, but with empty strings instead of null.
        mAvLiveActivity.onRoomEnter(true, cameraId, "", "");
    }

    @Override
    public void exitRoom() {
    }

    @Override
    public void setNetType(int netType) {
        // Acts only after a final failure and for a netType other than 0: it restores the
        // three-try budget, stops the old playback and reloads.
        if (mPullErrored && netType != 0) {
            mErrorTryCount = 3;
            mWqPullLiveView.stopPlayback();
            prepareStart();
        }
    }

    private void showPullErrorDialog() {
        LiveExistDialog loadErrorDialog = new LiveExistDialog(mAvLiveActivity);
        if (!mAvLiveActivity.isFinishing() && !loadErrorDialog.isShowing()) {
            // Offers "retry", which reloads the stream, and "exit", which closes the activity.
            loadErrorDialog.showDialog(R.mipmap.ic_notice, "加载直播异常，请重试", "重试", "退出", new LiveExistDialog.LiveDialogListener() {
                @Override
                public void posListener() {
                    if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
                        loadErrorDialog.dismiss();
                        // Retry does not reset mErrorTryCount, so after it has reached 0 the next
                        // error drops it to -1 and shows the dialog again at once.
                        prepareStart();
                    }
                }

                @Override
                public void cancleListener() {
                    if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
                        loadErrorDialog.dismiss();
                        // Exit dismisses the dialog and finishes the hosting activity.
                        mAvLiveActivity.finish();
                    }
                }
            });
        }
    }
}
