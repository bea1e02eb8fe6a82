/*
 * Java face of a native editing timeline that holds tracks of clips, stickers, objects, image
 * sequences, transitions, background music and a theme. Instances come from the static factories
 * or readProject, whose natives return a WaquEditTimeline already tied to a native handle. Every
 * instance method first checks invalidObject and returns a neutral value (false, 0, -1, null or
 * "") before reaching native code. destroy releases the native timeline and resets the handle to
 * 0, so any later call does nothing. Clips are addressed by track type, track index and clip
 * index, though some calls take only a track index.
 */
package com.belvilor.wqedit;

import java.nio.ByteBuffer;

/**
 * @class WaquEditTimeline
 * @brief 编辑时间线对象, 是所有元素的容器
 */
public class WaquEditTimeline  extends WaquEditObject {
    /**
     * Loop mode codes taken by setBackgroundMusicLoopMode.
     */
    public static final int BACKGROUND_MUSIC_LOOP_MODE_REPEAT   = 0;
    public static final int BACKGROUND_MUSIC_LOOP_MODE_ONE      = 1;

    /**
     * Track type codes passed as trackType to the clip calls; deleteObject always uses VIDEO.
     */
    public static final int TRACK_TYPE_VIDEO    = 0; ///< 视频轨
    public static final int TRACK_TYPE_AUDIO    = 1; ///< 音频轨

    /**
     * Aspect ratio codes for the aspectRatio argument of createTimelineByFileList; FIT is 0 and
     * the fixed ratios are 1 to 5.
     */
    public static final int WQ_VIDEO_ASPECT_RATION_FIT    = 0;
    public static final int WQ_VIDEO_ASPECT_RATION_1x1    = 1;
    public static final int WQ_VIDEO_ASPECT_RATION_4x3    = 2;
    public static final int WQ_VIDEO_ASPECT_RATION_3x4    = 3;
    public static final int WQ_VIDEO_ASPECT_RATION_16x9   = 4;
    public static final int WQ_VIDEO_ASPECT_RATION_9x16   = 5;

    /**
     * @brief 创建编辑时间线
     * @param  filenames 导入的视频列表
     * @param  aspectRatio 输出视频纵横比
     * @return WaquEditTimeline
     */
    public static WaquEditTimeline createTimelineByFileList(String[] filenames,
                                                            int aspectRatio,
                                                            int videoResolution) {
        // An empty array gives null without reaching native code, and a null array throws
        // NullPointerException when length is read.
        if (filenames.length == 0)
            return null;
        return nativeCreateTimelineByFileList(filenames, aspectRatio, videoResolution);
    }

    /**
     * @brief 创建编辑时间线
     * @param filename 视频文件
     * @param startTime 视频导入起始时间
     * @param endTime 视频导入结束时间
     * @return WaquEditTimeline
     */
    public static WaquEditTimeline createTimeline(String filename,
                                                  long startTime,
                                                  long endTime) {
        // An empty filename gives null, and a null filename throws NullPointerException on
        // isEmpty.
        if (filename.isEmpty())
            return null;
        return nativeCreateTimelineByFile(filename, startTime, endTime);
    }

    /**
     * @brief 销毁编辑时间线
     * @note 调用该方法后，timeline无效
     */
    public void destroy() {
        // Safe to call more than once, because after the first call the handle is 0 and the method
        // returns at once.
        if (invalidObject())
            return;
        nativeDestroy(m_internalObject);
        // Resetting the handle turns every later instance call into a no-op instead of a native
        // call on a released timeline.
        m_internalObject = 0;
    }

    /**
     * @brief 保存编辑时间线(工程文件)
     * @param filename 工程文件名称
     * @return true  成功
     * @return false 失败
     */
    public boolean saveProject(String filename) {
        // filename is tested first, so a null filename throws even on a destroyed timeline; an
        // empty name or a destroyed timeline gives false.
        if (filename.isEmpty() || invalidObject())
            return false;
        return nativeSaveProject(getInternalObject(), filename);
    }

