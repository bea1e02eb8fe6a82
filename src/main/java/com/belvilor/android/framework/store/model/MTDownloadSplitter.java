/*
 * Per-thread progress row for a multi-threaded download. It ties a wid and URL to a thread id, the
 * bytes downloaded so far and the total file size.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * 多线程下载时每个线程已下载的长度
 */
public class MTDownloadSplitter implements Serializable {

	public Long id;
	public String wid;
	public String downloadUrl;
	public int threadId;
	public long downloadLength;
	public long fileSize;

}
