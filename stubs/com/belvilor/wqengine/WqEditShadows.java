// Stand-in for the native methods of the maker's video-editing engine (libwqedit, not available): Robolectric
// shadows (robolectric.properties: com.belvilor.wqedit is an instrumented package, these are its shadows) that
// answer each native call of com.belvilor.wqedit from WqEngine's state. Natives left out answer 0/false/null.
package com.belvilor.wqengine;

import android.view.Surface;

import com.belvilor.wqedit.WaquEditClip;
import com.belvilor.wqedit.WaquEditFilter;
import com.belvilor.wqedit.WaquEditSettings;
import com.belvilor.wqedit.WaquEditSurfaceView;
import com.belvilor.wqedit.WaquEditTimeline;
import com.belvilor.wqengine.WqEngine.Clip;
import com.belvilor.wqengine.WqEngine.Filter;
import com.belvilor.wqengine.WqEngine.Timeline;
import com.belvilor.wqengine.WqEngine.Window;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

public final class WqEditShadows {

	private WqEditShadows() {
	}

	@Implements(value = WaquEditTimeline.class, isInAndroidSdk = false)
	public static class ShadowTimeline {

		@Implementation
		protected static WaquEditTimeline nativeCreateTimelineByFileList(String[] filenames, int aspectRatio,
				int videoResolution) {
			Timeline timeline = WqEngine.newTimeline();
			for (String filename : filenames) {
				if (WqEngine.insertClip(timeline, filename, 0, -1, WaquEditTimeline.TRACK_TYPE_VIDEO, 0, -1) == null) {
					return null;
				}
			}
			WqEngine.setOutputSize(timeline, aspectRatio, videoResolution, WqEngine.fileInfo(filenames[0]));
			return WqEngine.wrap(WaquEditTimeline.class, timeline);
		}

		@Implementation
		protected static WaquEditTimeline nativeCreateTimelineByFile(String filename, long startTime, long endTime) {
			Timeline timeline = WqEngine.newTimeline();
			if (WqEngine.insertClip(timeline, filename, startTime, endTime, WaquEditTimeline.TRACK_TYPE_VIDEO, 0, -1) == null) {
				return null;
			}
			WqEngine.setOutputSize(timeline, WaquEditTimeline.WQ_VIDEO_ASPECT_RATION_FIT, 0, WqEngine.fileInfo(filename));
			return WqEngine.wrap(WaquEditTimeline.class, timeline);
		}

		@Implementation
		protected static void nativeDestroy(long nativePtr) {
			WqEngine.destroy(nativePtr);
		}

		@Implementation
		protected static int nativeGetTimelineId(long nativePtr) {
			Timeline timeline = WqEngine.get(nativePtr, Timeline.class);
			return timeline == null ? 0 : timeline.id;
		}

		@Implementation
		protected static long nativeGetDuration(long nativePtr) {
			Timeline timeline = WqEngine.get(nativePtr, Timeline.class);
			return timeline == null ? 0 : timeline.duration();
		}

		@Implementation
		protected static long nativeGetCurrentPosition(long nativePtr) {
			Timeline timeline = WqEngine.get(nativePtr, Timeline.class);
			return timeline == null ? 0 : timeline.position;
		}

		@Implementation
		protected static WaquEditClip nativeGetClipByIndex(long nativePtr, int trackType, int trackIndex, int clipIndex) {
			Timeline timeline = WqEngine.get(nativePtr, Timeline.class);
			return timeline == null ? null
					: WqEngine.wrap(WaquEditClip.class, WqEngine.clipAt(timeline, trackType, trackIndex, clipIndex));
		}

		@Implementation
		protected static WaquEditClip nativeFindClipByPosition(long nativePtr, int trackType, int trackIndex, long timeValue) {
			Timeline timeline = WqEngine.get(nativePtr, Timeline.class);
			return timeline == null ? null
					: WqEngine.wrap(WaquEditClip.class, WqEngine.findClip(timeline, trackType, trackIndex, timeValue));
		}

