/*
 * Wraps a TextureVideoView with a cover image, a loading bar, a pause button and, for videos
 * longer than a minute, a seek-bar controller, and drives playback of one CoinVideo. setVideo must
 * run before play or resumePlay, because it stores the video, registers for cache progress, builds
 * the controller and shows the cover. play uses a cached file when one is usable and otherwise
 * streams through the caching proxy; if a cached file fails, onError retries through the proxy.
 * The player's info callbacks, taps, seek-bar touches and resume calls all read and change the
 * shared isPlaying, isPause, isError and isPlayCache flags. A weakly held handler delivers the
 * delayed seek-bar fade-out and the 10 s share callback, and detaching from the window stops
 * playback and reports watch time.
 */
package com.jx.android.elephant.player;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.danikula.videocache.CacheListener;
import com.jx.android.elephant.R;
import com.jx.android.elephant.components.EventHandler;
import com.jx.android.elephant.components.PoolManager;
import com.jx.android.elephant.components.WeakHandler;
import com.jx.android.elephant.model.CoinVideo;
import com.jx.android.elephant.player.httpproxy.VideoCacheHttpProxy;
import com.jx.android.elephant.ui.MainActivity;
import com.jx.android.elephant.ui.PlayVideoActivity;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.jx.android.elephant.ui.animation.SimpleAnimatorListener;
import com.jx.android.elephant.ui.extendview.CustomSeekBar;
import com.jx.android.elephant.utils.UIUtils;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;
import java.lang.ref.WeakReference;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.MediaController;

/**
 * 播放器封装
 */
