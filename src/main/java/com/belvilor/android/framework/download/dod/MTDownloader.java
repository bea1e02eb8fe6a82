/*
 * Downloads a video by splitting it into THREAD_SIZE byte blocks, one MTDownloadTask per block,
 * with per-thread progress stored through MTDownloadSplitterDao so a later run can resume.
 * download first calls downloadPrepare, which probes the URL for the size, loads or resets saved
 * progress and sizes the blocks; it then preallocates the temporary file, starts tasks for
 * unfinished blocks and polls them until all finish. On success the temporary file is renamed to
 * the final file and the saved progress deleted.
 */
package com.belvilor.android.framework.download.dod;

import com.belvilor.android.framework.parser.VideoResolu;
import com.belvilor.android.framework.store.dao.MTDownloadSplitterDao;
import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.store.model.DownloadableVideo;
import com.belvilor.android.framework.store.model.MTDownloadSplitter;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * M线程下载
 * 
 */
public class MTDownloader extends AbstractDownloader {

	private static final int THREAD_SIZE = 1; // 线程数
	private MTDownloadTask[] threads;
	private File downloadFile;
	private long block = 0; // 每条线程去下载的数据块大小,即平均分之后每个线程应该下载的大小
	/**
	 * Keys are thread IDs starting at 1; values are bytes already saved for that block.
	 */
	private Map<Integer, Long> data = new ConcurrentHashMap<Integer, Long>();// 每个线程拥有的数据下载块


	public MTDownloader(DownloadableVideo video, VideoResolu resolu) {
		this.video = video;
		this.videoUrl = resolu;
		// Both names use the video's wid with suffix .0; the temporary one ends in .downloading
		// and is renamed to downloadFile on completion.
		downloadFile = new File(FileHelper.getRealDownloadsDir() + video.wid + "." + 0);
		downloadingFile = new File(FileHelper.getRealDownloadingDir() + video.wid + "." + 0 + ".downloading");
	}

	/**
	 * 更新已下载的块
	 * 
	 * @param threadId
	 *            线程ID
	 * @param downloadLength
	 *            已下载的数据长度
	 */
	private synchronized void update(int threadId, long downloadLength) {
		// Writes the whole map for this video each time, not just the changed entry.
		data.put(threadId, downloadLength);
		((MTDownloadSplitterDao) DaoManager.getInstance().getDao(MTDownloadSplitter.class)).update((video == null)? "" : video.wid, data);
	}

