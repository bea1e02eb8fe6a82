package com.belvilor.wqedit;

/**
 * Callbacks for elapsed time, compile progress and outcome, playback end or stop, and error
 * messages, each carrying an avsNo value.
 */
public interface IWaquStreamingWrapperCallback {
	void notifyTimeElapsed(int avsNo, String time);
	void notifyCompileProgress(int avsNo, int progress);
	void notifyCompileFailed(int avsNo);
	void notifyCompileFinished(int avsNo);
	void notifyCompileElapsedTime(int avsNo, float time);
	void notifyPlaybackEOF(int avsNo);
	void notifyPlaybackStopped(int avsNo);
	void notifyReportError(int avsNo, String msg);
}