public class PlayView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener,
        CacheListener, CustomSeekBar.OnSeekBarTouchListener, IMediaPlayer.OnErrorListener,  IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {

    /**
     * 统计播放开始后10s，若用户未滑动（分享播放视频 ），调用【分享未滑动】文件
     */
    private static final int SHOW_SHARE = 2;

    /**
     * Message that hides the seek-bar layout; resumePlay sends it at once, and showSeekBarLayout
     * posts it 1500 ms after a tap that resumes playback.
     */
    private static final int FADE_OUT = 1;
    /**
     * 播放视频控件View
     */
    private TextureVideoView mVideoView;

    /**
     * 暂停按钮
     */
    private ImageView mPauseBtn;

    /**
     * 播放缓存Url
     */
    private String mPlayUrl;

    /**
     * 根视图
     */
    private RelativeLayout mRootView;

    /**
     * 进度条布局
     */
    private RelativeLayout mSeekBarLayout;

    /**
     * 加载中
     */
    private View mLoadingView;

    /**
     * Created lazily by showLoading; it stretches the loading view horizontally from 1x to 330x
     * every 600 ms and repeats until it is cancelled when loading ends.
     */
    private ObjectAnimator mLoadingScaleX;

    /**
     * Built on the first pause by initPauseAnim and reused afterwards; it is cancelled when
     * playback resumes.
     */
    private AnimatorSet mPauseAnimatorSet;

    /**
     * Cover image shown until the first frame renders; setVideoRatio sizes its height from the
     * aspect ratio for narrow videos.
     */
    private ImageView mVideoBgView;

    /**
     * Receives every touch on the video view through onTouch; a confirmed single tap toggles pause
     * and a double tap is forwarded to mOnDoubleClickListener.
     */
    private GestureDetectorCompat mCommonGestureDetector;

    private OnDoubleClickListener mOnDoubleClickListener;

    /**
     * 是否暂停
     */
    private boolean isPause;

    /**
     * 是否正在播放
     */
    private boolean isPlaying;

    /**
     * 是否播放出错
     */
    private boolean isError;

    /**
     * 是否播放网络缓存文件
     */
    private boolean isPlayCache;

    /**
     * 页面访问路信息
     */
    private String mRefer;

    /**
     * Stays null until the first onPrepared creates it, so each caller checks it before sending
     * messages.
     */
    private MHandler mHandler;

    /**
     * Set by setVideo; play, resumePlay, hideSeekBar and the error path read it without a null
     * check, so setVideo must be called first.
     */
    private CoinVideo mCurVideo;

    /**
     * Cache key built from the play URL and wid; it is used to register and unregister the cache
     * listener and is matched against the URL in onCacheAvailable.
     */
    private String mPlayIdentifyUrl;

    /**
     * 首页播放10s，未拖动分享视频回调
     */
    private OnVideoShowShareListener mOnVideoShowShareListener;

    //视频的循环次数
    private int mLoopCount;

    /**
     * Constructor
     *
     * @param context
     */
    public PlayView(Context context) {
        // Inflates the shared layout into this view, looks up its children and attaches listeners;
        // when the host is PlayVideoActivity, the loading bar's bottom margin is set to zero.
        super(context);
        inflate(getContext(), R.layout.include_play_view, this);
        mRootView = (RelativeLayout) findViewById(R.id.rlayout_root_view_player);
        mVideoView = (TextureVideoView) findViewById(R.id.iv_texture_vv);
        mPauseBtn = (ImageView) findViewById(R.id.v_play_pause);
        mLoadingView = findViewById(R.id.view_loading);
        mVideoBgView = (ImageView) findViewById(R.id.iv_video_bg);
        mCommonGestureDetector = new GestureDetectorCompat(getContext(), new CommonGestureListener(this));
        setListeners();
        if (getContext() instanceof PlayVideoActivity) {
            ((LayoutParams) mLoadingView.getLayoutParams()).bottomMargin = 0;
        }
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     */
    public PlayView(Context context, AttributeSet attrs) {
        // Same setup as the single-argument constructor.
        super(context, attrs);
        inflate(getContext(), R.layout.include_play_view, this);
        mRootView = (RelativeLayout) findViewById(R.id.rlayout_root_view_player);
        mVideoView = (TextureVideoView) findViewById(R.id.iv_texture_vv);
        mPauseBtn = (ImageView) findViewById(R.id.v_play_pause);
        mLoadingView = findViewById(R.id.view_loading);
        mVideoBgView = (ImageView) findViewById(R.id.iv_video_bg);
        mCommonGestureDetector = new GestureDetectorCompat(getContext(), new CommonGestureListener(this));
        setListeners();
        if (getContext() instanceof PlayVideoActivity) {
            ((LayoutParams) mLoadingView.getLayoutParams()).bottomMargin = 0;
        }
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public PlayView(Context context, AttributeSet attrs, int defStyle) {
        // Same setup as the single-argument constructor.
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.include_play_view, this);
        mRootView = (RelativeLayout) findViewById(R.id.rlayout_root_view_player);
        mVideoView = (TextureVideoView) findViewById(R.id.iv_texture_vv);
        mPauseBtn = (ImageView) findViewById(R.id.v_play_pause);
        mLoadingView = findViewById(R.id.view_loading);
        mVideoBgView = (ImageView) findViewById(R.id.iv_video_bg);
        mCommonGestureDetector = new GestureDetectorCompat(getContext(), new CommonGestureListener(this));
        setListeners();
        if (getContext() instanceof PlayVideoActivity) {
            ((LayoutParams) mLoadingView.getLayoutParams()).bottomMargin = 0;
        }
    }

    /**
     * PlayView handles the player's info, prepared and error callbacks itself, so all playback
     * state changes pass through onInfo, onPrepared and onError.
     */
    private void setListeners() {
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnTouchListener(this);
        mPauseBtn.setOnClickListener(this);
    }

    /**
     * 设置视频播放URL
     *
     * @param video
     * @param ref
     */
    public void setVideo(String ref, CoinVideo video) {
        // Only records the video and prepares the UI; nothing plays until play or resumePlay is
        // called.
        mRefer = ref;
        mCurVideo = video;
        this.mPlayUrl = mCurVideo.getPlayUrl();
        mPlayIdentifyUrl = VideoCacheHttpProxy.getInstance()
                .concatUrl(mPlayUrl, mCurVideo.wid);
        //添加监听
        VideoCacheHttpProxy.getInstance().registerCacheListener(this, mPlayIdentifyUrl);
        // Must come after mCurVideo is assigned, because hideSeekBar and getCurAspectRatio both
        // read it.
        setVideoRatio();
        //显示封面UI
        showVideoCover(true);
    }

    /**
     * 设置视频高宽比
     */
    private void setVideoRatio() {
        // The controller is inflated only when the duration exceeds 60 s; it is attached to the
        // video view and added to the root at match-parent size (-1, -1).
        if (!hideSeekBar()) {
            MediaController ctrl = (MediaController) inflate(getContext(), R.layout.include_ijk_gamevideo_mediacontroller, null);
            CustomSeekBar seekBar = (CustomSeekBar) ctrl.findViewById(R.id.mediacontroller_seekbar);
            mSeekBarLayout = (RelativeLayout) ctrl.findViewById(R.id.rlayout_play_seekbar);
            // For the "pplays" refer, the seek-bar row sits flush with the bottom.
            if ("pplays".equals(mRefer)) {
                ((FrameLayout.LayoutParams) mSeekBarLayout.getLayoutParams()).bottomMargin = 0;
            }
            mVideoView.setMediaController(ctrl);
            ctrl.setAlongShow(true);
            seekBar.setOnSeekBarTouchListener(this);
            mRootView.addView(ctrl, -1, -1);
        }

        // The ratio is height over width, clamped to 0.5625 to 1.77; for example, 0.5625 on a 1080
        // px wide screen gives a cover 607 px high, and a ratio of exactly 1.34 changes neither
        // the video view nor the cover.
        float aspectRatio = getCurAspectRatio(mCurVideo);
        if (aspectRatio > 1.34f) {
            mVideoView.setAspectRatio(1);
        }
        if (aspectRatio < 1.34f) {
            ((LayoutParams) mVideoBgView.getLayoutParams()).height = (int) (aspectRatio * ScreenUtil.getScreenWidth(getContext()));
        }
    }

    /**
     * 播放下载文件
     */
    private void startDownloadPlay() {
        // With no connection, isError is set so that a later resumePlay restarts through play()
        // instead of calling start.
        if (!NetworkUtil.isConnected(getContext())) {
            isError = true;
            UIUtils.INSTANCE.showShortMessage(getContext(), R.string.net_error);
        } else {
            // If the mobile-network dialog is shown, this method returns without loading; the
            // dialog's confirm button then loads the same proxy URL.
            String localUrl = VideoCacheHttpProxy.getInstance().getProxyUrl(mPlayUrl, mCurVideo.wid);
            //判断是否提醒
            if (isMobileNetWorkPlay(localUrl)) {
                return;
            }
            showLoading(true);
            mVideoView.setVideoPath(localUrl);
        }
    }

    /**
     * 显示加载动画
     */
    private void showLoading(boolean show) {
        // Also updates isPlaying: showing the loading bar marks playback as stalled, and hiding it
        // marks playback as running.
        if (show) {
            isPlaying = false;
            if (mLoadingScaleX == null) {
                initLoadingAnim();
            }
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingScaleX.start();
        } else {
            isPlaying = true;
            if (mLoadingScaleX != null) {
                mLoadingScaleX.cancel();
            }
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化加载动画
     */
    private void initLoadingAnim() {
        // A repeat count of -1 means the animation repeats indefinitely.
        mLoadingScaleX = ObjectAnimator.ofFloat(mLoadingView, "scaleX", 1.0f, 330.0f);
        mLoadingScaleX.setDuration(600);
        mLoadingScaleX.setRepeatCount(-1);
    }

    private void initPauseAnim() {
        // The pause button shrinks from 1.8x to normal size over 200 ms, decelerating as it ends.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mPauseBtn, "scaleX", 1.8f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mPauseBtn, "scaleY", 1.8f, 1.0f);
        mPauseAnimatorSet = new AnimatorSet();
        mPauseAnimatorSet.setDuration(200);
        mPauseAnimatorSet.setInterpolator(new DecelerateInterpolator());
        mPauseAnimatorSet.play(scaleX).with(scaleY);
    }

    /**
     * 播放
     */
    public void play() {
        // A cached file longer than 1 byte is played directly with isPlayCache set, so buffering
        // events do not show the loading bar; a missing or empty cache falls back to streaming
        // through the proxy.
        isPause = false;
        String filePath = VideoCacheHttpProxy.getCachedPath(mCurVideo.wid);
        if (TextUtils.isEmpty(filePath)) {
            startDownloadPlay();
        } else {
            final File file = new File(filePath);
            // 文件大小大于1，则播放缓存
            if (file.length() > 1) {
                isPlayCache = true;
                mVideoView.setVideoPath(filePath);
            } else {
                //清除无效缓存
                VideoCacheHttpProxy.getInstance().clearDefaultCache(mCurVideo.wid);
                startDownloadPlay();
            }
        }
    }

    /**
     * 继续播放
     */
    public void resumePlay() {
        // Checks for the mobile-network dialog first; when it is shown, the dialog's confirm
        // button loads the video instead.
        if (mVideoView == null)
            return;
        //继续播放下载文件
        String localUrl = VideoCacheHttpProxy.getInstance().getProxyUrl(mPlayUrl, mCurVideo.wid);
        if (isMobileNetWorkPlay(localUrl)) {
            return;
        }
        isPlaying = true;
        mPauseBtn.setVisibility(View.GONE);
        isPause = false;
        // After an error, the whole source-selection path in play() runs again instead of
        // restarting the failed player.
        if (isError) {
            //由于不确定错误类型，重新加载该视频URL
            play();
        } else {
            // getVideoPath stays null until a path has been set, so in that case the source is
            // loaded instead of started.
            if (StringUtil.isNull(mVideoView.getVideoPath())) {
                mVideoView.setVideoPath(localUrl);
            } else {
                mVideoView.start();
            }
            if (mHandler != null) {
                mHandler.sendEmptyMessage(FADE_OUT);
            }
        }
    }

    /**
     * 暂停播放
     */
    public void pausePlay() {
        // Marks the view as paused, so onError suppresses its toast.
        if (mVideoView == null)
            return;
        isPause = true;
        isPlaying = false;
        mVideoView.pause();
    }

    /**
     * 停止播放
     */
    public void stopPlay() {
        // Watch time is reported first because analyticsPlayEnd reads the player's current
        // position before it is released.
        isPause = true;
        analyticsPlayEnd();
        // stopPlayback runs as a task on the pool instead of inline in this method.
        PoolManager.executeTask(() -> {
            if (mVideoView != null) {
                mVideoView.stopPlayback();
            }
        });
        if (mHandler != null) {
            // Cancels the pending 10 s share callback so it cannot fire after playback ends.
            mHandler.removeMessages(SHOW_SHARE);
        }
        VideoCacheHttpProxy.getInstance().unregisterCacheListener(this, mPlayIdentifyUrl);
        isPlaying = false;
        // Resets the loop count so the next session's watch time starts from zero.
        mLoopCount = 0;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // isError makes the next resumePlay restart through play().
        isError = true;
        // When a cached file fails, the cache entry is cleared and the video is retried once
        // through the proxy; isPlayCache is false afterwards, so a second error takes the
        // reporting branch.
        if (isPlayCache) {
            isPlayCache = false;
            VideoCacheHttpProxy.getInstance().clearDefaultCache(mCurVideo.wid);
            startDownloadPlay();
        } else {
            Analytics.getInstance().event("pvf", "what:" + what, "extra:" + extra, "wid:" + mCurVideo.wid, "ctag:", "seq:" + mCurVideo.sequenceId);
            mVideoView.stopPlayback();
            if (!isPause) {
                CommonUtil.showToast("播放异常");
            }
        }
        // Returning true marks the error as handled.
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // Rendering start hides the cover and, when streaming, the loading bar; buffering start
        // pauses the player behind the loading bar, and buffering end restarts it.
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                isPlaying = true;
                showVideoCover(false);
                if (!isPlayCache) {
                    showLoading(false);
                }
                break;
            // mLoopCount feeds the total watch time computed in analyticsPlayEnd.
            case 4:
                // 视频循环播放一次
                mLoopCount++;
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (!isPlayCache) {
                    showLoading(true);
                }
                if (isPlaying) {
                    mVideoView.pause();
                }
                isPlaying = false;
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                showVideoCover(false);
                if (!isPlayCache) {
                    showLoading(false);
                }
                // Playback restarts only when the host BaseActivity is not paused, so buffering
                // that ends in the background does not resume playback.
                if (!isPlaying && !((BaseActivity) getContext()).isPause) {
                    isPlaying = true;
                    mVideoView.start();
                }
                break;
        }
        return true;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Looping makes the video repeat until it is stopped.
        if (mp != null) {
            mp.setLooping(true);
        }
        // Clears isError from any earlier failure, so resumePlay goes back to plain start.
        isError = false;
        analyticsStartPlay();
        notifyStartPlay();
    }

    /**
     * 广播视频开始播放
     */
    private void notifyStartPlay() {
        // Only MainActivity and PlayVideoActivity hosts get an event; for any other context,
        // nothing is posted.
        EventHandler.Event event = null;
        if (getContext() instanceof MainActivity) {
            //首页播放视频
            event = new EventHandler.Event();
            event.setWhat(EventHandler.INSTANCE.getEVENT_START_PLAY_HOT());
        } else if (getContext() instanceof PlayVideoActivity) {
            //详情页面播放视频
            event = new EventHandler.Event();
            event.setWhat(EventHandler.INSTANCE.getEVENT_START_PLAY_DETAIL());
        }
        if (event != null) {
            event.setObj(mCurVideo);
            EventHandler.INSTANCE.postEvent(event);
        }
    }

    /**
     * 显示视频封面图
     *
     * @param show
     */
    public void showVideoCover(boolean show) {
        // Hiding fades the cover out over 250 ms, then sets it to GONE and restores alpha to 1 so
        // the next show is fully opaque; a cover that is already GONE is left as it is.
        if (show) {
            mVideoBgView.setVisibility(View.VISIBLE);
            ImageLoaderUtil.loadImage(mCurVideo.imgUrl, mVideoBgView);
        } else {
            if (mVideoBgView.getVisibility() != View.GONE) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(mVideoBgView, "alpha", 1.0f,
                        0.0f);
                animator.setDuration(250);
                animator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mVideoBgView.setVisibility(View.GONE);
                        mVideoBgView.setAlpha(1.0f);
                    }
                });
                animator.start();
            }
        }
    }

    /**
     * 获取视频播放高宽比
     *
     * @return
     */
    private float getCurAspectRatio(CoinVideo video) {
        // videoSize is parsed as "width*height"; for example, "720*1280" gives 1.78, which is
        // clamped to 1.77, and "1280*720" gives 0.5625. A value with only one part leaves the
        // result at 0.
        float aspectRatio = 0f;
        if (video == null || TextUtils.isEmpty(video.videoSize)) {
            //默认16:9
            aspectRatio = 0.5625f;
        } else {
            String[] size = video.videoSize.split("\\*");
            if (size.length > 1) {
                float videoRatio = Float.parseFloat(size[1]) / Float.parseFloat(size[0]);
                if (videoRatio > 1.77f) {
                    aspectRatio = 1.77f;
                } else if (videoRatio < 0.5625f) {
                    aspectRatio = 0.5625f;
                } else {
                    aspectRatio = videoRatio;
                }
            }
        }
        return aspectRatio;
    }

    /**
     * 是否提示用户正在使用移动网络
     * <p/>
     * 判断正在使用移动网络，并且未展示过【正在使用移动网络】对话框并且未播放缓存，则提示
     *
     * @return true:暂停，false：无操作
     */
    private boolean isMobileNetWorkPlay(final String localUrl) {
        // The dialog appears only on a mobile network, when the cache is missing or empty, and
        // when the app-wide flag is not yet set; confirming sets that flag and loads the proxy
        // URL, and declining only logs the choice.
        boolean isShowDialog = false;
        String cachePath = VideoCacheHttpProxy.getCachedPath(mCurVideo.wid);
        //是否有可用的移动网络连接
        if (NetworkUtil.isMobileAvailable() && (TextUtils.isEmpty(cachePath) || new File(cachePath).length() < 1) && !MainActivity.mHasShowMobileDialog) {
            //正在使用移动网络，且未确定继续后播放
            mVideoView.pause();
            isShowDialog = true;
            UIUtils.INSTANCE.showYesNoDialog(getContext(), getResources().getString(R.string.mobile_net_tip), view -> {
                Analytics.getInstance().event("plw", "wid:" + mCurVideo.wid, "type:ijkplay", "seq:" + mCurVideo.sequenceId,"ctag:", "wait:1");
                MainActivity.mHasShowMobileDialog = true;
                showLoading(true);
                mVideoView.setVideoPath(localUrl);
            }, view -> {
                Analytics.getInstance().event("plw", "wid:" + mCurVideo.wid, "type:ijkplay", "seq:" + mCurVideo.sequenceId,"ctag:", "wait:0");
            });
        }
        // A true result tells the caller to skip its own loading, because the dialog now controls
        // playback.
        return isShowDialog;
    }

    private void analyticsStartPlay() {
        if (mCurVideo != null) {
            //当前系统时间毫秒数
            mCurVideo.sequenceId = System.currentTimeMillis();
            Analytics.getInstance().event("stp", "refer:" + mRefer, "seq:" + mCurVideo.sequenceId, "wid:" + mCurVideo.wid);
        }

        if (mHandler == null) {
            mHandler = new MHandler(this);
        }
        // After 10000 ms, MHandler calls mOnVideoShowShareListener, unless stopPlay removes the
        // message first.
        mHandler.sendEmptyMessageDelayed(SHOW_SHARE, 10000);
    }

    /**
     * 分析播放时长
     */
    private void analyticsPlayEnd() {
        if (mCurVideo != null) {
            long totalTime;
            if (mLoopCount >= 1) {
                // Adds the current position to duration times (loops minus 1); for example, with a
                // 30000 ms duration, 3 loops and a position of 5000 ms, the total is 65000 ms.
                totalTime = mVideoView.getCurrentPosition() + mCurVideo.duration * (mLoopCount - 1);
            } else {
                totalTime = mVideoView.getCurrentPosition();
            }
            Analytics.getInstance().event("st", "seq:" + mCurVideo.sequenceId, "type:ijkplay", "refer:" + mRefer, "ctag:", "wid:" + mCurVideo.wid, "sd:" + totalTime, ",ln:" + mLoopCount);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the view from the window always stops playback, which also reports watch time
        // and unregisters the cache listener.
        stopPlay();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consuming every touch on the video view lets the gesture detector see complete tap
        // sequences.
        if (v == mVideoView) {
            mCommonGestureDetector.onTouchEvent(event);
            return true;
        }
        return false;
    }

    @Override
    public void onSeekBarTouchDown() {
        // Blocks the host's scrolling while the seek bar is being dragged.
        if (getContext() instanceof MainActivity) {
            ((MainActivity) getContext()).setForbidScroll(true);
        } else if (getContext() instanceof PlayVideoActivity) {
            ((PlayVideoActivity) getContext()).setForbidScroll(true);
        }
    }

    @Override
    public void onSeekBarTouchUp() {
        if (getContext() instanceof MainActivity) {
            ((MainActivity) getContext()).setForbidScroll(false);
        } else if (getContext() instanceof PlayVideoActivity) {
            ((PlayVideoActivity) getContext()).setForbidScroll(false);
        }
        // After a drag, the view is treated as playing and the pause button is hidden.
        isPlaying = true;
        mPauseBtn.setVisibility(View.GONE);
    }

    @Override
    public void onCacheAvailable(File file, String url, int percentsAvailable) {
        // Once the video is fully cached, later buffering no longer shows the loading bar, and the
        // listener is removed because it has nothing more to report.
        if (mPlayIdentifyUrl.equals(url) && percentsAvailable == 100) {
            isPlayCache = true;
            showLoading(false);
            VideoCacheHttpProxy.getInstance().unregisterCacheListener(this, this.mPlayIdentifyUrl);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mPauseBtn) {
            doPauseResume();
        }
    }

    private void performDoubleTap(MotionEvent e) {
        if (mOnDoubleClickListener != null) {
            mOnDoubleClickListener.onDoubleClick(e);
        }
    }

    private void doPauseResume() {
        // Runs before the toggle so it sees the old state: pausing keeps the bar visible, and
        // resuming schedules the fade-out 1.5 s later.
        showSeekBarLayout();
        //播放暂停切换时
        if (isPlaying) {
            isPlaying = false;
            mVideoView.pause();
            mPauseBtn.setVisibility(View.VISIBLE);
            if (mPauseAnimatorSet == null) {
                initPauseAnim();
            }
            mPauseAnimatorSet.start();
        } else {
            isPlaying = true;
            mVideoView.start();
            mPauseBtn.setVisibility(View.GONE);
            if (mPauseAnimatorSet != null) {
                mPauseAnimatorSet.cancel();
            }
        }
    }

    /**
     * 设置进度条布局显示隐藏 <br>
     * 视频长度小于等于1分钟视频中底部没有进度条 <br>
     * 多次执行不冲突
     */
    private void showSeekBarLayout() {
        if (hideSeekBar()) {
            return;
        }
        // Removes any pending fade-out so repeated taps do not hide the bar early.
        if (mHandler != null)
            mHandler.removeMessages(FADE_OUT);
        // 播放才显示，暂停一直存在
        if (isPlaying) {
            handleSeekBarLayout(true);
        } else if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(FADE_OUT, 1500);
        }
    }

    /**
     * 设置进度条显示隐藏效果
     *
     * @param show
     */
    private void handleSeekBarLayout(boolean show) {
        if (mSeekBarLayout != null)
            mSeekBarLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 是否隐藏SeekBar
     *
     * @return true:则隐藏进度条，false：显示进度条
     */
    private boolean hideSeekBar() {
        // Duration is in milliseconds, so 60000 ms or less means no seek bar and no controller.
        return mCurVideo.duration <= 60 * 1000;
    }

    /**
     * 双击视频回调
     */
    public interface OnDoubleClickListener {
        void onDoubleClick(MotionEvent e);
    }

    public void setOnDoubleClickListener(
            OnDoubleClickListener onDoubleClickListener) {
        mOnDoubleClickListener = onDoubleClickListener;
    }

    /**
     * Holds the PlayView weakly; each message is acted on only while the view exists and its
     * Activity is not finishing.
     */
    private static class MHandler extends WeakHandler<PlayView> {

        private MHandler(PlayView view) {
            super(view);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayView ownerView = getOwner();
            if (ownerView != null && ownerView.getContext() != null && !((Activity) ownerView.getContext()).isFinishing()) {
                switch (msg.what) {
                    case FADE_OUT:
                        ownerView.handleSeekBarLayout(false);
                        break;
                    case SHOW_SHARE:
                        if (ownerView.mOnVideoShowShareListener != null) {
                            ownerView.mOnVideoShowShareListener.onPlayShowShare();
                        }
                        break;
                }
            } else {
                // Drops every pending message once the owner is gone or finishing, so no later
                // callbacks run.
                removeCallbacksAndMessages(null);
            }
        }
    }

    public void setOnVideoShowShareListener(OnVideoShowShareListener mOnVideoShowShareListener) {
        this.mOnVideoShowShareListener = mOnVideoShowShareListener;
    }

    public interface OnVideoShowShareListener {
        void onPlayShowShare();
    }

    /**
     * Holds the view weakly; taps act on it only while it exists and its Activity is not
     * finishing.
     */
    private static class CommonGestureListener extends GestureDetector.SimpleOnGestureListener {
        private WeakReference<PlayView> mOwner;

        private CommonGestureListener(PlayView owner) {
            mOwner = new WeakReference<>(owner);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            PlayView ownerView =  mOwner.get();
            boolean result;
            if (ownerView != null && ownerView.getContext() != null && !((Activity)ownerView.getContext()).isFinishing()){
                ownerView.performDoubleTap(e);
                result = super.onDoubleTap(e);
            } else {
                result = super.onDoubleTap(e);
            }
            return result;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            PlayView ownerView =  mOwner.get();
            boolean result;
            if (ownerView != null && ownerView.getContext() != null && !((Activity)ownerView.getContext()).isFinishing()){
                // A confirmed single tap is not part of a double tap, so the pause toggle and the
                // double-tap callback do not both fire for the same gesture.
                ownerView.doPauseResume();
                result = super.onSingleTapConfirmed(e);
            } else {
                result = super.onDoubleTap(e);
            }
            return result;
        }
    }
}
