/*
 * Lists the playable local videos on shared storage, newest-modified first, for the app to pick
 * from. getLocalVideos scans the MediaStore video table, drops rows that fail the path, format and
 * size checks, and looks up a thumbnail path for each remaining row through
 * queryVideoThumbnailByPath.
 */
package com.jx.android.elephant.snap;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.jx.android.elephant.content.MediaFile;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.io.CloseableKt;
import org.jetbrains.annotations.NotNull;
import kotlin.text.StringsKt;

public final class LocalMediaProvider {

    /*
     * 需要app有sdcard read权限
     */
    @NotNull
    public final ArrayList<MediaFile> getLocalVideos(@NotNull Context context) {
        ArrayList videos = new ArrayList();
        String[] projection = {"_id", "title", "_data", "duration", "_size", "datetaken", "date_modified"};
        Cursor query = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_modified DESC");
        if (query != null) {
            Cursor cursor = query;
            Throwable cause = null;
            try {
                String rootPath = Session.getInstance().getRootPath();
                // Rows are read in date_modified DESC order, so the list keeps the newest videos
                // first.
                while (cursor.moveToNext()) {
                    String path = query.getString(query.getColumnIndexOrThrow("_data"));
                    if (!TextUtils.isEmpty(path)) {
                        // The prefix check runs only when a root path is set, since every path
                        // starts with an empty prefix and would be skipped.
                        if (!Intrinsics.areEqual(rootPath, "")) {
                            // 跳过应用自身目录下的文件
                            if (StringsKt.startsWith(path, rootPath, false)) {
                                continue;
                            }
                        }
                        // MediaStore rows can outlive their files, so each path is checked on
                        // disk.
                        if (new File(path).exists()) {
                            // Only .mp4 and .3gp are kept, matched with case.
                            if (StringsKt.endsWith(path, ".mp4", false) || StringsKt.endsWith(path, ".3gp", false)) {
                                long mediaId = query.getLong(query.getColumnIndex("_id"));
                                if (mediaId != -1) {
                                    String title = query.getString(query.getColumnIndexOrThrow("title"));
                                    // Duration is read as an int and widened to long.
                                    long duration = query.getInt(query.getColumnIndexOrThrow("duration"));
                                    long size = query.getLong(query.getColumnIndexOrThrow("_size"));
                                    long dateTaken = query.getLong(query.getColumnIndexOrThrow("datetaken"));
                                    // The thumbnail query runs before the size and duration
                                    // checks, so it also runs for rows that get dropped.
                                    String thumbnailPath = queryVideoThumbnailByPath(context, mediaId);
                                    // A video is dropped if it is over 500,000,000 bytes or has a
                                    // non-positive size or duration.
                                    if (size > 500000000 || size <= 0 || duration <= 0) {
                                    } else {
                                        videos.add(new MediaFile(title, path, thumbnailPath, size, duration, dateTaken));
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                cause = t;
                throw t;
            } finally {
                // Closes the cursor on both normal exit and exception, attaching any close failure
                // to the original throwable.
                CloseableKt.closeFinally(cursor, cause);
            }
        }
        return videos;
    }

    /**
     * Returns the _data path of the first thumbnail row whose video_id matches, or null when there
     * is no row, no provider result, or an exception (which is logged). The cursor is closed in
     * finally, including after the early return.
     */
    private final String queryVideoThumbnailByPath(Context context, long mediaId) {
        String[] pathProjection = {"_data"};
        String[] queryArg = new String[]{String.valueOf(mediaId)};
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, pathProjection,
                "video_id =  ? ", queryArg, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndex("_data"));
                }
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                cursor.close();
            }
        }
        return null;
    }
}
