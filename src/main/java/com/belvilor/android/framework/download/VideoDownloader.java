/*
 * Lazily created singleton that fans download status out to registered observers. Observers are
 * kept in a copy-on-write list, so a callback may register or unregister observers while a notify
 * loop runs without breaking that loop.
 */
package com.belvilor.android.framework.download;

import com.belvilor.android.framework.store.model.DownloadableVideo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 视频下载进度的分发
 */
public class VideoDownloader {

	/**
	 * 下载进度的观察者
	 */
	public interface DownloadObserver {
		void onDownloadUpdate(DownloadableVideo video, int status, long downloadSize, long fileSize);
	}

	private static VideoDownloader instance;
	private final List<DownloadObserver> mObservers = new CopyOnWriteArrayList<DownloadObserver>();

	public static synchronized VideoDownloader getInstance() {
		if (instance == null) {
			instance = new VideoDownloader();
		}
		return instance;
	}

	public void registerObserver(DownloadObserver observer) {
		// Null and already-registered observers are ignored, so each observer is called once per
		// update.
		if (observer != null && !mObservers.contains(observer)) {
			mObservers.add(observer);
		}
	}

	public void unregisterObserver(DownloadObserver observer) {
		mObservers.remove(observer);
	}

	/**
	 * Callbacks run on the caller's thread, in registration order.
	 */
	public void notifyObservers(DownloadableVideo video, int status, long downloadSize, long fileSize) {
		for (DownloadObserver observer : mObservers) {
			observer.onDownloadUpdate(video, status, downloadSize, fileSize);
		}
	}
}
