/*
 * A downloadable video from JSON, keyed by wid, with its file size.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

/**
 * 可下载的视频
 */
public class DownloadableVideo implements Serializable {

	@Expose
	public String wid;
	@Expose
	public long fileSize;
	public int downloadStatus;

}