    /**
     * @brief 保存编辑时间线(工程文件)
     * @param timeline  编辑时间线
     * @param filename  工程文件名称
     * @return true  成功
     * @return false 失败
     */
    public static boolean saveProject(WaquEditTimeline timeline,
                                      String filename) {
        // The static form checks null, then a destroyed timeline, then an empty filename, and
        // gives false for any of these before reaching native code.
        if (timeline == null || timeline.invalidObject() || filename.isEmpty())
            return false;
        return nativeSaveProject(timeline.getInternalObject(), filename);
    }

    /**
     * @brief 读取编辑时间线(工程文件)
     * @param filename 工程文件名称
     * @param error 操作结果
     * @return WaquEditTimeline
     */
    public static WaquEditTimeline readProject(String filename, WaquEditError error) {
        if (filename.isEmpty())
            return null;
        // The caller's WaquEditError is handed to native code, which reports the outcome through
        // it. When the filename is empty, null is returned before native code runs, so error is
        // not touched.
        WaquEditTimeline timeline = nativeReadProject(filename, error);
        return timeline != null ? timeline : null;
    }

    public int getTimelineId() {
        if (invalidObject())
            return 0;
        // 0 is the result for a destroyed timeline, so callers cannot tell it apart from an id of
        // 0.
        return nativeGetTimelineId(m_internalObject);
    }

    /**
     * @brief 获得编辑时间线的时间
     * @return 时间值 [0, duration].
     */
    public long getDuration() {
        // A destroyed timeline reports 0 for duration and, below, for current position.
        if (invalidObject())
            return 0;
        return nativeGetDuration(m_internalObject);
    }

    /**
     * @brief 获得编辑时间线的时间
     * @return timeValue 时间值 [0, duration].
     */
    public long getCurrentPosition() {
        if (invalidObject())
            return 0;
        return nativeGetCurrentPosition(m_internalObject);
    }

    /**
     * @brief 获取片段
     * @param trackIndex 轨道索引
     * @param clipIndex 片段索引
     * @return WaquEditClip
     */
    public WaquEditClip getClipByIndex(int trackType, int trackIndex, int clipIndex) {
        // Gives null for a destroyed timeline; otherwise the native side resolves the three
        // indices to a clip.
        if (invalidObject())
            return null;
        return nativeGetClipByIndex(m_internalObject, trackType, trackIndex, clipIndex);
    }

    /**
     * @brief 查找视频片段
     * @param position 时间值 [0, duration).
     */
    public WaquEditClip findClipByPosition(int trackType, int trackIndex, long position) {
        // Per the doc above, position lies in [0, duration), half-open, unlike the closed range
        // given for getDuration.
        if (invalidObject())
            return null;
        return nativeFindClipByPosition(m_internalObject, trackType, trackIndex, position);
    }

    /**
     * @brief 获得轨道数
     * @return 轨道数目
     */
    public int getTrackCount(int trackType) {
        // Count queries give 0 for a destroyed timeline, so a loop over them simply runs no times.
        if (invalidObject())
            return 0;
        return nativeGetTrackCount(m_internalObject, trackType);
    }

    /**
     * @brief 获得片段数目
     * @param trackIndex 轨道索引
     * @return 片段数目
     */
    public int getClipCount(int trackType, int trackIndex) {
        if (invalidObject())
            return 0;
        return nativeGetClipCount(m_internalObject, trackType, trackIndex);
    }

    /**
     * @brief 分割片段
     * @param trackIndex 轨道索引
     * @param clipIndex 片段索引
     * @param position 期望被分割的时间值
     * @return true  成功
     * @return false 失败
     */
    public boolean splitClip(int trackType, int trackIndex, int clipIndex, long position) {
        // The split time is passed through as is; false covers both a destroyed timeline and a
        // native failure.
        if (invalidObject())
            return false;
        return nativeSplitClip(m_internalObject, trackType, trackIndex, clipIndex, position);
    }

