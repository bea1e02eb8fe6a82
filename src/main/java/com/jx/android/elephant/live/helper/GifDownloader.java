/*
 * Downloads files from URLs into a directory on a shared pool of three threads, and skips the
 * transfer when a long enough copy is already on disk. addDownloadTask makes sure the directory
 * exists and submits a GifLoadTask. The pool wraps that task in a PriorityTask whose ordering
 * defers to GifLoadTask.compareTo, so waiting tasks with a larger priority run first. When a task
 * finishes, done() reports the file or the error to its DownloadListener on the pool thread.
 */
package com.jx.android.elephant.live.helper;

import com.belvilor.android.framework.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

import unnamed.acm;

public class GifDownloader {

	private static GifDownloader instance;

	private final ExecutorService executorService;

	private GifDownloader(){
		// Three workers run downloads; any task submitted while all three are busy waits in a
		// priority queue.
		executorService = PriorityThreadPoolExecutors.newFixedThreadPool(3);
	}

	public static GifDownloader getInstance(){
		if(instance == null){
			instance = new GifDownloader();
		}
		return instance;
	}

	public void addDownloadTask(int priority,final String url,final String savePath,DownloadListener downloadListener){
		File file = new File(savePath);
		// mkdir creates only the last directory level, so the parent of savePath must already
		// exist.
		if(!file.exists() && !file.isDirectory()){
			file.mkdir();
		}
		executorService.submit(new GifLoadTask(priority,url,savePath,downloadListener));
	}

	class GifLoadTask extends PriorityTask<File>{

		private DownloadListener listener ;

		private GifLoadTask(int priority,final String url,final String savePath,DownloadListener downloadListener){
			super(new Callable<File>() {
				@Override
				public File call() throws Exception {
					LogUtil.d("Gif Download url =" + url);
					URL muUrl = new URL(url);
					URLConnection conn = muUrl.openConnection();
					conn.setConnectTimeout(8000);
					conn.connect();
					int contentLength = conn.getContentLength();
					// getContentLength returns -1 when the server sends no length. Failing here
					// ends in onFailed, because there would be no length to check a cached file
					// against.
					if(contentLength < 0){
						throw new IOException("Content-Length not present");
					}
					// zip files keep their name, others are stored under the hash of their base name
					String fileName = url.contains(".zip") ? url.substring(url.lastIndexOf("/")+1,url.length()) : String.valueOf(url.substring(url.lastIndexOf("/")+1,url.lastIndexOf(".")).hashCode());
					// For example, ".../img/star.gif" is stored under the decimal hashCode of
					// "star", and ".../pack.zip" is stored as "pack.zip".
					File file = new File(savePath + File.separator + fileName);
					if(file.exists()){
						// A cached file at least as long as the reported length counts as complete
						// and is returned without reading the body. A shorter file is taken as a
						// partial download and replaced.
						if(file.length() >= contentLength){
							if(conn instanceof HttpURLConnection){
								((HttpURLConnection) conn).disconnect();
							}
							return file;
						}else{
							file.delete();
						}
					}
					InputStream is = conn.getInputStream();
					try {
						FileOutputStream fos = new FileOutputStream(file);
						try {
							byte[] buffer = new byte[1024];
							int hasRead = 0;
							while ((hasRead = is.read(buffer)) > 0){
								fos.write(buffer,0,hasRead);
							}
						} finally {
							fos.close();
						}
					} finally {
						is.close();
					}
					return file;
				}
			});
			this.mPriority = priority ;
			this.listener = downloadListener;
		}

		@Override
		protected void done() {
			try {
				if(listener != null){
					// get() does not block here, because done() runs only after the task has
					// completed.
					listener.onComplete(get());
				}
			} catch (InterruptedException e) {
				if(listener != null){
					listener.onComplete(null);
				}
				acm.b(e);
				Thread.currentThread().interrupt();
			} catch (ExecutionException e) {
				acm.b(e);
				if(listener != null){
					listener.onFailed(e.getMessage());
				}
			}
		}

		@Override
		public int compareTo(PriorityTask<File> another) {
			LogUtil.d("星星顺序  this " + String.valueOf(mPriority) + "that  " + another.mPriority +"  value " + mPriority.compareTo(another.mPriority));
			// The comparison is reversed. For priorities 5 and 2, 2.compareTo(5) is -1, so the
			// task with priority 5 sorts first in the queue.
			return another.mPriority.compareTo(mPriority);
		}
	}

	public interface DownloadListener{
		void onComplete(File file);
		void onFailed(String msg);
	}

}
