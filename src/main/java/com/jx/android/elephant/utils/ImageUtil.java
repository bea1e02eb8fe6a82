/*
 * Static helpers that build a scaled video thumbnail and write a bitmap to a JPEG file.
 */
package com.jx.android.elephant.utils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.belvilor.android.framework.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具：视频缩略图、保存图片
 */
public class ImageUtil {

    /**
     * 取视频缩略图并缩放到指定大小
     *
     * @param kind MediaStore.Images.Thumbnails.MINI_KIND 或 MICRO_KIND
     * @return 取不到时为 null
     */
    public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        if (bitmap == null) {
            return null;
        }
        // Centre-crops and scales the frame to width by height. OPTIONS_RECYCLE_INPUT recycles the
        // full frame, so only the returned bitmap stays usable.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * 以 JPEG 格式保存图片，目录不存在时创建
     *
     * @return 保存成功为 true
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String path, int quality) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked; if the directory is still missing, opening the
            // stream throws and the method returns false.
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG quality runs from 0 to 100; the result is whatever compress reports.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        } finally {
            if (out != null) {
                try {
                    // A failure on close is ignored, because the result was already decided.
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
