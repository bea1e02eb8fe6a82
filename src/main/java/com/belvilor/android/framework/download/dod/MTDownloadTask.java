/*
 * Downloads one byte range of the video on its own thread into the shared temporary file.
 * MTDownloader creates one task per block, passing the bytes already saved for it; run resumes
 * with an HTTP Range request when some were saved, otherwise fetches from the start. Each read
 * adds to the task's count and the downloader's shared total. The outcome is left in finish and
 * downLength, which the downloader polls.
 */
package com.belvilor.android.framework.download.dod;

import com.belvilor.android.framework.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;

/**
 * 下载线程
 */
public class MTDownloadTask extends Thread {
	private MTDownloader downloader;
	private File downloadingFile; //下载中临时文件
	private long block;			//每条线程下载的大小
	private int threadId = -1;	//线程ID
	private long downLength;	//该线程已下载的大小
	private long fileSize;		//文件大小
	private URL downUrl;		//下载链接
	private boolean finish = false;		//线程是否完成下载

	public MTDownloadTask(MTDownloader downloader, URL downUrl, File downloadingFile, long block, long downloadedLength, int threadId, long fileSize) {
		this.downUrl = downUrl;
		this.block = block;
		this.threadId = threadId;
		this.downLength = downloadedLength;
		this.fileSize = fileSize;
		this.downloader = downloader;
		this.downloadingFile = downloadingFile;
	}

	public void run() {
		// A block already fully saved does nothing, leaving finish false.
		if (downLength < block) { //未下载完成
			BufferedInputStream inputStream = null;
			FileOutputStream fileOutputStream = null;
			RandomAccessFile randomAccessFile = null;
			try {
				HttpURLConnection conn = (HttpURLConnection) downUrl.openConnection();
				conn.setConnectTimeout(10 * 1000);
				conn.setRequestMethod("GET");
				// No Range header is sent here, so the whole resource is requested and written
				// from offset 0.
				if (downLength <= 0) { // 从头开始下载
					fileOutputStream = new FileOutputStream(downloadingFile);
				} else {
					// Example: block 1000, thread 2, 300 saved gives bytes 1300-1999; with
					// fileSize 1500 the end is clamped to 1500.
					long startPos = block * (threadId - 1) + downLength;
					long endPos = block * threadId - 1;
					if (endPos <= startPos || endPos > fileSize) {
						endPos = fileSize; // 如果下载线程为最后一个线程，它的下载结束位置即为文件大小
					}
					if (startPos < 0) { // 开始位置如果小于0，不合法，重新设置为从头开始下载
						startPos = 0;
					}
					// 设置获取实体数据的范围
					conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
					randomAccessFile = new RandomAccessFile(downloadingFile, "rwd");
					randomAccessFile.seek(startPos);
				}
				conn.setRequestProperty("Connection", "Keep-Alive");
				if(this.downloader.videoUrl.playUrl != null && this.downloader.videoUrl.playUrl.url.contains("wasu.cn")) {
					conn.setRequestProperty("Referer", "http://www.wasu.cn/");
				}
				conn.setUseCaches(false);
				conn.connect();
				inputStream = new BufferedInputStream(conn.getInputStream());
				byte[] buffer = new byte[4096];
				int offset = 0;
				// Cancellation is checked after each 4096-byte read, so a stop takes effect within
				// one read.
				while ((offset = inputStream.read(buffer)) != -1 && !downloader.isCanceled()) {
					if (randomAccessFile != null) {
						randomAccessFile.write(buffer, 0, offset);
					} else {
						fileOutputStream.write(buffer, 0, offset);
					}
					downLength += offset;
					downloader.append(offset);
				}
				if (downloader.isCanceled()) {
					throw new Exception("--mtd task cancel: " + getId());
				}
				finish = true; // 该线程下载完成
			} catch (SocketException e) { // 由于网络关闭导致
				// -2 and -1 are sentinels the downloader's poll loop turns into SocketException
				// and IOException; a cancel also ends as -1.
				downLength = -2;
			} catch (Exception e) {
				downLength = -1; // 表示发生错误
				LogUtil.e(e);
			} finally {
				try {
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					if (randomAccessFile != null) {
						randomAccessFile.close();
					}
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					LogUtil.e(e);
				}
			}
		}
	}

	public boolean isFinish() {
		return finish;
	}

	public long getDownLength() {
		return downLength;
	}

	public int getThreadId() {
		return threadId;
	}
}
