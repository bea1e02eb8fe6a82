/*
 * Downloads a URL to a file on a pool thread and reports begin, progress, success or failure to an
 * optional Handler as Message.what, with the percentage in arg1. Data goes first to path plus
 * ".tmp", which is renamed to path only after the whole body is read. A null path means the body
 * is read and progress reported, but nothing is saved. fileMD5 is a standalone helper that hashes
 * a file in 1 KB chunks.
 */
package com.jx.android.elephant.utils;

import android.os.Handler;
import android.os.Message;

import com.jx.android.elephant.components.PoolManager;
import com.belvilor.android.framework.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * 文件下载
 *
 */
public class FileDownloadUtil {

    /**
     * 下载开始
     */
    public static final int DOWNLOAD_BEGIN = 0;

    /**
     * 下载进度
     */
    public static final int DOWNLOAD_PROGRESS = 1;

    /**
     * 下载成功
     */
    public static final int DOWNLOAD_SUCCESS = 2;

    /**
     * 下载失败
     */
    public static final int DOWNLOAD_FAILED = 3;

    /**
     * 获取文件的md5
     * @param file 要获取md5的文件
     * @return 文件的md5字符串
     */
    public static String fileMD5(File file) {
        int chunkSize = 1024;
        MessageDigest instance = null;
        FileInputStream fis = null;
        String md5 = null;
        try {
            fis = new FileInputStream(file);
            instance = MessageDigest.getInstance("MD5"); //MD5
            int len = 0;
            byte[] chunk = new byte[chunkSize]; //缓冲区大小,这个可以自己定义
            while ((len = fis.read(chunk, 0, chunkSize)) != -1) { //读取
                instance.update(chunk, 0, len); //更新
            }
            // Reads the digest as a positive number in hex, padded with leading zeros to 32
            // characters. null is returned on any error.
            BigInteger bigInt = new BigInteger(1, instance.digest()); //转换为16进制字符串
            md5 = String.format("%032x", bigInt);
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return md5;
    }
    /**
     * 下载文件
     *
     * @param url
     * @param path
     * @param callback
     */
    public void download(final String url, final String path, final Handler callback) {
        // The body runs on a PoolManager thread; IOExceptions thrown while closing streams in
        // doDownload end up here and are only logged.
        PoolManager.executeTask(() -> {
            try {
                doDownload(url, path, callback);
            } catch (IOException e) {
                LogUtil.e(e);
            }
        });
    }

    /**
     * 下载动作
     *
     * @param url
     * @param path
     * @param callback
     * @throws IOException
     */
    private void doDownload(String url, String path, final Handler callback) throws IOException {
        FileOutputStream fos = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        int downloadPercent = 0;
        try {
            URL l = new URL(url);
            conn = (HttpURLConnection) l.openConnection();
            conn.connect();
            int fileLength = conn.getContentLength();
            // Without a Content-Length, percentages cannot be computed, so the download is
            // reported as failed before any data is read.
            if (fileLength == -1) {
                sendProgressMessage(callback, 0, DOWNLOAD_FAILED);
                return;
            }
            is = conn.getInputStream();
            String filepathTmp = null;
            if (path != null) {
                // The output file is truncated, not appended, so a leftover .tmp from an earlier
                // attempt is overwritten.
                filepathTmp = path + ".tmp";
                fos = new FileOutputStream(filepathTmp, false);
            }
            byte[] data = new byte[4096];
            int total = 0;
            int count;

            // Progress 0%
            sendProgressMessage(callback, 0, DOWNLOAD_BEGIN);
            while ((count = is.read(data)) > 0) {
                if (fos != null) {
                    fos.write(data, 0, count);
                }
                total += count;
                // The counter grows by only 2 per message: the first chunk always reports, and
                // later chunks report once the real percent exceeds the counter by more than 2.
                // From counter 2, the next report comes at 5% and the counter becomes 4. After a
                // large jump, the following chunks each report as the counter catches up.
                if (downloadPercent == 0 || (int) (total * 100L / fileLength) - 2 > downloadPercent) {
                    downloadPercent += 2;
                    // total * 100L is computed in long, so the multiplication does not overflow
                    // int before the division.
                    sendProgressMessage(callback, (int) (total * 100L / fileLength), DOWNLOAD_PROGRESS);
                }
            }
            if (fos != null) {
                // Renaming only after the loop ends means path never holds a partial file.
                reNameTempFile(path);
            }

            // Progress completed 100%
            sendProgressMessage(callback, (int) (total * 100L / fileLength), DOWNLOAD_SUCCESS);
        } catch (final Exception ex) {
            LogUtil.e(ex);
            // Any failure while connecting, reading or writing sends DOWNLOAD_FAILED with progress
            // 0; the .tmp file is left in place.
            sendProgressMessage(callback, 0, DOWNLOAD_FAILED);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * 发送进度消息
     *
     * @param callback
     * @param progress
     * @param what
     */
    private void sendProgressMessage(Handler callback, int progress, int what) {
        // A null Handler turns every notification into a no-op, so callers can download without
        // listening.
        if (callback != null) {
            Message msg = callback.obtainMessage();
            msg.what = what;
            msg.arg1 = progress;
            callback.sendMessage(msg);
        }
    }

    /**
     * 临时文件改名
     *
     * @param path
     */
    private void reNameTempFile(String path) {
        String tempPath = path + ".tmp";
        File tempFile = new File(tempPath);
        File newFile1 = new File(path);
        if (tempFile.exists()) {
            // A failed rename is tried once more, and the second result is not checked, so no
            // failure is reported if the file stays at the .tmp path.
            if (!tempFile.renameTo(newFile1)) {
                // 如果一次重命名不行,就再尝试一次
                tempFile.renameTo(newFile1);
            }
        }
    }

}