	private void downloadPrepare() {
		HttpURLConnection conn = null;
		try {
			URL csdnUrl = new URL(this.downloadUrl);
			conn = (HttpURLConnection) csdnUrl.openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setUseCaches(false);
			conn.connect();
			int responseCode = conn.getResponseCode();
			LogUtil.d("---------response code: " + responseCode +" url: "+ this.downloadUrl);
			if (responseCode < 200 || responseCode >= 300) {
				video.fileSize = 0;
				video.downloadStatus = 4;
			} else {
				video.fileSize = conn.getContentLength(); // 根据响应获取文件大小
				// Responses of 100 KB or less, or with an unknown length (-1), are rejected the
				// same way as a bad status.
				if (video.fileSize <= 100 * 1024) { // 文件极小
					video.fileSize = 0;
					video.downloadStatus = 4;
				} else {
					List<MTDownloadSplitter> ds = ((MTDownloadSplitterDao) DaoManager.getInstance()
							.getDao(MTDownloadSplitter.class)).getData((video == null)? "" : video.wid);
					// 有历史下载文件
					if (!CommonUtil.isEmpty(ds) && downloadingFile.exists()) {
						for (MTDownloadSplitter mtSplitter : ds) {
							data.put(mtSplitter.threadId, mtSplitter.downloadLength);
						}
					} else { // 非续传或者缓存中正在下载的文件已经删除
						((MTDownloadSplitterDao) DaoManager.getInstance()
								.getDao(MTDownloadSplitter.class)).delete((video == null)? "" : video.wid);
						// 清除原来的下载文件
						if (downloadingFile.exists()) {
							downloadingFile.delete();
						}
					}
					// 设置m个线程每条线程下载的大小
					threads = new MTDownloadTask[THREAD_SIZE];
					// Saved progress for a different thread count cannot be mapped onto the
					// blocks, so every block starts from zero.
					if (data.size() != threads.length) { // 如果下载数据的长度和线程数不同，重置下载数据
						data.clear();
						for (int i = 0; i < threads.length; i++) {
							data.put(i + 1, 0L);
						}
					}
					for (int i = 0; i < threads.length; i++) {
						long downloadLength = data.get(i + 1);
						downloadSize += downloadLength;
					}
					LogUtil.d("-------has download size: " + downloadSize);
					// Ceiling division so the blocks cover the whole file: 1000 bytes over 3
					// threads gives 334; with one thread the block is the file size.
					block = (video.fileSize % threads.length) == 0 ? video.fileSize / threads.length : video.fileSize / threads.length + 1;
				}
			}
		} catch (IOException e) {
			LogUtil.e(e);
			video.fileSize = 0;
			video.downloadStatus = 0;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public boolean download(String downloadUrl) {
		this.downloadUrl = downloadUrl;
		// retryable is true only during preparation; once a positive size is known it becomes
		// false.
		videoUrl.retryable = true;
		downloadPrepare();
		boolean result = false;
		if (video.fileSize<=0) {
			LogUtil.d("--------download filesize 0: ");
			return false;
		}
		videoUrl.retryable = false;
		Timer timer = new Timer();
		try {
			// 预先分配临时文件长度
			RandomAccessFile randOut = new RandomAccessFile(downloadingFile, "rw");
			randOut.setLength(video.fileSize); 
			randOut.close();
			URL upUrl = new URL(this.downloadUrl);
			for (int i = 0; i < threads.length; i++) {
				// 通过特定的构造器传入本现场要下载的URL,保存的文件以及下载块大小,线程ID
				long downloadedLength = data.get(i + 1);
				// Finished blocks get a null slot, which stopTasks and the poll loop skip.
				if (downloadedLength < block && downloadSize < video.fileSize) { // 该线程未完成下载,再开启
					threads[i] = new MTDownloadTask(this, upUrl, downloadingFile, block, downloadedLength, i + 1, video.fileSize);
					threads[i].start(); // 开启该下载块的线程
				} else {
					threads[i] = null;
				}
			}
			if (!isCanceled) {
				handleDownloadProgress(timer);
			}
			List<MTDownloadSplitter> mtDownloadSplitters = ((MTDownloadSplitterDao) DaoManager.getInstance()
					.getDao(MTDownloadSplitter.class)).getData((video == null)? "" : video.wid);
			if (CommonUtil.isEmpty(mtDownloadSplitters)) {
				// 首次下载,保存下载资源信息
				((MTDownloadSplitterDao) DaoManager.getInstance().getDao(MTDownloadSplitter.class))
						.save(this.downloadUrl, (video == null)? "" : video.wid, data, video.fileSize);
			}

			boolean notFinish = true; // 下载未完成
			while (notFinish) { // 循环判断所有线程是否完成下载							
				// If every slot is null, the loop ends after one pass and the download counts as
				// complete.
				Thread.sleep(950);
				notFinish = false; // 假定全部线程下载完成
				for (MTDownloadTask mtd : threads) {
					if (mtd == null) {
						continue;
					}
					if (!mtd.isFinish()) { // 如果发现线程未完成下载
						notFinish = true;// 设置标志为下载没有完成
						// SocketException is an IOException, so both sentinels reach the same
						// catch below.
						if (mtd.getDownLength() == -1) { // 如果下载出错,抛出IO异常
							throw new IOException();
						}
						if (mtd.getDownLength() == -2) { // 如果下载断开,抛出断开异常
							throw new SocketException();
						}
						//更新数据库中的下载信息
						update(mtd.getThreadId(), mtd.getDownLength());
					}
				} // end of for
			} // end of while
			result = true;
			if (downloadingFile.exists()) {
				downloadingFile.renameTo(downloadFile);
			}
			((MTDownloadSplitterDao) DaoManager.getInstance().getDao(MTDownloadSplitter.class)).delete((video == null)? "" : video.wid);
		} catch (IOException e) {
			// Flag set before interrupting so each task's read loop stops at its next check.
			isCanceled = true;
			video.downloadStatus = 0;
			LogUtil.e(e);
			stopTasks();
		} catch (InterruptedException e) {
			isCanceled = true;
			stopTasks();
		} finally {
			timer.cancel();
			timer.purge();
		}
		// A finished file under 100 KB is deleted and reported as failure.
		if (result && downloadFile.exists() && downloadFile.length() < 100*1024) {
			result = false;
			downloadFile.delete();
			downloadingFile.delete();
		}
		if (result && !isCanceled) {
			return true;
		}
		return false;
	}
	
	private void stopTasks() {
		for (MTDownloadTask mtd : threads) {
			if (mtd != null) {
				mtd.interrupt();
			}
		}
	}
}
