// Stand-in for the native video-editing engine's wrapper (its library cannot be had): no native code is loaded; file info comes from MediaMetadataRetriever, playback ends at once, grabbing and compiling do not start.
package com.belvilor.wqedit;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class WaquEditWrapper {

	private static final String STATE_STOP = "STOP";
	private static final String STATE_PLAYBACK = "PLAYBACK";

	private static WaquEditWrapper instance;
	private static WaquEditSurfaceView sDisplayWindow;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<String, WaquEditAVFileInfo> mFileInfoCache = new HashMap<String, WaquEditAVFileInfo>();
	private IWaquStreamingWrapperCallback mCallback;
	private String mEngineState = STATE_STOP;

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
		return mEngineState;
	}

	/**
	 * 文件信息，时长单位毫秒；读不到时返回null
	 */
	public synchronized WaquEditAVFileInfo getAVFileInfoFromFile(String path) {
		WaquEditAVFileInfo info = mFileInfoCache.get(path);
		if (info != null) {
			return info;
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			info = new WaquEditAVFileInfo();
			boolean hasVideo = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
			boolean hasAudio = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
			info.avFileType = hasVideo ? WaquEditAVFileInfo.AV_FILE_TYPE_AUDIO_VIDEO
					: (hasAudio ? WaquEditAVFileInfo.AV_FILE_TYPE_AUDIO : WaquEditAVFileInfo.AV_FILE_TYPE_UNKNOWN);
			info.width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			info.height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
			info.rotate = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
			info.duration = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			info.dataRate = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
			info.numVideoStreams = hasVideo ? 1 : 0;
			info.numAudioStreams = hasAudio ? 1 : 0;
			mFileInfoCache.put(path, info);
		} catch (Exception e) {
			info = null;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// nothing to release
			}
		}
		return info;
	}

	private static int parseInt(String value) {
		try {
			return value == null ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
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
		if (timeline == null) {
			return false;
		}
		// 没有画面可显示，定位后即停止
		mEngineState = STATE_STOP;
		return true;
	}

	/**
	 * 没有引擎画面，播放立即到达结尾
	 */
	public boolean playback(WaquEditTimeline timeline, long startTime, long endTime, int flags) {
		if (timeline == null) {
			return false;
		}
		mEngineState = STATE_PLAYBACK;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (STATE_PLAYBACK.equals(mEngineState)) {
					mEngineState = STATE_STOP;
					if (mCallback != null) {
						mCallback.notifyPlaybackEOF(0);
					}
				}
			}
		});
		return true;
	}

	public void stopEngine() {
		boolean wasPlaying = STATE_PLAYBACK.equals(mEngineState);
		mEngineState = STATE_STOP;
		if (wasPlaying && mCallback != null) {
			mCallback.notifyPlaybackStopped(0);
		}
	}

	/**
	 * 没有引擎，不能从时间线取图，返回false
	 */
	public boolean grabberImageFromTimeline(WaquEditTimeline timeline, long time, int scaleNum, int scaleDen, String path) {
		return false;
	}

	/**
	 * 没有引擎，不能生成视频，返回false（未开始）
	 */
	public boolean compile(WaquEditTimeline timeline, String outputPath, long startTime, long endTime, int forceSwScale, int flags) {
		return false;
	}

	public void destroy() {
		stopEngine();
		mCallback = null;
		synchronized (WaquEditWrapper.class) {
			instance = null;
		}
	}
}