    /**
     * @brief 移动片段
     * @param trackIndex 轨道索引
     * @param clipIndex 片段索引
     * @param position 移动到时间线某一位置
     * @return 对象无效时返回-1
     */
    public long moveClip(int trackType, int trackIndex, int clipIndex, long position) {
        // Unlike its neighbours this returns a long, and -1 marks a destroyed timeline; otherwise
        // the native result is returned unchanged.
        if (invalidObject())
            return -1;
        return nativeMoveClip(m_internalObject, trackType, trackIndex, clipIndex, position);
    }

    /**
     * @brief 删除片段
     * @param trackIndex 轨道索引
     * @param clipIndex 片段索引
     * @return true  成功
     * @return false 失败
     */
    public boolean deleteClip(int trackType, int trackIndex, int clipIndex) {
        if (invalidObject())
            return false;
        return nativeDeleteClip(m_internalObject, trackType, trackIndex, clipIndex);
    }

    /**
     * @brief 拷贝片段
     * @param trackIndex 轨道索引
     * @param clipIndex 片段索引
     * @return 片段对象,为空表示失败
     */
    public WaquEditClip duplicateClip(int trackType, int trackIndex, int clipIndex) {
        // The native side returns the new clip, and null means failure.
        if (invalidObject())
            return null;
        return nativeDuplicateClip(m_internalObject, trackType, trackIndex, clipIndex);
    }

    /**
     * @brief 追加片段
     * @param  filename 片段文件名  支持图片或视频
     * @param  startTime 文件起始时间
     * @param  endTime 文件终止时间
     * @return 片段对象
     */
    public WaquEditClip appendClip(String filename,
                                                   int trackType, int trackIndex, long startTime, long endTime) {
        // Passes -1 as insertPosition, while insertClip's doc expects a non-negative position for
        // a real insert, so -1 marks an append.
        return insertClip(filename, trackType, trackIndex, startTime, endTime, -1);
    }

    /**
     * @brief 插入片段 (insertPosition非负)
     * @param  filename 视频文件名  支持图片或视频文件
     * @param  startTime 文件起始时间
     * @param  endTime 文件截止时间
     * @return 片段对象
     */
    public WaquEditClip insertClip(String filename, int trackType, int trackIndex,
                                                   long startTime, long endTime, long insertPosition) {
        if (invalidObject())
            return null;
        // The native argument order differs from this method's: startTime and endTime come before
        // trackType and trackIndex. Keep that order if either signature changes.
        return nativeInsertClip(m_internalObject, filename, startTime, endTime, trackType, trackIndex, insertPosition);
    }

    /**
     * Stickers take only a track index, with no track type; the position and size floats and the
     * int nextTo go straight to native code.
     */
    public WaquEditClip addSticker(String iconPath, int trackIndex, long startTime, long endTime,
                                                   float xPosition, float yPosition, float width, float height, int nextTo)
    {
        if (invalidObject())
            return null;
        return nativeAddSticker(m_internalObject, iconPath, trackIndex, startTime, endTime,
                                                            xPosition, yPosition, width, height, nextTo);
    }

    /**
     * Adds an object from raw pixels. width, height, pixelStride and format describe the buffer,
     * and the native side receives the buffer itself. nextTo is an int here but a long in
     * addImageSequence and addBackgroundMusic.
     */
    public WaquEditClip addObject(ByteBuffer pixels, int width, int height,
                                                   int pixelStride, int format,
                                                   long startTime, long endTime,
                                                   float xPosition, float yPosition, float scaleX, float scaleY,
                                                   int nextTo) {
        if (invalidObject())
            return null;
        return nativeAddObject(m_internalObject, pixels, width,
                                                         height, pixelStride, format,
                                                         startTime, endTime,
                                                         xPosition, yPosition, scaleX, scaleY,
                                                         nextTo);
    }

    public boolean deleteObject(int trackIndex, int clipIndex) {
        if (invalidObject())
            return false;
        // Objects are removed as clips of the video track type. deleteClip repeats the validity
        // check, so the check above only returns false a step earlier.
        return deleteClip(TRACK_TYPE_VIDEO, trackIndex, clipIndex);
    }

