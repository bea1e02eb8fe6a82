/*
 * Base for video downloaders: holds the video, its resolved URL and a running byte count, exposes
 * a cancel flag, and reports progress to VideoDownloader observers once a second from a timer.
 */
package com.belvilor.android.framework.download.dod;

import com.belvilor.android.framework.download.VideoDownloader;
import com.belvilor.android.framework.parser.VideoResolu;
import com.belvilor.android.framework.store.model.DownloadableVideo;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractDownloader {

	/**
	 * Volatile because worker threads and the timer read it while another thread cancels.
	 */
	protected volatile boolean isCanceled;
	protected DownloadableVideo video;
	protected long downloadSize = 0;
	protected VideoResolu videoUrl;
	protected String downloadUrl;
	protected File downloadingFile;

	public abstract boolean download(String videoUrl);

	public void cancel() {
		isCanceled = true;
	}

	public boolean isCanceled() {
		return isCanceled;
	}

	protected synchronized void append(long size) {
		downloadSize += size;
	}
	
	protected  void handleDownloadProgress(Timer timer) {
		timer.schedule(new TimerTask() {
			public void run() {
				if (isCanceled) {
					// Inside the anonymous task this resolves to TimerTask.cancel(), ending
					// further progress reports.
					cancel();
				} else {
					VideoDownloader.getInstance().notifyObservers(video,
							1, downloadSize, video.fileSize);
				}
			}
		}, 1000, 1000);
	}
}
