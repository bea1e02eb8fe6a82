// Stand-in for the native video-editing engine's wrapper (its library cannot be had): runs over the engine stand-in
// (com.belvilor.wqengine.WqEngine). File info is read from the file; playback draws nothing and reaches its end after
// the played length; a grab writes a blank frame of the asked size; compiling writes the output file on its own thread.
package com.belvilor.wqedit;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.belvilor.wqengine.WqEngine;

import java.util.HashMap;
import java.util.Map;

public class WaquEditWrapper {

	private static final String STATE_STOP = "STOP";
	private static final String STATE_PLAYBACK = "PLAYBACK";
	private static final String STATE_COMPILE = "COMPILE";

	private static WaquEditWrapper instance;
	private static WaquEditSurfaceView sDisplayWindow;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<String, WaquEditAVFileInfo> mFileInfoCache = new HashMap<String, WaquEditAVFileInfo>();
	private IWaquStreamingWrapperCallback mCallback;
	private volatile String mEngineState = STATE_STOP;
	private WqEngine.Timeline mPlaying;
	private long mPlayFrom, mPlayTo, mPlayStartClock;
	private final Runnable mPlaybackEnd = new Runnable() {
		@Override
		public void run() {
			if (STATE_PLAYBACK.equals(mEngineState)) {
				mEngineState = STATE_STOP;
				mPlaying.position = mPlayTo;
				if (mCallback != null) {
					mCallback.notifyPlaybackEOF(0);
				}
			}
		}
	};

	public static synchronized WaquEditWrapper getInstance() {
		if (instance == null) {
			instance = new WaquEditWrapper();
		}
		return instance;
	}

	public static void attachVideoDisplayWindow(WaquEditSurfaceView view) {
		sDisplayWindow = view;
	}

	public static void detachVideoDisplayWindow(WaquEditSurfaceView view) {
		if (sDisplayWindow == view) {
			sDisplayWindow = null;
		}
	}

	public void setStreamWrapperCallback(IWaquStreamingWrapperCallback callback) {
		mCallback = callback;
	}

	public String getEngineState() {
		if (STATE_PLAYBACK.equals(mEngineState)) {
			// the played position follows the clock
			mPlaying.position = Math.min(mPlayTo, mPlayFrom + SystemClock.uptimeMillis() - mPlayStartClock);
		}
		return mEngineState;
	}

	/**
	 * 文件信息，时长单位毫秒；读不到时返回null
	 */
	public synchronized WaquEditAVFileInfo getAVFileInfoFromFile(String path) {
		WaquEditAVFileInfo info = mFileInfoCache.get(path);
		if (info == null) {
			info = WqEngine.fileInfo(path);
			if (info != null) {
				mFileInfoCache.put(path, info);
			}
		}
		return info;
	}

	/**
	 * 清除文件信息缓存；path为空时全部清除
	 */
	public synchronized void clearAVFileInfoCache(String path) {
		if (path == null || path.length() == 0) {
			mFileInfoCache.clear();
		} else {
			mFileInfoCache.remove(path);
		}
	}

	public boolean seek(WaquEditTimeline timeline, long position, int flags) {
		WqEngine.Timeline engineTimeline = WqEngine.of(timeline, WqEngine.Timeline.class);
		if (engineTimeline == null) {
			return false;
		}
		stopEngine();
		engineTimeline.position = Math.max(0, Math.min(position, engineTimeline.duration()));
		return true;
	}

	/**
	 * 没有画面，播放经过[startTime, endTime]的时长后到达结尾
	 */
	public boolean playback(WaquEditTimeline timeline, long startTime, long endTime, int flags) {
		WqEngine.Timeline engineTimeline = WqEngine.of(timeline, WqEngine.Timeline.class);
		if (engineTimeline == null) {
			return false;
		}
		stopEngine();
		mPlaying = engineTimeline;
		mPlayFrom = Math.max(0, Math.min(startTime, engineTimeline.duration()));
		mPlayTo = endTime < 0 ? engineTimeline.duration() : Math.max(mPlayFrom, Math.min(endTime, engineTimeline.duration()));
		mPlayStartClock = SystemClock.uptimeMillis();
		engineTimeline.position = mPlayFrom;
		mEngineState = STATE_PLAYBACK;
		mHandler.postDelayed(mPlaybackEnd, mPlayTo - mPlayFrom);
		return true;
	}

	public void stopEngine() {
		boolean wasPlaying = STATE_PLAYBACK.equals(getEngineState());
		if (wasPlaying) {
			mHandler.removeCallbacks(mPlaybackEnd);
			mEngineState = STATE_STOP;
			if (mCallback != null) {
				mCallback.notifyPlaybackStopped(0);
			}
		}
	}

	/**
	 * 取时间线time处的一帧，大小为输出尺寸×scaleNum/scaleDen，存为path的JPEG
	 */
	public boolean grabberImageFromTimeline(WaquEditTimeline timeline, long time, int scaleNum, int scaleDen, String path) {
		return WqEngine.grabFrame(WqEngine.of(timeline, WqEngine.Timeline.class), time, scaleNum, scaleDen, path);
	}

	/**
	 * 在自己的线程上生成视频，进度与结果经回调通知；false表示未开始
	 */
	public boolean compile(WaquEditTimeline timeline, final String outputPath, final long startTime, final long endTime,
			int forceSwScale, int flags) {
		final WqEngine.Timeline engineTimeline = WqEngine.of(timeline, WqEngine.Timeline.class);
		if (engineTimeline == null || outputPath == null || STATE_COMPILE.equals(mEngineState)) {
			return false;
		}
		stopEngine();
		mEngineState = STATE_COMPILE;
		final IWaquStreamingWrapperCallback callback = mCallback;
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean done = WqEngine.compile(engineTimeline, outputPath, startTime, endTime, new WqEngine.Progress() {
					@Override
					public void update(int percent) {
						if (callback != null) {
							callback.notifyCompileProgress(0, percent);
						}
					}
				});
				mEngineState = STATE_STOP;
				if (callback != null) {
					if (done) {
						callback.notifyCompileFinished(0);
					} else {
						callback.notifyCompileFailed(0);
					}
				}
			}
		}, "wqedit-compile").start();
		return true;
	}

	public void destroy() {
		stopEngine();
		mCallback = null;
		synchronized (WaquEditWrapper.class) {
			instance = null;
		}
	}
}
