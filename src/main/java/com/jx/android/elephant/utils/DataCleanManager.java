/*
 * Measures and deletes the app's cached and stored data. One group targets files whose names start
 * with qudian_ in the downloading directory, plus the video cache directory;
 * getImgAndVideoCacheSize sums them and cleanImgAndVideoCache removes them. Another group clears
 * the app's cache, external cache, databases, shared preferences and files directories, and
 * cleanApplicationData runs all of these plus any paths the caller passes. getFolderSize adds up
 * sizes recursively, and getFormatSize turns a byte count into a string with two decimals in KB,
 * MB, GB or TB, or the raw value in Byte.
 */
package com.jx.android.elephant.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.jx.android.elephant.player.httpproxy.VideoCacheHttpProxy;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;
import java.io.FileFilter;
import java.math.BigDecimal;

import unnamed.ErrorLogger;

/**
 * Description: 数据清理管理器
 */
public class DataCleanManager {
    /**
     * 获取Downloading文件夹中"qudian_"文件名
     */
    public static File[] getQudianFilesInDownloadingDir() {
        try {
            File downloadingDir = new File(FileHelper.getRealDownloadingDir());
            if (null != downloadingDir && downloadingDir.isDirectory()) {
                // Keeps only non-directory entries whose names pass StringUtil.isNotNull and begin
                // with qudian_.
                File[] files = downloadingDir.listFiles(new FileFilter() {
                    String fileName = "";

                    @Override
                    public boolean accept(File file) {
                        fileName = file.getName();
                        return !file.isDirectory() && StringUtil.isNotNull(fileName) && fileName.startsWith("qudian_");
                    }
                });
                // listFiles itself can return null, for example when the directory cannot be read,
                // so callers check for null.
                return files;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);

        }

        // Null means the directory is missing, is not a directory, or listing it threw.
        return null;

    }