    /**
     * @brief 添加图片序列
     */
    public WaquEditClip addImageSequence(String dirPath, int trackIndex,
                                                         int frameRate, long nextTo) {
        if (invalidObject())
            return null;
        return nativeAddImageSequence(m_internalObject, dirPath, trackIndex, frameRate, nextTo);
    }

    /**
     * @brief 设置主轨道音量
     * @param  volume 音量(范围: 0 - 255)
     * @return 成功返回true,失败返回false
     */
    public boolean setMainTrackVolume(int volume) {
        // The 0 to 255 range is not enforced in Java, so out-of-range values reach native code as
        // they are.
        if (invalidObject())
            return false;
        return nativeSetMainTrackVolume(m_internalObject, volume);
    }

    /**
     * @brief 获得主轨道音量
     * @return 返回音量值: 范围0 - 255
     */
    public int getMainTrackVolume() {
        if (invalidObject())
            return 0;
        return nativeGetMainTrackVolume(m_internalObject);
    }

    /**
     * @brief 设置背景音乐
     * @param  audioFile 背景音乐片段
     * @param  audioIn 背景音乐片段起点时间
     * @param  audioOut 背景音乐片段结束时间
     * @return 成功返回true,失败返回false
     */
    public boolean addBackgroundMusic(String audioFile, long audioIn, long audioOut, long nextTo) {
        // Despite the doc saying set, this is an add call with a nextTo argument; audioIn and
        // audioOut bound the part of the music file that is used.
        if (invalidObject())
            return false;
        return nativeAddBackgroundMusic(m_internalObject, audioFile, audioIn, audioOut, nextTo);
    }

    /**
     * @brief 设置背景音乐循环模式
     * @param  loopMode 循环模式
     * @param  operationPosition 操作发生的时间点
     * @return 成功返回true,失败返回false
     */
    public boolean setBackgroundMusicLoopMode(int loopMode, long operationPosition) {
        // loopMode should be one of the BACKGROUND_MUSIC_LOOP_MODE_* codes, which are not checked
        // here; operationPosition is the timeline time of the change.
        if (invalidObject())
            return false;
        return nativeSetBackgroundMusicLoopMode(m_internalObject, loopMode, operationPosition);
    }

    /**
     * @brief 更新背景音乐
     * @param  audioIn 背景音乐片段起点时间
     * @param  audioOut 背景音乐片段结束时间
     * @return 成功返回true,失败返回false
     */
    public boolean updateBackgroundMusicRegion(long audioIn, long audioOut) {
        // Only the audioIn and audioOut bounds are passed; the music being updated is chosen on
        // the native side from the timeline alone.
        if (invalidObject())
            return false;
        return nativeUpdateBackgroundMusicRegion(m_internalObject, audioIn, audioOut);
    }

    /**
     * @brief 设置背景音乐音量
     * @param  volume 背景音乐音量 范围:0 - 255
     * @return 成功返回true,失败返回false
     */
    public boolean setBackgroundMusicVolume(int volume) {
        // Same 0 to 255 range as the main track volume, also unchecked here.
        if (invalidObject())
            return false;
        return nativeSetBackgroundMusicVolume(m_internalObject, volume);
    }

    /**
     * @brief 获得背景音乐音量
     * @return 背景音乐音量 范围:0 - 255
     */
    public int getBackgroundMusicVolume() {
        // 0 stands for both a destroyed timeline and silence.
        if (invalidObject())
            return 0;
        return nativeGetBackgroundMusicVolume(m_internalObject);
    }

    /**
     * @brief 设置主题背景音乐
     * @param  audioFile 背景音乐片段
     * @return 成功返回true,失败返回false
     */
    public boolean setThemeBackgroundMusic(String audioFile) {
        // Theme music has its own setter and volume pair, separate from addBackgroundMusic.
        if (invalidObject())
            return false;
        return nativeSetThemeBackgroundMusic(m_internalObject, audioFile);
    }

    /**
     * @brief 设置主题背景音乐音量
     * @param  volume 背景音乐音量 范围:0 - 255
     * @return 成功返回true,失败返回false
     */
    public boolean setThemeBackgroundMusicVolume(int volume) {
        if (invalidObject())
            return false;
        return nativeSetThemeBackgroundMusicVolume(m_internalObject, volume);
    }

