// Stand-in for ijkplayer's IjkVideoView: a plain FrameLayout driving the IjkMediaPlayer stand-in.
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Stand-in for ijkplayer's IjkVideoView: a FrameLayout with an empty TextureRenderView that drives an
 * IjkMediaPlayer stand-in. setVideoPath prepares the source and plays it once prepared (unless paused meanwhile);
 * the player's prepared / info / completion / error callbacks reach the listeners set here, on the main looper.
 */
public class IjkVideoView extends FrameLayout {

    private static final String TAG = "IjkVideoView";

    private IRenderView mRenderView;
    private IjkMediaPlayer mMediaPlayer;
    private MediaController mMediaController;
    private boolean mPrepared;
    private boolean mPlayWhenPrepared;
    private int mAspectRatio;

    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;

    public IjkVideoView(Context context) {
        super(context);
        initRenderView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRenderView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRenderView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initRenderView(context);
    }

    private void initRenderView(Context context) {
        TextureRenderView renderView = new TextureRenderView(context);
        addView(renderView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRenderView = renderView;
    }

    public void setVideoPath(String path) {
        releasePlayer();
        mPlayWhenPrepared = true;
        mMediaPlayer = new IjkMediaPlayer();
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mPrepared = true;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
                if (mPlayWhenPrepared && mMediaPlayer == mp) {
                    mp.start();
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        });
        mMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
            }
        });
        mMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
            }
        });
        try {
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.w(TAG, "cannot open " + path, e);
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mMediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void start() {
        mPlayWhenPrepared = true;
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.start();
        }
    }

    public void pause() {
        mPlayWhenPrepared = false;
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.pause();
        }
    }

    public void stopPlayback() {
        releasePlayer();
        mPlayWhenPrepared = false;
    }

    public int getCurrentPosition() {
        return mMediaPlayer != null && mPrepared ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    public void setAspectRatio(int aspectRatio) {
        mAspectRatio = aspectRatio;
    }

    public void setMediaController(MediaController controller) {
        mMediaController = controller;
    }

    public IRenderView getRenderView() {
        return mRenderView;
    }

    public int getCurrentRenderType() {
        return 2;
    }

    public int getCurrentMediaPlayType() {
        return 1;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
    }
}
