/*
 * Shows an edited video timeline on an embedded surface and drives the shared WaquEditWrapper
 * engine to seek, play, pause, loop and optionally limit playback to a trimmed start–end window.
 * The view registers itself as the engine's callback and turns every playback or compile
 * notification into a message on its PlayHandler, which then calls the registered OnPlayListener
 * or OnCompileListener. Playback state is kept in fields that several methods share: the trim
 * window, the finished flag used to restart from the beginning, and the position saved on pause.
 * Callers are expected to call setPlayInfo before any playback call, and then onPause, onRestart
 * and onDestroy in step with the hosting activity, because onDestroy unregisters the callback and
 * destroys the timeline.
 */
package com.jx.android.elephant.snap.weiget;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.jx.android.elephant.R;
import com.jx.android.elephant.components.WeakHandler;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.wqedit.IWaquStreamingWrapperCallback;
import com.belvilor.wqedit.WaquEditSurfaceView;
import com.belvilor.wqedit.WaquEditTimeline;
import com.belvilor.wqedit.WaquEditWrapper;

public class WaquPlayView extends RelativeLayout implements View.OnClickListener, IWaquStreamingWrapperCallback{

    /**
     * Message codes queued by the engine callbacks below and dispatched one-to-one in
     * PlayHandler.handleMessage.
     */
    public static final int MSG_WHAT_PLAY_START = 1;
    public static final int MSG_WHAT_PLAY_STOP = 2;
    public static final int MSG_WHAT_PLAY_FINISH = 3;
    public static final int MSG_WHAT_COMPILE_PROGRESS = 4;
    public static final int MSG_WHAT_COMPILE_FINISH = 5;
    public static final int MSG_WHAT_COMPILE_FAIL = 6;

    private PlayHandler mHandler;

    private OnPlayListener mPlayListener;

    private OnCompileListener mCompileListener;

    private WaquEditSurfaceView mSurfaceView;

    private WaquEditTimeline mWqEditTimeline;

    /**
     * Only mPlayEndTime starts at -1; mPlayStartTime starts at 0. Until setTrimInfo or seekToPlay
     * sets the end, getPlayDuration returns -1.
     */
    private long mPlayStartTime, mPlayEndTime = -1;

    /**
     * isPlayFinish is set by playFinish and cleared when playAndPause restarts from the window
     * start. isTrimStatus stays true once setTrimInfo has run.
     */
    private boolean isLooper, isPlayFinish, isAllowClickPlay, isTrimStatus;

    /**
     * Position captured in onPause and used by onRestart to seek back to the same frame.
     */
    private long mPauseTime;

    /**
     * True between onPause/onDestroy and onRestart; while set, both seekToPlay overloads do
     * nothing.
     */
    private boolean isActivityPause;

    public WaquPlayView(Context context) {
        super(context);
        init();
    }

    public WaquPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaquPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor ends here: it inflates the layout, attaches the surface to the engine as
     * its display window, and makes a click on the whole view a play/pause toggle.
     */
    private void init() {
        inflate(getContext(), R.layout.include_wq_player, this);
        mSurfaceView = (WaquEditSurfaceView) findViewById(R.id.wq_surface_view);
        WaquEditWrapper.attachVideoDisplayWindow(mSurfaceView);
        setOnClickListener(this);
        mHandler = new PlayHandler(this);
    }

    public void setAspectMode(int aspectMode) {
        mSurfaceView.setFillMode(aspectMode);
    }