    /**
     * @brief 获得主题背景音乐音量
     * @return 背景音乐音量 范围:0 - 255
     */
    public int getThemeBackgroundMusicVolume() {
        if (invalidObject())
            return 0;
        return nativeGetThemeBackgroundMusicVolume();
    }

    /**
     * @brief 添加转场
     * @param  trackIndex 轨道索引
     * @param  clipIndex 片段索引
     * @param  transitionId 转场Id
     * @return 返回转场对象,为空表示失败
     */
    public WaquEditTransition addTransition(int trackIndex, int clipIndex, int transitionId) {
        // Transitions are keyed by track index and clip index only, with no track type. The new
        // WaquEditTransition is returned, or null on failure.
        if (invalidObject())
            return null;
        return nativeAddTransition(m_internalObject, trackIndex, clipIndex, transitionId);
    }

    /**
     * @brief 删除转场
     * @param  trackIndex 轨道索引
     * @param  clipIndex 片段索引
     * @return 成功返回true,失败返回false
     */
    public boolean removeTransition(int trackIndex, int clipIndex) {
        // Removes the transition keyed the same way as addTransition; false covers a destroyed
        // timeline and a native failure alike.
        if (invalidObject())
            return false;
        return nativeRemoveTransition(m_internalObject, trackIndex, clipIndex);
    }

    /**
     * @brief 修改转场
     * @param  trackIndex 轨道索引
     * @param  clipIndex 片段索引
     * @return 成功返回true,失败返回false
     */
    public boolean modifyTransition(int trackIndex, int clipIndex, int transitionId) {
        // Replaces the transition id at that slot, keyed like addTransition.
        if (invalidObject())
            return false;
        return nativeModifyTransition(m_internalObject, trackIndex, clipIndex, transitionId);
    }

    /**
     * @brief 获得转场
     * @param  trackIndex 轨道索引
     * @param  clipIndex 片段索引
     * @return 若成功，返回转场对象,否则返回空
     */
    public WaquEditTransition getTransition(int trackIndex, int clipIndex) {
        // The returned object's getTransFxId gives back the id it carries, or null is returned if
        // there is none.
        if (invalidObject())
            return null;
        return nativeGetTransition(m_internalObject, trackIndex, clipIndex);
    }

    /**
     * @brief 清除全部转场
     * @param  trackIndex 轨道索引
     * @return 成功返回true,失败返回false
     */
    public boolean clearAllTransition(int trackIndex) {
        // Clears every transition on one track index in a single native call.
        if (invalidObject())
            return false;
        return nativeClearAllTransition(m_internalObject, trackIndex);
    }

    /**
     * @brief 应用主题
     * @param  themePath 主题路径
     */
    public boolean applyTheme(String themePath) {
        // themePath is passed as given; the theme music methods above act on the music a theme
        // sets.
        if (invalidObject())
            return false;
        return nativeApplyTheme(m_internalObject, themePath);
    }

    /**
     * @brief 清除主题
     */
    public boolean clearTheme() {
        if (invalidObject())
            return false;
        return nativeClearTheme(m_internalObject);
    }

    /**
     * @brief 获取主题名称
     * @return 主题名称
     */
    public String getThemeName() {
        // Gives an empty string, not null, for a destroyed timeline, so callers may use the result
        // without a null check.
        if (invalidObject())
            return "";
        return nativeGetThemeName(m_internalObject);
    }

    /**
     * @brief 检测主题最小支持SDK版本
     * @return 检测结果
     */
    public boolean checkThemeMinSdkVer(String themePath) {
        // Checks a theme path against this timeline; false covers both a destroyed timeline and a
        // failed check.
        if (invalidObject())
            return false;
        return nativeCheckThemeMinSdkVer(m_internalObject, themePath);
    }


