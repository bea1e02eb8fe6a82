/*
 * Wraps one looping MediaPlayer that plays a single Music item, adds a playback speed, and shows a
 * waiting dialog while a remote track is prepared. setDataSource picks the source: a local file
 * named after musicId if one exists, otherwise the item's url, otherwise getPlayUrl(). startPlay
 * then prepares synchronously, and play() applies mSpeed and starts playback. The prepared, error
 * and play paths all dismiss the dialog and clear it, and release() drops the player until the
 * next setDataSource builds a new one.
 */
package com.jx.android.elephant.player.music;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.jx.android.elephant.ui.dialog.MProgressDialog;
import com.belvilor.android.framework.store.model.Music;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;
import java.io.IOException;

/**
 * MediaPlayer的代理类
 */
public class WaquLocalMediaPlayer implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {
    /** 正在播放的音乐 */
    public Music mMusic;

    /**
     * Null only after release(); openMedia() recreates it on demand.
     */
    private MediaPlayer mPlayer;

    private ProgressDialog mCommonDialog;

    /**
     * Applied only in play() on SDK 23 and above; the two-argument setDataSource resets it to 1.0.
     */
    public float mSpeed = 1.0f;

    public WaquLocalMediaPlayer() {
        openMedia();
    }

    private void openMedia() {
        // Guarded so repeated calls reuse one player and its listeners instead of leaking a new
        // MediaPlayer each time.
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setLooping(true);
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnErrorListener(this);
        }
    }

    private void syncParse() {
        // The item's url wins, which may already be the local file path set by isLocalMusic();
        // getPlayUrl() is only the fallback.
        if (StringUtil.isNotNull(mMusic.url)) {
            startPlay(mMusic.url);
            return;
        }
        startPlay(mMusic.getPlayUrl());
    }

    public void setNormalRate(){
        // Returns a non-normal speed to 1.0; play() applies it.
        if (mSpeed != 1.0f){
            mSpeed = 1.0f;
        }
    }

    public void setDataSource(final Context context, Music music) {
        openMedia();
        setDataSource(context, music, 1.0f);
    }

    public void setDataSource(final Context context, final Music music, float speed) {
        openMedia();
        // Pausing first means the isPlaying() check below normally passes, so a new track replaces
        // the current one.
        pause();
        if (this.mSpeed != speed){
            this.mSpeed = speed;
        }
        this.mMusic = music;
        if (!mPlayer.isPlaying()) {
            //判断是否直接调用url播放
            if (StringUtil.isNotNull(this.mMusic.url)) {
                isLocalMusic();
                startPlay(music.url);
            } else {
                if (mCommonDialog == null) {
                    //在主线程创建对话框
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCommonDialog = MProgressDialog.dialog(context, "音乐准备中...");
                        }
                    });
                }
                isLocalMusic();
                syncParse();
            }
        }
    }

    /**
     * 判断是否是本地音乐
     */
    private void isLocalMusic() {
        if (mMusic != null) {
            // For example, musicId 42 is looked up as the show directory plus "42.aac"; when that
            // file exists its path overwrites mMusic.url, so playback skips the network.
            String localFilePth = FileHelper.getWaquShowDir() + mMusic.musicId + ".aac";
            File file = new File(localFilePth);
            if (file.exists()) {
                mMusic.url = localFilePth;
            }
        }
    }

    public void seekTo(long mesc) {
        if (mPlayer != null){
            mPlayer.seekTo((int)mesc);
        }
    }

    public int getCurrentPlayDuration() {
        return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
    }

    private void startPlay(String playUrl) {
        if (StringUtil.isNull(playUrl) || mPlayer == null) {
            return;
        }
        // reset() returns the player to the idle state, which MediaPlayer requires before
        // setDataSource is accepted again.
        mPlayer.pause();
        mPlayer.reset();
        try {
            mPlayer.setDataSource(playUrl);
            // prepare() blocks the calling thread until the source is ready; an IOException is
            // logged and clears mMusic, so a later play() does nothing.
            mPlayer.prepare();
            mPlayer.setLooping(true);
        } catch (IOException e) {
            LogUtil.e(e);
            mMusic = null;
        }
    }

    public void play() {
        if (mCommonDialog != null && mCommonDialog.isShowing()) {
            mCommonDialog.dismiss();
        }
        mCommonDialog = null;
        if (mMusic != null) {
            //设置播放速度
            if (Build.VERSION.SDK_INT >= 23) {
                // Speed is read, changed and written back as one PlaybackParams object; with
                // mSpeed 1.5 the track plays one and a half times as fast.
                PlaybackParams playbackParams = mPlayer.getPlaybackParams();
                playbackParams = playbackParams.setSpeed(mSpeed);
                mPlayer.setPlaybackParams(playbackParams);
            }
            if (mPlayer != null && !mPlayer.isPlaying()) {
                mPlayer.start();
            }
        }
    }

    public void pause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    /**
     * 暂停播放
     */
    public void pauseMusic(){
        // Like pause(), this only acts while playing, so calling it on a stopped or released
        // player is a no-op.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        // Clearing both fields makes play() a no-op and lets openMedia() build a fresh player on
        // the next setDataSource.
        mMusic = null;
        mPlayer = null;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (mCommonDialog != null && mCommonDialog.isShowing()) {
            mCommonDialog.dismiss();
        }
        mCommonDialog = null;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        if (mCommonDialog != null && mCommonDialog.isShowing()) {
            mCommonDialog.dismiss();
        }
        mCommonDialog = null;
        CommonUtil.showToast("加载音乐失败");
        // Returning false reports the error as not handled to MediaPlayer; the toast is the only
        // user feedback.
        return false;
    }
}
