/*
 * Works out the frame shape and output size of a video clip, and reads video rotation metadata.
 * initVideoClipAspect reads the width, height and duration through WaquEditWrapper and swaps width
 * and height when getRotation reports 90 or 270. It snaps the ratio to the nearest of 9:16, 3:4,
 * 1:1, 4:3 and 16:9 and sizes the clip from the width returned by getDefaultVideoWith.
 */
package com.jx.android.elephant.snap;

import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.jx.android.elephant.content.VideoClip;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.wqedit.WaquEditAVFileInfo;
import com.belvilor.wqedit.WaquEditFilterDef;
import com.belvilor.wqedit.WaquEditWrapper;

import java.util.ArrayList;
import java.util.List;

public class VideoClipHelper {

    /**
     * Leaves the clip unchanged when no file info comes back. Aspect codes: 5 is 9:16, 3 is 3:4, 1
     * is 1:1, 2 is 4:3 and 4 is 16:9. Portrait shapes set width to maxWidth, and landscape shapes
     * set height to maxWidth. A ratio exactly midway takes the wider shape. For example, 1000x800
     * gives 1.25, which is nearer 4/3 than 1, so aspect 2 with 720x540 at the default 540.
     */
    public static void initVideoClipAspect(VideoClip clip) {
        WaquEditAVFileInfo aFileInfo = WaquEditWrapper.getInstance().getAVFileInfoFromFile(clip.path);
        if (aFileInfo != null) {
            float w = aFileInfo.width;
            float h = aFileInfo.height;
            clip.duration = aFileInfo.duration;
            clip.originWidth = aFileInfo.width;
            clip.originHeight = aFileInfo.height;

            int rotation = getRotation(clip.path);
            // For a 1920x1080 file rotated 90, w becomes 1080 and h 1920, so the ratio is 0.5625.
            // That gives aspect 5 with 540x960.
            if (rotation == 90 || rotation == 270) {
                float tmp = w;
                w = h;
                h = tmp;
            }
            float ratio = w / h;
            int maxWidth = getDefaultVideoWith();
            // Any ratio narrower than 9:16 is treated as 9:16.
            if (ratio < 9f / 16) {
                clip.aspect = 5;
                clip.width = maxWidth;
                clip.height = clip.width * 16 / 9;
            } else if (ratio >= 9f / 16 && ratio < 3f / 4) {
                if (ratio - 9f / 16 < 3f / 4 - ratio) {
                    clip.aspect = 5;
                    clip.width = maxWidth;
                    clip.height = clip.width * 16 / 9;
                } else {
                    clip.aspect = 3;
                    clip.width = maxWidth;
                    clip.height = clip.width * 4 / 3;
                }
            } else if (ratio >= 3f / 4 && ratio < 1) {
                if (ratio - 3f / 4 < 1 - ratio) {
                    clip.aspect = 3;
                    clip.width = maxWidth;
                    clip.height = clip.width * 4 / 3;
                } else {
                    clip.aspect = 1;
                    clip.width = maxWidth;
                    clip.height = clip.width;
                }
            } else if (ratio >= 1 && ratio < 4f / 3) {
                if (ratio - 1 < 4f / 3 - ratio) {
                    clip.aspect = 1;
                    clip.width = maxWidth;
                    clip.height = clip.width;
                } else {
                    clip.aspect = 2;
                    clip.width = maxWidth * 4/3;
                    clip.height = maxWidth;
                }
            } else if (ratio >= 4f / 3 && ratio < 16f / 9) {
                if (ratio - 4f / 3 < 16f / 9 - ratio) {
                    clip.aspect = 2;
                    clip.width = maxWidth * 4/3;
                    clip.height = maxWidth;
                } else {
                    clip.aspect = 4;
                    clip.width = maxWidth * 16/9;
                    clip.height = maxWidth;
                }
            } else {
                clip.aspect = 4;
                clip.width = maxWidth * 16/9;
                clip.height = maxWidth;
            }
        }
    }

    /**
     * Returns 0 below API 17 and whenever the metadata can't be read or parsed, since exceptions
     * are logged and not rethrown.
     */
    public static int getRotation(String path) {
        // 获取视频的旋转角度
        int rotation = 0;
        if (Build.VERSION.SDK_INT >= 17) {
            MediaMetadataRetriever retr = null;
            try {
                retr = new MediaMetadataRetriever();
                retr.setDataSource(path);
                rotation = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                // The retriever is released in finally. A failure during release is logged so the
                // rotation already read is still returned.
                if (retr != null) {
                    try {
                        retr.release();
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }
            }
        }
        return rotation;
    }

    public static int getDefaultVideoWith() {
        // 540 is used until "sp_default_max_video_with" is stored.
        return PrefsUtil.getCommonIntPrefs("sp_default_max_video_with", 540);
    }

    /**
     * Maps each transition id to its filter description, keeping the id order and skipping ids
     * that have no description.
     */
    private static List<WaquEditFilterDef.WaquEditFilterDesc> getTransitionList() {
        List<WaquEditFilterDef.WaquEditFilterDesc> transitionList = new ArrayList<WaquEditFilterDef.WaquEditFilterDesc>();
        List<Integer> transitionIdList = WaquEditFilterDef.getVideoTransitionIdList();
        for (Integer transId : transitionIdList) {
            WaquEditFilterDef.WaquEditFilterDesc filterDesc = WaquEditFilterDef.getFilterDesc(transId.intValue());
            if (filterDesc != null) {
                transitionList.add(filterDesc);
            }
        }
        return transitionList;
    }
}