    /**
     * 清除图片与视频缓存
     */
    public static void cleanImgAndVideoCache() {
        try {
            File[] qudianFiles = getQudianFilesInDownloadingDir();
            if (qudianFiles != null && qudianFiles.length > 0) {
                for (File qudianFile : qudianFiles) {
                    // Each delete result is ignored; a file that cannot be removed simply stays.
                    qudianFile.delete();
                }
            }

        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        //清除缓存视频
        File videoCacheFiles = new File(VideoCacheHttpProxy.getCachePath());
        FileHelper.delete(videoCacheFiles.getAbsolutePath());

    }

    /**
     * 获取图片与视频缓存大小
     */
    public static double getImgAndVideoCacheSize() {
        double size = 0;
        try {
            File[] qudianFiles = getQudianFilesInDownloadingDir();
            if (qudianFiles != null && qudianFiles.length > 0) {
                for (File qudianFile : qudianFiles) {
                    // length() gives bytes, so the total is a byte count that can be passed to
                    // getFormatSize.
                    size += qudianFile.length();
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        //计算缓存视频大小
        File videoCacheFiles = new File(VideoCacheHttpProxy.getCachePath());
        if (videoCacheFiles.exists() && videoCacheFiles.isDirectory()) {
            // Only direct entries of the video cache directory are counted; subdirectories are not
            // searched.
            File[] files = videoCacheFiles.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    size += file.length();
                }
            }
        }

        return size;
    }


    /**
     * 清除本应用内部缓存(/data/data/com.xxx.xxx/cache)
     */
    public static void cleanInternalCache(Context context) {
        deleteFilesByDirectory(context.getCacheDir());
    }

    /**
     * 清除本应用所有数据库(/data/data/com.xxx.xxx/databases)
     */
    public static void cleanDatabases(Context context) {
        // Builds the databases path by hand from the package name instead of asking the Context
        // for it.
        String path = "/data/data/" + context.getPackageName() + "/databases";
        deleteFilesByDirectory(new File(path));
    }

    /**
     * 清除本应用SharedPreference(/data/data/com.xxx.xxx/shared_prefs)
     */
    public static void cleanSharedPreference(Context context) {
        String path = "/data/data/" + context.getPackageName() + "/shared_prefs";
        deleteFilesByDirectory(new File(path));
    }


    /**
     * 按名字清除本应用数据库
     */
    public static void cleanDatabaseByName(Context context, String dbName) {
        context.deleteDatabase(dbName);
    }


    /**
     * 清除/data/data/com.xxx.xxx/files下的内容
     */
    public static void cleanFiles(Context context) {
        deleteFilesByDirectory(context.getFilesDir());
    }

    /**
     * 清除外部cache下的内容(/mnt/sdcard/android/data/com.xxx.xxx/cache)
     */
    public static void cleanExternalCache(Context context) {
        // The external cache is touched only when external storage is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteFilesByDirectory(context.getExternalCacheDir());
        }
    }

    /**
     * 清除自定义路径下的文件，使用需小心，请不要误删。而且只支持目录下的文件删除
     */
    public static void cleanCustomCache(String filePath) {
        deleteFilesByDirectory(new File(filePath));
    }

    /**
     * 清除本应用所有的数据
     */
    public static void cleanApplicationData(Context context, String... filepath) {
        // Runs every built-in cleaner first and then each extra path; a null varargs array skips
        // the extras.
        cleanInternalCache(context);
        cleanExternalCache(context);
        cleanDatabases(context);
        cleanSharedPreference(context);
        cleanFiles(context);
        if (filepath != null) {
            for (String filePath : filepath) {
                cleanCustomCache(filePath);
            }
        }
    }

    /**
     * 删除方法 这里只会删除某个文件夹下的文件，如果传入的directory是个文件，将不做处理
     */
    private static void deleteFilesByDirectory(File directory) {
        // Only direct children are deleted, and the directory itself is kept; a subdirectory that
        // still has entries survives, because File.delete fails on a non-empty directory.
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                item.delete();
            }
        }
    }

    /**
     * 取得文件夹大小
     */
    public static long getFolderSize(java.io.File f) throws Exception {
        // Recurses into subdirectories and adds file lengths; for example, a folder with a
        // 100-byte file and a subfolder holding a 50-byte file gives 150.
        long size = 0;
        try {
            // A null f or an unlistable directory throws here; the exception is logged and the sum
            // so far is returned (0 for a null f).
            java.io.File[] flist = f.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFolderSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }

            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        return size;
    }

    /**
     * 清空或删除目录
     */
    public static void deleteFolderFile(String filePath, boolean isDeleted) {
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File file = new File(filePath);
                // Children are removed depth-first with isDeleted set to true, so each
                // subdirectory is emptied before its own delete is tried.
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        deleteFolderFile(files[i].getAbsolutePath(), true);
                    }
                }
                // With isDeleted false the root is kept and only its contents are removed; a
                // directory is deleted only once it has no entries left.
                if (isDeleted) {
                    if (!file.isDirectory()) {
                        file.delete();
                    } else {
                        if (file.listFiles().length == 0) {
                            file.delete();
                        }
                    }
                }

            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * 格式化单位
     */
    public static String getFormatSize(double size) {
        // Each step divides by 1024 and stops at the first unit whose value is below 1. For
        // example, 1536 bytes gives 1.5 and returns "1.50KB", while 500 bytes returns "500.0Byte"
        // because the raw double is concatenated.
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "Byte";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Passing through Double.toString gives the BigDecimal the printed decimal value, so
            // HALF_UP rounding to two places works on that value.
            BigDecimal bd = new BigDecimal(Double.toString(kiloByte));
            return bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal bd = new BigDecimal(Double.toString(megaByte));
            return bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal bd = new BigDecimal(Double.toString(gigaByte));
            return bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        // Beyond the GB range, the BigDecimal is built straight from the double, not from its
        // string form.
        BigDecimal bd = new BigDecimal(teraBytes);
        return bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }

    /**
     * 获取目录文件大小
     */
    public static String getCacheSize(File dir) throws Exception {
        return getFormatSize(getFolderSize(dir));
    }

    /**
     * 获取应用缓存大小
     */
    public static String getAppCacheSize(Context context) {
        double cacheSize = 0;
        try {
            //内部缓存
            cacheSize = getFolderSize(context.getCacheDir());
            //外部缓存
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // The external cache is added only when storage is mounted.
                cacheSize += getFolderSize(context.getExternalCacheDir());
            }
        } catch (Exception e) {
            ErrorLogger.log(e);

        }

        // If summing fails, the error is logged and whatever was summed up to that point is still
        // formatted.
        return getFormatSize(cacheSize);
    }

    /**
     * 清除应用缓存
     */
    public static void clearAppCache(Context context) {
        //内部缓存
        cleanInternalCache(context);
        //外部缓存
        cleanExternalCache(context);

    }
}