		@Implementation
		protected static int nativeGetTrackCount(long nativePtr, int trackType) {
			Timeline timeline = WqEngine.get(nativePtr, Timeline.class);
			return timeline == null ? 0 : timeline.tracks(trackType).size();
		}

		@Implementation
		protected static int nativeGetClipCount(long nativePtr, int trackType, int trackIndex) {
			Timeline timeline = WqEngine.get(nativePtr, Timeline.class);
			if (timeline == null || trackIndex < 0 || trackIndex >= timeline.tracks(trackType).size()) {
				return 0;
			}
			return timeline.tracks(trackType).get(trackIndex).size();
		}

		@Implementation
		protected static WaquEditClip nativeInsertClip(long nativePtr, String filename, long startTime, long endTime,
				int trackType, int trackIndex, long position) {
			Timeline timeline = WqEngine.get(nativePtr, Timeline.class);
			return timeline == null ? null : WqEngine.wrap(WaquEditClip.class,
					WqEngine.insertClip(timeline, filename, startTime, endTime, trackType, trackIndex, position));
		}

		@Implementation
		protected static boolean nativeDeleteClip(long nativePtr, int trackType, int trackIndex, int clipIndex) {
			Timeline timeline = WqEngine.get(nativePtr, Timeline.class);
			Clip clip = timeline == null ? null : WqEngine.clipAt(timeline, trackType, trackIndex, clipIndex);
			if (clip == null) {
				return false;
			}
			timeline.tracks(trackType).get(trackIndex).remove(clipIndex);
			return true;
		}
	}

	@Implements(value = WaquEditClip.class, isInAndroidSdk = false)
	public static class ShadowClip {

		private static Clip clip(long objectId) {
			return WqEngine.get(objectId, Clip.class);
		}

		@Implementation
		protected static long nativeGetTrimPosition(long objectId, boolean trimIn) {
			Clip clip = clip(objectId);
			return clip == null ? -1 : (trimIn ? clip.trimIn : clip.trimOut);
		}

		/** Keeps at least 1 ms between in and out, within the file. */
		@Implementation
		protected static long nativeSetTrimPosition(long objectId, boolean trimIn, long position) {
			Clip clip = clip(objectId);
			if (clip == null) {
				return -1;
			}
			if (trimIn) {
				clip.trimIn = Math.max(0, Math.min(position, clip.trimOut - 1));
				return clip.trimIn;
			}
			clip.trimOut = Math.min(clip.mediaLength, Math.max(position, clip.trimIn + 1));
			return clip.trimOut;
		}

		@Implementation
		protected static long nativeGetSequencePosition(long objectId, boolean trimIn) {
			Clip clip = clip(objectId);
			return clip == null ? -1 : (trimIn ? clip.sequenceIn() : clip.sequenceOut());
		}

		@Implementation
		protected static long nativeGetClipLength(long objectId) {
			Clip clip = clip(objectId);
			return clip == null ? -1 : clip.length();
		}

		@Implementation
		protected static long nativeGetClipMediaLength(long objectId) {
			Clip clip = clip(objectId);
			return clip == null ? -1 : clip.mediaLength;
		}

		@Implementation
		protected static String nativeGetFilePath(long objectId) {
			Clip clip = clip(objectId);
			return clip == null ? "" : clip.path;
		}

		@Implementation
		protected static int nativeGetClipIndex(long objectId) {
			Clip clip = clip(objectId);
			return clip == null ? -1 : clip.index();
		}

		@Implementation
		protected static int nativeGetClipType(long objectId) {
			Clip clip = clip(objectId);
			return clip == null ? -1 : clip.type;
		}

		@Implementation
		protected static int nativeGetClipTrackIndex(long objectId) {
			Clip clip = clip(objectId);
			return clip == null ? -1 : clip.trackIndex();
		}

		@Implementation
		protected static int nativeGetClipTrackType(long objectId) {
			Clip clip = clip(objectId);
			return clip == null ? -1 : clip.trackType;
		}

