/*
 * Plays one looping music track through an ijk media player. When setDataSource gets a new track,
 * a worker thread holding the object lock picks a source: a local "<musicId>.aac" copy if one
 * exists, otherwise url, otherwise getPlayUrl(). It then resets the player and prepares it
 * asynchronously, and onPrepared starts playback. The mPause flag is shared by callers, the worker
 * and the player callbacks, and it decides whether prepare and info events may start or must keep
 * the track stopped. While a source without a url is resolved, a loading dialog is shown on the
 * main thread; onPrepared, onError and play() all dismiss it.
 */
package com.jx.android.elephant.player.music;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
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

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class WaquMediaPlayer implements IMediaPlayer.OnErrorListener,
		IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {

	/**
	 * Suffix of locally saved tracks, which are named "<musicId>.aac" under the app directory.
	 */
	public static final String MUSIC_AAC = ".aac";
	private IMediaPlayer mPlayer;
	/**
	 * Used as both probe size and max buffer size: 5 * 1024 = 5120 bytes; the field initializer
	 * runs before the constructor calls createPlayer.
	 */
	private long mProbesize = 5 * 1024;
	public Music mMusic;
	/**
	 * -1 means no selected item; pauseMusic and release reset it.
	 */
	public int mSelectMusic = -1;
	/**
	 * Set by pause(); while true, play() and onPrepared do not start playback and onInfo pauses
	 * again. Cleared by setDataSource, onError and release.
	 */
	private boolean mPause;
	private ProgressDialog mCommonDialog;

	public WaquMediaPlayer() {
		openMedia();
	}

	/**
	 * Does nothing while a player exists, so it also rebuilds the player after release().
	 */
	public void openMedia() {
		if (mPlayer == null) {
			mPlayer = createPlayer();
			mPlayer.setLooping(true);
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnErrorListener(this);
			mPlayer.setOnInfoListener(this);
		}
	}

	private IMediaPlayer createPlayer() {
		IMediaPlayer mediaPlayer = null;

		IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
		ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
		// Auto start is off, so playback starts only through onPrepared, which checks mPause
		// first.
		ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);

		ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);

		ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);

		ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", mProbesize);
		ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", mProbesize);
		ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "waqu_live_stream", 0L);

		ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
		mediaPlayer = ijkMediaPlayer;
		return mediaPlayer;
	}

	/**
	 * Prefers the track's url field and falls back to getPlayUrl() when it is empty.
	 */
	private void syncParse() { //同步解析

        if (StringUtil.isNotNull(mMusic.url)) {
			startPlay(mMusic.url);
			return;
		}
        startPlay(mMusic.getPlayUrl());
	}

	/**
	 * 播放网络资源
	 */
	public void setDataSource(final Context context, final Music music) {
		openMedia();
		// Stops the current track first; clearing mPause afterwards lets the coming prepare or
		// play start.
		pause();
		mPause = false;
		// Same musicId as the current track: resume through play() without reloading.
		if (mMusic != null && music != null&& StringUtil.isNotNull(mMusic.musicId) && mMusic.musicId.equals(music.musicId)) {
			play();
		} else {
			mMusic = music;
			// Loading runs on its own thread and locks this object, so it cannot overlap
			// release(), which is synchronized on the same object.
			new Thread(new Runnable() {

				@Override
				public void run() {
					synchronized (WaquMediaPlayer.this) {
					// Skips loading when the player was released, the track was cleared or
					// something is already playing.
					if (mPlayer != null && mMusic != null && !mPlayer.isPlaying()) {
						if (StringUtil.isNotNull(mMusic.url)) {  //有URL
							// Swaps in a local copy path, if one exists, before url is read.
							isLocalMusic();
							startPlay(mMusic.url);
						} else {
							if(mCommonDialog == null){
								// The dialog must be created on the main thread, so its creation
								// is posted there.
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										mCommonDialog = MProgressDialog.dialog(context, "\u97f3\u4e50\u51c6\u5907\u4e2d...");
									}
								});
							}

							isLocalMusic();
							syncParse();
						}
					}
					}
				}
			}).start();
		}
	}

	/**
	 * 是否本地音乐
	 */
	private void isLocalMusic() {
		if (mMusic != null) {
			// If the local file exists it replaces url on this Music object, so every later play
			// of it uses the file.
			String localPath = FileHelper.getAppDir() + mMusic.musicId + MUSIC_AAC;
			File file = new File(localPath);
			if (file.exists()) {
				mMusic.url = localPath;
			}
		}
	}

	/**
	 * 获取当前音乐播放进度
	 */
	private int getCurrentPlayDuration() {
		if (mPlayer != null) {
			// Position narrowed from long to int.
			return (int) mPlayer.getCurrentPosition();
		}
		return 0;
	}

	/**
	 * 根据URL 重置播放器并异步准备播放
	 */
	private void startPlay(String url) {
		if (StringUtil.isNull(url)) {
			return;
		}
		if (mPlayer == null) {
			return;
		}

		// reset returns the player to idle so a new source can be set; prepareAsync reports later
		// through onPrepared or onError.
		mPlayer.reset();
		try {
			mPlayer.setDataSource(url);
			mPlayer.prepareAsync();
			mPlayer.setLooping(true);
		} catch (IOException e) {
			// A failed setDataSource is only logged, and any loading dialog stays until another
			// callback or play() dismisses it.
			LogUtil.e(e);
		}
	}

	public boolean isPlaying() {
		// Throws after release(), since mPlayer is null until openMedia runs again.
		return mPlayer.isPlaying();
	}

	private void play() {
		// The dialog is dismissed even when the guard below stops playback.
		if (mCommonDialog != null && mCommonDialog.isShowing()) {
			mCommonDialog.dismiss();
		}
		mCommonDialog = null;
		if (mMusic == null || mPlayer == null ||mPlayer.isPlaying() || mPause) {
			return;
		}
		mPlayer.start();
	}

	public void pause() {
		mPause = true;
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
			}
		}
	}

	/**
	 * Unlike pause(), this leaves mPause alone, so a later prepare can still start playback; it
	 * also clears the selection.
	 */
	public void pauseMusic() {
		mSelectMusic = -1;
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
	}

	/**
	 * Waits for a running load thread; afterwards openMedia (called by setDataSource) must run
	 * before anything can play again.
	 */
	public synchronized void release() {
		if (mPlayer != null) {
			mPlayer.release();
		}
		mMusic = null;
		mPlayer = null;
		mSelectMusic = -1;
		mPause = false;
	}

	@Override
	public void onPrepared(IMediaPlayer mediaPlayer) {
		if (mCommonDialog != null && mCommonDialog.isShowing()) {
			mCommonDialog.dismiss();
		}
		mCommonDialog = null;
		// Starts only if no pause was requested while preparing.
		if (!mPause) {
			play();
		}
	}

	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {
		if (mCommonDialog != null && mCommonDialog.isShowing()) {
			mCommonDialog.dismiss();
		}
		mCommonDialog = null;
		CommonUtil.showToast("\u52a0\u8f7d\u97f3\u4e50\u5931\u8d25");
		// Clears the pause flag so that a later load can start playback.
		mPause = false;
		return false;
	}

	@Override
	public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
		// Info events can arrive after a pause, for example during buffering; pausing again keeps
		// the track stopped.
		if(mPause){ //暂停状态
			pause();
		}
		return false;
	}
}
