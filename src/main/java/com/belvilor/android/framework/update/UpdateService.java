/*
 * Checks a version response and downloads the newer installer package on a background thread.
 * checkVersionSync parses the response and stores a newer version in the singleton. startUpdate
 * later downloads that stored version into the app files directory and reports to the caller's
 * Handler. getInstallIntent builds the install intent for a file path. startUpdate needs a
 * successful checkVersionSync first, or it reports failure at once.
 */
package com.belvilor.android.framework.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本检查与安装包下载。下载的消息：what 1 进度(arg1为0-100)，2 完成，3 失败
 */
public class UpdateService {

	/**
	 * Created lazily under the class lock, so concurrent first calls still get one instance.
	 */
	private static UpdateService instance;
	/**
	 * Set only by checkVersionSync when it finds a newer version; a check that finds nothing newer
	 * leaves the previous value.
	 */
	private PartnerVertion mVersion;

	public static synchronized UpdateService getInstance() {
		if (instance == null) {
			instance = new UpdateService();
		}
		return instance;
	}

	/**
	 * 解析版本检查的结果，有新版本时返回它，否则返回null
	 */
	public PartnerVertion checkVersionSync(String response) {
		PartnerVertion version = StringUtil.isNull(response) ? null : JsonUtil.fromJson(response, PartnerVertion.class);
		// Only a strictly greater code counts. For example, remote 42 against installed 42 returns
		// null.
		if (version != null && version.remoteVersionCode > Application.getInstance().getVersionCode()) {
			if (version.description == null) {
				version.description = "";
			}
			mVersion = version;
			return version;
		}
		return null;
	}

	/**
	 * 安装包路径，与升级提示中的路径一致
	 */
	private String getApkPath(PartnerVertion version) {
		// For example, remote version 57 gives filesDir/CLIENT_TAG_57.apk, so each version writes
		// to its own file.
		return Application.getInstance().getFilesDir().getAbsolutePath() + File.separator
				+ Config.CLIENT_TAG + "_" + version.remoteVersionCode + ".apk";
	}

	/**
	 * 下载最近检查到的新版本
	 */
	public void startUpdate(final Handler handler) {
		// Captured before the thread starts, so a later check cannot change which version this
		// download uses.
		final PartnerVertion version = mVersion;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (version == null || StringUtil.isNull(version.downloadUrl)) {
					handler.sendEmptyMessage(3);
					return;
				}
				File apk = new File(getApkPath(version));
				HttpURLConnection conn = null;
				InputStream in = null;
				OutputStream out = null;
				try {
					conn = (HttpURLConnection) new URL(version.downloadUrl).openConnection();
					conn.setConnectTimeout(10 * 1000);
					// Can be -1 when the server sends no length; progress then stays 0 until
					// message 2.
					int total = conn.getContentLength();
					in = conn.getInputStream();
					out = new FileOutputStream(apk);
					byte[] buffer = new byte[8192];
					long done = 0;
					int lastProgress = -1;
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						done += len;
						// done is a long, so done * 100 cannot overflow on large files. For
						// example, 3,000,000 of 12,000,000 bytes gives 25.
						int progress = total > 0 ? (int) (done * 100 / total) : 0;
						// Sends a message only when the whole percent changes, not once per buffer
						// read.
						if (progress != lastProgress) {
							lastProgress = progress;
							handler.obtainMessage(1, progress, 0).sendToTarget();
						}
					}
					out.close();
					in.close();
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
					LogUtil.e(e);
					closeQuietly(out);
					closeQuietly(in);
					if (conn != null) {
						conn.disconnect();
					}
					// Removes the partial file, so a failed download leaves nothing at the apk
					// path.
					apk.delete();
					handler.sendEmptyMessage(3);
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

	/**
	 * 安装包在私有目录，Android 7.0起经FileProvider授权给安装器读取
	 */
	public Intent getInstallIntent(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Application app = Application.getInstance();
		// The authority must match a FileProvider registered as the package name plus
		// ".fileprovider".
		Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", new File(path))
				: Uri.fromFile(new File(path));
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		return intent;
	}
}