		@Implementation
		protected static void nativeSetCenterPosition(long objectId, float nx, float ny) {
			Clip clip = clip(objectId);
			if (clip != null) {
				clip.centerX = nx;
				clip.centerY = ny;
			}
		}

		@Implementation
		protected static void nativeSetScale(long objectId, float sx, float sy) {
			Clip clip = clip(objectId);
			if (clip != null) {
				clip.scaleX = sx;
				clip.scaleY = sy;
			}
		}

		@Implementation
		protected static void nativeSetRotationAngle(long objectId, float angle) {
			Clip clip = clip(objectId);
			if (clip != null) {
				clip.angle = angle;
			}
		}

		@Implementation
		protected static void nativeSetPanAndScanParameters(long objectId, float panSpeedX, float panSpeedY) {
			Clip clip = clip(objectId);
			if (clip != null) {
				clip.panX = panSpeedX;
				clip.panY = panSpeedY;
			}
		}

		@Implementation
		protected static void nativeSetImageClipMotionMode(long objectId, int mode) {
			Clip clip = clip(objectId);
			if (clip != null) {
				clip.motionMode = mode;
			}
		}

		@Implementation
		protected static int nativeGetImageClipMotionMode(long objectId) {
			Clip clip = clip(objectId);
			return clip == null ? -1 : clip.motionMode;
		}

		@Implementation
		protected static void nativeSetVolumne(long objectId, int volume) {
			Clip clip = clip(objectId);
			if (clip != null) {
				clip.volume = Math.max(0, Math.min(255, volume));
			}
		}

		@Implementation
		protected static WaquEditFilter nativeAddFilter(long objectId, int filterId) {
			Clip clip = clip(objectId);
			if (clip == null) {
				return null;
			}
			Filter filter = new Filter(filterId);
			clip.filters.add(filter);
			return WqEngine.wrap(WaquEditFilter.class, filter);
		}

		@Implementation
		protected static WaquEditFilter nativeModifyFilter(long objectId, int oldFilterIndex, int newFilterId) {
			Clip clip = clip(objectId);
			if (clip == null || oldFilterIndex < 0 || oldFilterIndex >= clip.filters.size()) {
				return null;
			}
			Filter filter = new Filter(newFilterId);
			clip.filters.set(oldFilterIndex, filter);
			return WqEngine.wrap(WaquEditFilter.class, filter);
		}

		@Implementation
		protected static boolean nativeRemoveFilter(long objectId, int filterIndex) {
			Clip clip = clip(objectId);
			if (clip == null || filterIndex < 0 || filterIndex >= clip.filters.size()) {
				return false;
			}
			clip.filters.remove(filterIndex);
			return true;
		}

		@Implementation
		protected static boolean nativeClearFilters(long objectId) {
			Clip clip = clip(objectId);
			if (clip == null) {
				return false;
			}
			clip.filters.clear();
			return true;
		}

		@Implementation
		protected static WaquEditFilter nativeGetFilterByIndex(long objectId, int filterIndex) {
			Clip clip = clip(objectId);
			List<Filter> filters = clip == null ? null : clip.filters;
			return filters == null || filterIndex < 0 || filterIndex >= filters.size() ? null
					: WqEngine.wrap(WaquEditFilter.class, filters.get(filterIndex));
		}

		@Implementation
		protected static int nativeGetFilterCount(long objectId) {
			Clip clip = clip(objectId);
			return clip == null ? -1 : clip.filters.size();
		}
	}

	@Implements(value = WaquEditFilter.class, isInAndroidSdk = false)
	public static class ShadowFilter {

		private static Object param(long objectID, String param) {
			Filter filter = WqEngine.get(objectID, Filter.class);
			return filter == null ? null : filter.params.get(param);
		}

		private static void set(long objectID, String param, Object value) {
			Filter filter = WqEngine.get(objectID, Filter.class);
			if (filter != null) {
				filter.params.put(param, value);
			}
		}

