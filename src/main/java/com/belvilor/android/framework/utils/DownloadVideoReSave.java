/*
 * Keeps one small record file per downloaded video, named by its wid plus a profile suffix, so the
 * list of downloads can be rebuilt from disk. saveDownloadObject turns a KeepVideo into JSON and
 * writes that string with Java serialization. getDownloadVideoFromJson reads the string back with
 * a stream that accepts only String, then parses the JSON. canDeleteVideo checks whether any
 * record for a wid exists. canDeleteVideoJson removes those records from the current directory and
 * from the other storage root. The suffix is read from the session's current user when saving.
 */
package com.belvilor.android.framework.utils;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

public class DownloadVideoReSave {

	/**
	 * 获取下载视频Json文件名称
	 */
	private static String getJsonFileName(String name){
		// The suffix follows the current user's profile. With no user, the adult suffix is used.
		UserInfo userInfo = Session.getInstance().getCurUserInfo();
		// For example, wid "v1" gives "v1_general_adult" for an adult or absent user and
		// "v1_general_child" otherwise.
		if(null == userInfo || userInfo.isAdult()){
			name += "_general_adult";
		}else{
			name += "_general_child";
		}
		return name;
	}

	/**
	 * 保存下载对象
	 */
	public static void saveDownloadObject(KeepVideo keepVideo) {
		if (null != keepVideo) {
			// The directory string is joined to the name with no separator, so it must already end
			// with one.
			File fos = new File(FileHelper.getDownloadedJsonDir() + getJsonFileName(keepVideo.wid));
			try {
				// A record that already exists is left untouched, so saving the same wid twice
				// keeps the first version.
				if (!fos.exists() && !fos.isDirectory()) {
					if(!fos.createNewFile())
						fos.createNewFile();

					FileOutputStream ose = new FileOutputStream(fos);
					try {
					// The stored object is the JSON String, not the KeepVideo, which is why the
					// reader casts readObject() to String.
					ObjectOutputStream oos = new ObjectOutputStream(ose);
					oos.writeObject(JsonUtil.toJson(keepVideo));
					oos.flush();
					oos.close();
					} finally {
						// Closes the file stream even when serialization throws part way.
						ose.close();
					}
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}

	/**
	 * 获得当前账户
	 */
	private static String getCurProfile(){
		UserInfo userInfo = Session.getInstance().getCurUserInfo();
		String profile = "general_adult";
		if(userInfo != null  && !userInfo.isAdult()){
			profile = "general_child";
		}
		return profile;
	}


	/**
	 * Deletes a wid's records from the current JSON directory and then from the other storage
	 * root. canDeleteVideoJsonByPath returns true on every path, so this method returns true.
	 */
	public static boolean canDeleteVideoJson(String wid) {
		final String dirName = FileHelper.getDownloadedJsonDir();
		boolean deleted = canDeleteVideoJsonByPath(wid, dirName);
		if (deleted) {
			// Each root is rebuilt from stored preferences. The comparison is an exact string
			// match, so the second directory is cleaned only when dirName equals one of these
			// strings exactly.
			String sdcardRoot = PrefsUtil.getCommonStringPrefs("external_root_file_path", "") + "/downloaded_json/";
			String internalRoot = PrefsUtil.getCommonStringPrefs("internal_root_file_path", "") + "/downloaded_json/";
			if (dirName.equals(sdcardRoot)) {
				deleted = canDeleteVideoJsonByPath(wid, internalRoot);
			} else if (dirName.equals(internalRoot)) {
				deleted = canDeleteVideoJsonByPath(wid, sdcardRoot);
			}
		}
		return deleted;
	}

	
	/**
	 * Deletes the wid's record files in the given directory. A missing directory or any exception
	 * is logged or ignored, and true is still returned.
	 */
	private static boolean canDeleteVideoJsonByPath(String wid, String downloadRootPath) {
		try {
			File file = new File(downloadRootPath);
			if (file.exists() && file.isDirectory()) {
				File[] files = file.listFiles(new FilenameFilter() {

					public boolean accept(File directory, String filename) {
						if(null == filename){
							return false;
						}

						// Exact match on wid, with or without either profile suffix, so files for
						// both profiles match.
						return filename.equals(wid) || filename.equals(wid + "_general_adult")
								|| filename.equals(wid + "_general_child");
					}
				});
				if (null != files) {
					for (File f : files) {
						if (f.getName().contains(wid)) {
							// When File.delete fails, FileHelper.deleteFile is tried as a second
							// attempt.
							if (!f.delete()) {
								FileHelper.deleteFile(f);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}

		return true;
	}

	/**
	 * 是否可以删除视频
	 */
	public  static boolean canDeleteVideo(String wid) {
		try {
			File file = new File(FileHelper.getDownloadedJsonDir());
			if (file.exists() && file.isDirectory()) {
				File[] files = file.listFiles();
				if (null != files && files.length > 0) {
					for (File f : files) {
						String name = f.getName();
						if (name.equals(wid) || name.equals(wid + "_general_adult") || name.equals(wid + "_general_child")) {
							return false;
						}
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}

		return true;
	}

	/**
	 * 根据Json获取已经下载的视频
	 */
	public static List<KeepVideo> getDownloadVideoFromJson() {
		String sdcardPkgRoot = PrefsUtil.getCommonStringPrefs("external_root_file_path", "");
		String internalPkgRoot = PrefsUtil.getCommonStringPrefs("internal_root_file_path", "");
		String appDirPath = "/.waqu/.waqu_" + Config.PACKAGE_ID + "/downloaded_json/";
		String androidDirPath = "/Android/data/" + Application.getInstance().getPackageName() + "/files/downloaded_json/";

		List<KeepVideo> videos = new ArrayList<KeepVideo>();
		if (StringUtil.isNotNull(internalPkgRoot)) {
			internalPkgRoot = FileHelper.getVolumePrefix(internalPkgRoot);
			List<KeepVideo> tmpVideos = getDownloadVideoFromJson(internalPkgRoot + appDirPath);
			if (!CommonUtil.isEmpty(tmpVideos)) {
				videos.addAll(tmpVideos);
			}

			tmpVideos = getDownloadVideoFromJson(internalPkgRoot + androidDirPath);
			if (!CommonUtil.isEmpty(tmpVideos)) {
				videos.addAll(tmpVideos);
			}
		}

		if (StringUtil.isNotNull(sdcardPkgRoot)) {
			sdcardPkgRoot = FileHelper.getVolumePrefix(sdcardPkgRoot);
			List<KeepVideo> tmpVideos = getDownloadVideoFromJson(sdcardPkgRoot + appDirPath);
			if (!CommonUtil.isEmpty(tmpVideos)) {
				videos.addAll(tmpVideos);
			}

			tmpVideos = getDownloadVideoFromJson(sdcardPkgRoot + androidDirPath);
			if (!CommonUtil.isEmpty(tmpVideos)) {
				videos.addAll(tmpVideos);
			}
		}

		return videos;
	}

	/**
	 * Returns null for an empty name, a missing directory or an empty listing. Otherwise it
	 * returns a list, which may be empty if no file parses.
	 */
	private static List<KeepVideo> getDownloadVideoFromJson(String dirName) {
		List<KeepVideo> videos = null;
		if (StringUtil.isNull(dirName)) { 
			return videos;
		}
		File file = new File(dirName);
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			if(null == files || files.length == 0){
				return null;
			}
			videos = new ArrayList<KeepVideo>(files.length);
			try {
				for(File f : files){
					String filename = f.getName();
					// Files whose name lacks "general_" are deleted rather than read, and this
					// includes a record named by the bare wid.
					if(!StringUtil.isNull(filename) && filename.contains("general_")){
						FileInputStream is = null;
						try {
						is = new FileInputStream(f);
						// resolveClass lets only String through and every proxy class is refused.
						// A file holding any other object fails with InvalidClassException before
						// it is built.
						ObjectInputStream ois = new ObjectInputStream(is) {
							@Override
							protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
								if (!String.class.getName().equals(desc.getName())) {
									throw new InvalidClassException(desc.getName(), "Unexpected class in downloaded json file");
								}
								return super.resolveClass(desc);
							}

							@Override
							protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
								throw new InvalidClassException("Unexpected proxy class in downloaded json file");
							}
						};
						// A failure on one file is logged and the scan goes on with the next file.
						KeepVideo keepVideo = JsonUtil.fromJson( (String) ois.readObject(), KeepVideo.class);
						// Records without a wid are dropped.
						if (null != keepVideo && null != keepVideo.wid) {
							videos.add(keepVideo);
						}
						ois.close();
						} catch (Exception e) {
							LogUtil.e(e);
						} finally {
							// Closing the file stream here also covers the case where the
							// ObjectInputStream constructor throws.
							if (null != is) {
								try {
									is.close();
								} catch (IOException e) {
									LogUtil.e(e);
								}
							}
						}
					}else{
						if(!f.delete()){ 
							FileHelper.deleteFile(f); 
						} 
					}
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
		return videos;
	}
}