    /**
     * A null timeline is ignored and leaves any previous one in place. Otherwise the view becomes
     * the engine callback, seeks to position 0, and keeps the screen on until onDestroy clears the
     * flag.
     */
    public void setPlayInfo(WaquEditTimeline timeline) {
        if (timeline != null) {
            mWqEditTimeline = timeline;
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            // Fills the parent when the view was created in code without layout params.
            if (layoutParams == null) {
                setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            WaquEditWrapper.getInstance().setStreamWrapperCallback(this);
            WaquEditWrapper.getInstance().seek(mWqEditTimeline, 0, 0);
            if (getContext() instanceof BaseActivity) {
                Window window = ((BaseActivity) getContext()).getWindow();
                if (window != null)
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }


    /**
     * 设置是否允许点击播放视频，不设置，默认为false不允许
     */
    public void isAllowClickPlay(boolean isAllow) {
        this.isAllowClickPlay = isAllow;
    }

    /**
     * 播放结束后是否循环播放
     * @param looper
     */
    public void setLooper(boolean looper) {
        isLooper = looper;
    }


    /**
     * 只 seek，不开始播放
     * @param position
     */
    public void seekTo(long position) {
        WaquEditWrapper.getInstance().seek(mWqEditTimeline, position, 0);
    }

    /**
     * seek(position 时间) 播放到视频结尾
     * @param position 开始的时间
     */
    public void seekToPlay(long position) {
        // Plays from position to the end of the timeline: mPlayEndTime is set to the full
        // duration, and doPlay then reads it.
        if (!isActivityPause) {
            WaquEditWrapper.getInstance().seek(mWqEditTimeline, position, 0);
            mPlayEndTime = getDuration();
            doPlay(position);
        }
    }

    /**
     * seek(startTime, endTime) 播放指定的start-end时间的视频
     * @param startTime
     * @param endTime
     */
    public void seekToPlay(long startTime, long endTime) {
        // Plays only the window. For example, seekToPlay(2000, 6000) seeks to 2000, records the
        // trim window 2000–6000, and plays that range.
        if (!isActivityPause) {
            WaquEditWrapper.getInstance().seek(mWqEditTimeline, startTime, 0);
            setTrimInfo(startTime, endTime);
            doPlay(startTime);
        }
    }

    /**
     * 设置开始播放的时间和结束播放的时间
     * @param startMs start
     * @param endMs end
     */
    public void setTrimInfo(long startMs, long endMs) {
        // Marks trim mode so that later playAndPause calls resume inside this window instead of
        // the whole timeline.
        isTrimStatus = true;
        mPlayStartTime = startMs;
        mPlayEndTime = endMs;
    }

    public long getPlayStartTime() {
        return mPlayStartTime;
    }

    public long getPlayEndTime() {
        return mPlayEndTime;
    }

    /**
     * Length of the play window, for example 6000 − 2000 = 4000. It is -1 when no end has been
     * set.
     */
    public long getPlayDuration() {
        return mPlayEndTime - mPlayStartTime;
    }

    public long getCurrentTime() {
        return mWqEditTimeline != null ? mWqEditTimeline.getCurrentPosition() : 0;
    }

    /**
     * -1 signals that no timeline has been set yet.
     */
    public long getDuration() {
        return mWqEditTimeline != null ? mWqEditTimeline.getDuration() : -1;
    }

    public WaquEditTimeline getWaquTimeline() {
        return mWqEditTimeline;
    }

    @Override
    public void onClick(View v) {
        // Taps toggle playback only after isAllowClickPlay(true); the default is false.
        if (v == this && isAllowClickPlay) {
            playAndPause();
        }
    }


    /**
     * 播放与暂停切换
     */
    public void playAndPause() {
        // When the engine is in PLAYBACK the engine is stopped; otherwise playback is started,
        // with the range depending on trim mode.
        if (isPlaying()) {
            WaquEditWrapper.getInstance().stopEngine();
        } else {
            //seek(start-end) 以后，执行playback
            if (isTrimStatus){
                // Restarts from the window start if the last run hit EOF or the position sits
                // exactly at the end. For example, with a 2000–6000 window paused at 3500, the
                // else branch plays 3500→6000.
                if (isPlayFinish || getCurrentTime() == mPlayEndTime) {
                    isPlayFinish = false;
                    WaquEditWrapper.getInstance().playback(mWqEditTimeline, mPlayStartTime, mPlayEndTime, 0);
                } else {
                    WaquEditWrapper.getInstance().playback(mWqEditTimeline, getCurrentTime(), mPlayEndTime, 0);
                }
            } else {
                // This branch also compares against mPlayEndTime, which is the full duration after
                // seekToPlay(long) and -1 if no end was ever set.
                if (isPlayFinish || getCurrentTime() == mPlayEndTime) {
                    isPlayFinish = false;
                    WaquEditWrapper.getInstance().playback(mWqEditTimeline, 0, getDuration(), 0);
                } else {
                    WaquEditWrapper.getInstance().playback(mWqEditTimeline, getCurrentTime(), getDuration(), 0);
                }
            }
            // Listener notification is queued through the handler rather than called directly.
            mHandler.sendEmptyMessage(MSG_WHAT_PLAY_START);
        }
    }

    /**
     * play and pause only toggle when the current state needs it, so repeated calls have no
     * effect.
     */
    public void play() {
        if (!isPlaying()) {
            playAndPause();
        }
    }

    public void pause() {
        if (isPlaying()) {
            playAndPause();
        }
    }

    /**
     * Relies on mPlayEndTime having been set first; both seekToPlay overloads set it before
     * calling here. Does nothing without a timeline.
     */
    private void doPlay(long startTime) {
        if (mWqEditTimeline != null) {
            WaquEditWrapper.getInstance().playback(mWqEditTimeline, startTime, mPlayEndTime, 0);
            mHandler.sendEmptyMessage(MSG_WHAT_PLAY_START);
        }
    }

    public boolean isPlaying() {
        return "PLAYBACK".equals(WaquEditWrapper.getInstance().getEngineState());
    }

    /**
     * Saves the current position before stopping the engine so that onRestart can seek back to it.
     */
    public void onPause() {
        isActivityPause = true;
        mPauseTime = getCurrentTime();
        WaquEditWrapper.getInstance().stopEngine();
    }

    /**
     * Registers the callback and the display surface with the engine again, then seeks to the
     * saved position without starting playback.
     */
    public void onRestart() {
        isActivityPause = false;
        WaquEditWrapper.getInstance().setStreamWrapperCallback(this);
        WaquEditWrapper.attachVideoDisplayWindow(mSurfaceView);
        WaquEditWrapper.getInstance().seek(mWqEditTimeline,mPauseTime, 0);
    }

    /**
     * Unregisters the callback first, so no notifications arrive for a destroyed timeline, then
     * releases the timeline, clears the last frame and drops the keep-screen-on flag.
     */
    public void onDestroy() {
        isActivityPause = true;
        WaquEditWrapper.getInstance().setStreamWrapperCallback(null);
        if (mWqEditTimeline != null) {
            mWqEditTimeline.destroy();
        }
        if (mSurfaceView != null) {
            mSurfaceView.clearVideoFrame();
        }
        if (getContext() instanceof BaseActivity) {
            Window window = ((BaseActivity) getContext()).getWindow();
            if (window != null)
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void notifyPlaybackStopped(int arg0) {
        // Every engine notification is queued as a message instead of being handled here, so
        // listeners run inside PlayHandler.
        mHandler.sendEmptyMessage(MSG_WHAT_PLAY_STOP);
    }

    @Override
    public void notifyPlaybackEOF(int arg0) {
        mHandler.sendEmptyMessage(MSG_WHAT_PLAY_FINISH);
    }

    @Override
    public void notifyCompileProgress(int arg0, int progress) {
        // The progress value is boxed into msg.obj as an Integer and unboxed again in
        // handleMessage.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_WHAT_COMPILE_PROGRESS, progress));
    }

    @Override
    public void notifyCompileFinished(int arg0) {
        mHandler.sendEmptyMessage(MSG_WHAT_COMPILE_FINISH);
    }

    @Override
    public void notifyCompileFailed(int arg0) {
        mHandler.sendEmptyMessage(MSG_WHAT_COMPILE_FAIL);
    }

    @Override
    public void notifyCompileElapsedTime(int arg0, float arg1) {
    }

    @Override
    public void notifyTimeElapsed(int arg0, String arg1) {
    }

    @Override
    public void notifyReportError(int errorType, String errString) {
        LogUtil.d("---------errorType = " + errorType + ", errString = " + errString);
    }

    private boolean isFinish() {
        // Requires the view's context to be a BaseActivity.
        return ((BaseActivity) getContext()).isFinishing();
    }

    /**
     * Sets the finished flag before looping, so that playAndPause takes the restart-from-start
     * branch; the listener hears about the finish before the loop restarts.
     */
    private void playFinish() {
        isPlayFinish = true;
        if (mPlayListener != null) {
            mPlayListener.onPlayFinish();
        }
        if (isLooper) {
            playAndPause();
        }
    }

    public void setOnPlayListener(OnPlayListener listener) {
        mPlayListener = listener;
    }

    public void setOnCompileListener(OnCompileListener listener) {
        mCompileListener = listener;
    }

    public interface OnPlayListener {
        public void onStartPlay();

        public void onPlayStop();

        public void onPlayFinish();
    }

    public interface OnCompileListener {
        public void notifyCompileProgress(int progress);

        public void notifyCompileFinished();

        public void notifyCompileFailed();
    }

    /**
     * Holds the view through WeakHandler, so a queued message cannot keep the view alive.
     */
    private static class PlayHandler extends WeakHandler<WaquPlayView> {
        private PlayHandler(WaquPlayView view) {
            super(view);
        }

        @Override
        public void handleMessage(Message msg) {
            WaquPlayView view = getOwner();
            // Drops the message if the view is gone or its activity is finishing, so listeners are
            // never called then.
            if (view == null || view.isFinish()) return;
            switch (msg.what) {
                case MSG_WHAT_PLAY_START:
                    if (view.mPlayListener != null) {
                        view.mPlayListener.onStartPlay();
                    }
                    break;
                case MSG_WHAT_PLAY_STOP:
                    if (view.mPlayListener != null) {
                        view.mPlayListener.onPlayStop();
                    }
                    break;
                case MSG_WHAT_PLAY_FINISH:
                    view.playFinish();
                    break;
                case MSG_WHAT_COMPILE_PROGRESS:
                    if (view.mCompileListener != null) {
                        view.mCompileListener.notifyCompileProgress((Integer) msg.obj);
                    }
                    break;
                case MSG_WHAT_COMPILE_FINISH:
                    if (view.mCompileListener != null) {
                        view.mCompileListener.notifyCompileFinished();
                    }
                    break;
                case MSG_WHAT_COMPILE_FAIL:
                    if (view.mCompileListener != null) {
                        view.mCompileListener.notifyCompileFailed();
                    }
                    break;
            }
        }
    }
}
