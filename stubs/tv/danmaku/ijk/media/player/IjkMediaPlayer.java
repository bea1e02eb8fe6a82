// Stand-in for ijkplayer's IjkMediaPlayer: plays nothing, reports prepared / info / completion / error.
package tv.danmaku.ijk.media.player;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for ijkplayer's IjkMediaPlayer: decodes and draws nothing. prepareAsync reports prepared, start reports
 * the rendering-start info, and a source of known length (a local file whose duration MediaMetadataRetriever
 * gives) reports completion when its time has played; a missing local file reports an error. All callbacks come on
 * the main looper.
 */
public class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    public static final int SDL_FCC_RV32 = 0x32335652;

    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_STARTED = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_COMPLETED = 6;
    private static final int STATE_ERROR = 7;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    /**
     * Only MEDIA_INFO_VIDEO_RENDERING_START ever reaches this listener, whereas the real player
     * also reports buffering start and end and other info codes.
     */
    private OnInfoListener mOnInfoListener;

    private int mState = STATE_IDLE;
    private String mPath;
    private boolean mLooping;
    private boolean mStartOnPrepared = true;
    private boolean mRenderingStarted;
    private long mDuration;
    private long mPlayedMs;
    private long mStartedAt;

    private final Runnable mCompletion = new Runnable() {
        @Override
        public void run() {
            if (mState != STATE_STARTED) {
                return;
            }
            mPlayedMs = mDuration;
            mState = STATE_COMPLETED;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    public IjkMediaPlayer() {
    }

    /**
     * Loads nothing and ignores the loader, whereas the real method loads the player's native
     * libraries once through it.
     */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    /**
     * Only the player option start-on-prepared is kept and every other option is dropped, whereas
     * the real player passes each one to its native core.
     */
    public void setOption(int category, String name, long value) {
        if (category == OPT_CATEGORY_PLAYER && "start-on-prepared".equals(name)) {
            mStartOnPrepared = value != 0;
        }
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException {
        if (mState != STATE_IDLE) {
            throw new IllegalStateException("setDataSource in state " + mState);
        }
        mPath = path;
        mState = STATE_INITIALIZED;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        if (mState != STATE_INITIALIZED) {
            throw new IllegalStateException("prepareAsync in state " + mState);
        }
        mState = STATE_PREPARING;
        final String path = mPath;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mState != STATE_PREPARING || path != mPath) {
                    return;
                }
                File file = localFile(path);
                if (file != null && !file.exists()) {
                    mState = STATE_ERROR;
                    boolean handled = mOnErrorListener != null
                            && mOnErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                    if (!handled && mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion(IjkMediaPlayer.this);
                    }
                    return;
                }
                // Sources that are not local files get duration 0, so they never report completion
                // and their position grows without bound, whereas the real player streams them and
                // completes at their end.
                mDuration = file != null ? durationOf(file) : 0;
                mState = STATE_PREPARED;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
                if (mStartOnPrepared && mState == STATE_PREPARED) {
                    start();
                }
            }
        });
    }

    @Override
    public void start() throws IllegalStateException {
        if (mState == STATE_COMPLETED) {
            mPlayedMs = 0;
        } else if (mState != STATE_PREPARED && mState != STATE_PAUSED) {
            return;
        }
        mState = STATE_STARTED;
        mStartedAt = SystemClock.uptimeMillis();
        if (!mRenderingStarted) {
            mRenderingStarted = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mState == STATE_STARTED && mOnInfoListener != null) {
                        mOnInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                }
            });
        }
        scheduleCompletion();
    }

    @Override
    public void pause() throws IllegalStateException {
        if (mState != STATE_STARTED) {
            return;
        }
        mPlayedMs = getCurrentPosition();
        mState = STATE_PAUSED;
        mHandler.removeCallbacks(mCompletion);
    }

    @Override
    public boolean isPlaying() {
        return mState == STATE_STARTED;
    }

    @Override
    public long getCurrentPosition() {
        // The position comes from uptime elapsed since start plus time played before it, not from
        // decoded frames as in the real player.
        long position = mPlayedMs;
        if (mState == STATE_STARTED) {
            position += SystemClock.uptimeMillis() - mStartedAt;
        }
        if (mDuration > 0) {
            position = mLooping ? position % mDuration : Math.min(position, mDuration);
        }
        return position;
    }

    @Override
    public void release() {
        reset();
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
    }

    @Override
    public void reset() {
        mHandler.removeCallbacksAndMessages(null);
        mState = STATE_IDLE;
        mPath = null;
        mRenderingStarted = false;
        mDuration = 0;
        mPlayedMs = 0;
    }

    @Override
    public void setLooping(boolean looping) {
        mLooping = looping;
        if (mState == STATE_STARTED) {
            mPlayedMs = getCurrentPosition();
            mStartedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
    }

    @Override
    public void setAudioStreamType(int streamtype) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    private void scheduleCompletion() {
        mHandler.removeCallbacks(mCompletion);
        if (mDuration > 0 && !mLooping) {
            mHandler.postDelayed(mCompletion, Math.max(0, mDuration - mPlayedMs));
        }
    }

    private static File localFile(String path) {
        if (path == null) {
            return null;
        }
        Uri uri = Uri.parse(path);
        String scheme = uri.getScheme();
        if (scheme == null) {
            return new File(path);
        }
        if ("file".equals(scheme)) {
            return new File(uri.getPath());
        }
        return null;
    }

    private static long durationOf(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
