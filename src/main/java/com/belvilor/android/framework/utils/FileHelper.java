/*
 * Builds the app's folder tree under external storage when it is mounted, and under the app's
 * private files directory otherwise. Each subfolder getter creates its folder when called and
 * returns a path ending in '/', so init() just makes every folder exist up front. The class also
 * records the internal and external roots in preferences and offers recursive delete and size
 * helpers.
 */
package com.belvilor.android.framework.utils;

import android.os.Environment;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;

import java.io.File;

/**
 * 应用的文件目录：存储卷/.waqu/.waqu_包标识/下的各子目录，目录名都以/结尾
 */
public class FileHelper {

	private static final String ROOT_DIR = "/.waqu";

	/**
	 * 外部存储可用时用外部存储，否则用应用私有目录
	 */
	private static String getVolume() {
		// Checked on every call, so paths can switch volume if storage is mounted or removed while
		// the app runs.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return Application.getInstance().getFilesDir().getAbsolutePath();
	}

	public static String getRootPath() {
		return getVolume() + ROOT_DIR;
	}

	/**
	 * 记录内外存储的位置，供查找已下载视频
	 */
	public static void checkRootPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// The external key is written only when storage is mounted, so an earlier stored value
			// stays when it is absent.
			PrefsUtil.saveCommonStringPrefs("external_root_file_path", Environment.getExternalStorageDirectory().getAbsolutePath());
		}
		PrefsUtil.saveCommonStringPrefs("internal_root_file_path", Application.getInstance().getFilesDir().getAbsolutePath());
	}

	/**
	 * 建好所有目录
	 */
	public static void init() {
		mkDirs(getAppDir());
		mkDirs(getRealDownloadsDir());
		mkDirs(getRealDownloadingDir());
		mkDirs(getDownloadedJsonDir());
		mkDirs(getImagesDir());
		mkDirs(getUpLoadImagesDir());
		mkDirs(getSnapDir());
		mkDirs(getWaquShowDir());
		mkDirs(getUploadVideoDir());
	}

	/**
	 * 路径所在存储卷的根目录；不在外部存储上的路径原样返回
	 */
	public static String getVolumePrefix(String path) {
		// Plain prefix test on the string. For example, with external "/storage/emulated/0", the
		// path "/storage/emulated/0/a.mp4" returns "/storage/emulated/0". A null path returns
		// null.
		String external = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (path != null && path.startsWith(external)) {
			return external;
		}
		return path;
	}

	public static String getAppDir() {
		// Does not create the folder itself; the subfolder getters create it as a parent through
		// mkdirs.
		return getRootPath() + "/.waqu_" + Config.PACKAGE_ID + "/";
	}

	public static String getRealDownloadsDir() {
		return mkDirs(getAppDir() + "downloads/");
	}

	public static String getRealDownloadingDir() {
		return mkDirs(getAppDir() + "downloading/");
	}

	public static String getDownloadedJsonDir() {
		return mkDirs(getAppDir() + "downloaded_json/");
	}

	public static String getImagesDir() {
		return mkDirs(getAppDir() + "images/");
	}

	public static String getUpLoadImagesDir() {
		return mkDirs(getAppDir() + "upload_images/");
	}

	public static String getSnapDir() {
		return mkDirs(getAppDir() + "snap/");
	}

	public static String getWaquShowDir() {
		return mkDirs(getAppDir() + "waqushow/");
	}

	public static String getUploadVideoDir() {
		return mkDirs(getAppDir() + "upload_video/");
	}

	/**
	 * 建目录，返回原路径
	 */
	public static String mkDirs(String path) {
		File dir = new File(path);
		// The path is returned whether or not mkdirs succeeds, so callers must cope with a missing
		// folder.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}

	/**
	 * 删除文件或整个目录
	 */
	public static boolean delete(String path) {
		return path != null && deleteFile(new File(path));
	}

	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		// Children are removed first, because File.delete fails on a non-empty directory.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					// Child results are ignored; if anything remains, the final delete returns
					// false.
					deleteFile(child);
				}
			}
		}
		return file.delete();
	}

	/**
	 * 目录下所有文件的大小，单位字节
	 */
	public static long getDirSize(File dir) {
		if (dir == null || !dir.exists()) {
			return 0;
		}
		if (dir.isFile()) {
			// A plain file passed in returns its own length.
			return dir.length();
		}
		long size = 0;
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				// Recursive sum. For example, a folder with a 100-byte file and a subfolder
				// holding 50 bytes gives 150.
				size += getDirSize(child);
			}
		}
		return size;
	}
}