		@Implementation
		protected static void nativeSetParamIntValue(long objectID, String param, int value) {
			set(objectID, param, value);
		}

		@Implementation
		protected static int nativeGetParamIntValue(long objectID, String param) {
			Object value = param(objectID, param);
			return value instanceof Number ? ((Number) value).intValue() : 0;
		}

		@Implementation
		protected static void nativeSetParamFloatValue(long objectID, String param, float value) {
			set(objectID, param, value);
		}

		@Implementation
		protected static float nativeGetParamFloatValue(long objectID, String param) {
			Object value = param(objectID, param);
			return value instanceof Number ? ((Number) value).floatValue() : 0;
		}

		@Implementation
		protected static void nativeSetParamBoolValue(long objectID, String param, boolean value) {
			set(objectID, param, value);
		}

		@Implementation
		protected static boolean nativeGetParamBoolValue(long objectID, String param) {
			return Boolean.TRUE.equals(param(objectID, param));
		}

		@Implementation
		protected static void nativeSetParamStringValue(long objectID, String param, String value) {
			set(objectID, param, value);
		}

		@Implementation
		protected static String nativeGetParamStringValue(long objectID, String param) {
			Object value = param(objectID, param);
			return value instanceof String ? (String) value : null;
		}

		@Implementation
		protected static int nativeGetFilterId(long objectID) {
			Filter filter = WqEngine.get(objectID, Filter.class);
			return filter == null ? 0 : filter.filterId;
		}
	}

	@Implements(value = WaquEditSettings.class, isInAndroidSdk = false)
	public static class ShadowSettings {

		@Implementation
		protected static void nativeSetMaxEditResolution(int resolution) {
			WqEngine.sMaxEditResolution = resolution;
		}

		@Implementation
		protected static void nativeSetDefaultAddTransition(boolean add) {
			WqEngine.sDefaultAddTransition = add;
		}

		@Implementation
		protected static void nativeSetDefaultTransitionId(int transFxId) {
			WqEngine.sDefaultTransitionId = transFxId;
		}

		@Implementation
		protected static long nativeGetDefaultImageDuration() {
			return WqEngine.sDefaultImageDuration;
		}

		@Implementation
		protected static void nativeSetDefaultImageDuration(long duration) {
			WqEngine.sDefaultImageDuration = duration;
		}
	}

	/** An output window is a handle to a Window that remembers its mode, size and surface. */
	@Implements(value = WaquEditSurfaceView.class, isInAndroidSdk = false)
	public static class ShadowSurfaceView extends org.robolectric.shadows.ShadowSurfaceView {

		@Implementation
		protected long createOutputWindow(int windowMode) {
			Window window = new Window();
			window.fillMode = windowMode;
			return WqEngine.register(window);
		}

		@Implementation
		protected void closeOutputWindow(long nativePtr) {
			WqEngine.release(nativePtr);
		}

		@Implementation
		protected void setWindowFillMode(long nativePtr, int fillMode) {
			Window window = WqEngine.get(nativePtr, Window.class);
			if (window != null) {
				window.fillMode = fillMode;
			}
		}

		@Implementation
		protected void notifyWindowSizeChanged(long nativePtr, int width, int height) {
			Window window = WqEngine.get(nativePtr, Window.class);
			if (window != null) {
				window.width = width;
				window.height = height;
			}
		}

		@Implementation
		protected void notifySurfaceChanged(long nativePtr, Surface surface, int width, int height) {
			Window window = WqEngine.get(nativePtr, Window.class);
			if (window != null) {
				window.hasSurface = surface != null;
				window.width = width;
				window.height = height;
			}
		}

		@Implementation
		protected void notifySurfaceDestroyed(long nativePtr, Surface surface) {
			Window window = WqEngine.get(nativePtr, Window.class);
			if (window != null) {
				window.hasSurface = false;
			}
		}

		@Implementation
		protected void nativeClearVideoFrame(long nativePtr) {
		}
	}
}