    /**
     * Every native here is static and takes the handle as nativePtr instead of the Java object;
     * the factory natives and nativeReadProject return complete WaquEditTimeline instances.
     */
    private static native WaquEditTimeline nativeCreateTimelineByFileList(String[] filenames,
                                                                          int aspectRatio, int videoResolution);
    private static native WaquEditTimeline nativeCreateTimelineByFile(String filename, long startTime, long endTime);
    private static native void             nativeDestroy(long nativePtr);
    private static native boolean          nativeSaveProject(long nativePtr, String filename);
    private static native WaquEditTimeline nativeReadProject(String filename, WaquEditError operateResult);

    private static native int              nativeGetTimelineId(long nativePtr);
    private static native long             nativeGetDuration(long nativePtr);
    private static native long             nativeGetCurrentPosition(long nativePtr);
    private static native WaquEditClip nativeGetClipByIndex(long nativePtr, int trackType, int trackIndex, int clipIndex);
    private static native WaquEditClip nativeFindClipByPosition(long nativePtr, int trackType, int trackIndex, long timeValue);

    private static native int              nativeGetTrackCount(long nativePtr, int trackType);
    private static native int              nativeGetClipCount(long nativePtr, int trackType, int trackIndex);
    private static native boolean          nativeSplitClip(long nativePtr, int trackType, int trackIndex, int clipIndex, long timeValue);
    private static native long             nativeMoveClip(long nativePtr, int trackType, int trackIndex, int clipIndex, long timeValue);
    private static native boolean          nativeDeleteClip(long nativePtr, int trackType, int trackIndex, int clipIndex);
    private static native WaquEditClip nativeDuplicateClip(long nativePtr, int trackType, int trackIndex, int clipIndex);
    private static native WaquEditClip nativeInsertClip(long nativePtr, String filename, long startTime, long endTime, int trackType, int trackIndex, long position);
    private static native WaquEditClip nativeAddSticker(long nativePtr, String iconPath, int trackIndex, long startTime, long endTime,
                                                                                                  float xPosition, float yPosition, float width, float height, int nextTo);
    private static native WaquEditClip nativeAddObject(long nativePtr, ByteBuffer pixels, int width, int height, int pixelStride, int format,
                                                                                                  long startTime, long endTime,
                                                                                                  float xPosition, float yPosition, float scaleX, float scaleY,
                                                                                                  int nextTo);

    private static native WaquEditClip nativeAddImageSequence(long nativePtr, String dirPath, int trackIndex, int frameRate, long nextTo);
    private static native boolean          nativeSetMainTrackVolume(long nativePtr, int volume);
    private static native int              nativeGetMainTrackVolume(long nativePtr);
    private static native boolean          nativeAddBackgroundMusic(long nativePtr, String audioFile, long audioIn, long audioOut, long nextTo);
    private static native boolean          nativeSetBackgroundMusicLoopMode(long nativePtr, int loopmode, long operationPosition);
    private static native boolean          nativeUpdateBackgroundMusicRegion(long nativePtr, long audioIn, long audioOut);
    private static native boolean          nativeSetBackgroundMusicVolume(long nativePtr, int volume);
    private static native int              nativeGetBackgroundMusicVolume(long nativePtr);
    private static native boolean          nativeSetThemeBackgroundMusic(long nativePtr, String audioFile);
    private static native boolean          nativeSetThemeBackgroundMusicVolume(long nativePtr, int volume);
    private static native int              nativeGetThemeBackgroundMusicVolume();
    private static native WaquEditTransition nativeAddTransition(long nativePtr, int trackIndex, int clipIndex, int transFxId);
    private static native boolean          nativeRemoveTransition(long nativePtr, int trackIndex, int clipIndex);
    private static native boolean          nativeModifyTransition(long nativePtr, int trackIndex, int clipIndex, int transitionId);
    private static native WaquEditTransition nativeGetTransition(long nativePtr, int trackIndex, int clipIndex);
    private static native boolean          nativeClearAllTransition(long nativePtr, int trackIndex);

    private static native boolean          nativeApplyTheme(long nativePtr, String themePath);
    private static native boolean          nativeClearTheme(long nativePtr);
    private static native String           nativeGetThemeName(long nativePtr);
    private static native boolean          nativeCheckThemeMinSdkVer(long nativePtr, String themePath);
}
