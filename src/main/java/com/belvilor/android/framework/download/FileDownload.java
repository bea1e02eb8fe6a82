/*
 * Downloads a URL on a new thread and reports start, progress, completion or failure to an
 * optional Handler. Bytes go into "<path>.tmp", and only after the whole body is written is that
 * file renamed over the target, so the target never holds a partial download. On any error the
 * temp file is removed and a failure message is sent.
 */
package com.belvilor.android.framework.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belvilor.android.framework.utils.LogUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在子线程下载文件，通过handler通知：what 0 开始，1 进度(arg1为0-100)，2 完成，3 失败。
 * 先写到 path.tmp，完成后改名为path。
 */
public class FileDownload {

	private final Context mContext;

	public FileDownload(Context context) {
		mContext = context;
	}

	public void download(final String url, final String path, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				send(handler, 0, 0);
				File tmp = new File(path + ".tmp");
				InputStream in = null;
				OutputStream out = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10 * 1000);
					// Is -1 when the server gives no length; progress then stays 0 until the
					// completion message.
					int total = conn.getContentLength();
					in = conn.getInputStream();
					out = new FileOutputStream(tmp);
					byte[] buffer = new byte[8192];
					long done = 0;
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						done += len;
						// done is a long so done*100 cannot overflow; e.g. 50 of 200 bytes gives
						// 25. One message is sent per buffer read.
						send(handler, 1, total > 0 ? (int) (done * 100 / total) : 0);
					}
					// Streams are closed before the rename so the temp file is complete and no
					// longer held open.
					out.close();
					in.close();
					File target = new File(path);
					// Removes any old target first, since renameTo may fail when the destination
					// exists.
					target.delete();
					if (!tmp.renameTo(target)) {
						throw new java.io.IOException("rename failed: " + path);
					}
					send(handler, 2, 100);
				} catch (Exception e) {
					// Also reached when close or rename fails; streams are closed again quietly
					// and the temp file is removed.
					LogUtil.e(e);
					closeQuietly(out);
					closeQuietly(in);
					tmp.delete();
					send(handler, 3, 0);
				}
			}
		}).start();
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception ignored) {
			}
		}
	}

	private static void send(Handler handler, int what, int progress) {
		if (handler != null) {
			// The progress value travels in arg1; delivery happens on the Handler's own thread.
			Message msg = handler.obtainMessage(what, progress, 0);
			handler.sendMessage(msg);
		}
	}
}
