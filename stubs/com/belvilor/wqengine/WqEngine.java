// Stand-in for the maker's native video-editing engine (libwqedit, not available): keeps the timelines, clips,
// filters, settings and output windows the Java side sets, keyed by the handles it hands out, and answers from them.
// A file's length and size are read from its MP4 header; compiling copies the source with the trimmed length;
// a frame grab writes a blank frame of the asked size. Nothing is decoded, rendered or encoded.
package com.belvilor.wqengine;

import android.graphics.Bitmap;

import com.belvilor.wqedit.WaquEditAVFileInfo;
import com.belvilor.wqedit.WaquEditObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WqEngine {

	/** Output sizes of the timeline aspect codes (FIT, 1x1, 4x3, 3x4, 16x9, 9x16) for a resolution of 1. */
	private static final int[][] ASPECTS = {{0, 0}, {1, 1}, {4, 3}, {3, 4}, {16, 9}, {9, 16}};

	private static final Map<Long, Object> OBJECTS = new HashMap<>();
	private static long sNextHandle = 1;

	static int sMaxEditResolution = 720;
	static boolean sDefaultAddTransition;
	static int sDefaultTransitionId;
	static long sDefaultImageDuration = 3000;

	private WqEngine() {
	}

	public static final class Timeline {
		public final int id;
		public final List<List<Clip>> videoTracks = new ArrayList<>();
		public final List<List<Clip>> audioTracks = new ArrayList<>();
		public int width, height;
		public long position;
		int mainVolume = 255;

		Timeline(int id) {
			this.id = id;
		}

		public List<List<Clip>> tracks(int trackType) {
			return trackType == 1 ? audioTracks : videoTracks;
		}

		public long duration() {
			long duration = 0;
			for (List<Clip> track : videoTracks) {
				duration = Math.max(duration, track.isEmpty() ? 0 : track.get(track.size() - 1).sequenceOut());
			}
			return duration;
		}
	}

	public static final class Clip {
		public final Timeline timeline;
		public final String path;
		public final int type, trackType;
		public final long mediaLength;
		public long trimIn, trimOut;
		public final List<Filter> filters = new ArrayList<>();
		public float centerX = 0.5f, centerY = 0.5f, scaleX = 1, scaleY = 1, angle, panX, panY;
		public int volume = 255, motionMode;

		Clip(Timeline timeline, String path, int type, int trackType, long mediaLength) {
			this.timeline = timeline;
			this.path = path;
			this.type = type;
			this.trackType = trackType;
			this.mediaLength = mediaLength;
		}

		List<Clip> track() {
			for (List<Clip> track : timeline.tracks(trackType)) {
				if (track.contains(this)) {
					return track;
				}
			}
			return new ArrayList<>();
		}

		public int index() {
			return track().indexOf(this);
		}

		public int trackIndex() {
			return timeline.tracks(trackType).indexOf(track());
		}

		public long length() {
			return trimOut - trimIn;
		}

		/** Clips of a track follow each other with no gap. */
		public long sequenceIn() {
			long in = 0;
			for (Clip clip : track()) {
				if (clip == this) {
					break;
				}
				in += clip.length();
			}
			return in;
		}

		public long sequenceOut() {
			return sequenceIn() + length();
		}
	}

	public static final class Filter {
		public final int filterId;
		public final Map<String, Object> params = new HashMap<>();

		Filter(int filterId) {
			this.filterId = filterId;
		}
	}

	/** An output window: the surface it draws on is only remembered. */
	public static final class Window {
		public int fillMode, width, height;
		public boolean hasSurface;
	}

	static synchronized long register(Object object) {
		long handle = sNextHandle++;
		OBJECTS.put(handle, object);
		return handle;
	}

	static synchronized void release(long handle) {
		OBJECTS.remove(handle);
	}

	@SuppressWarnings("unchecked")
	public static synchronized <T> T get(long handle, Class<T> type) {
		Object object = OBJECTS.get(handle);
		return type.isInstance(object) ? (T) object : null;
	}

	/** The engine object behind a Java wrapper (WaquEditTimeline, WaquEditClip, ...). */
	public static <T> T of(WaquEditObject wrapper, Class<T> type) {
		return wrapper == null ? null : get(handleOf(wrapper), type);
	}

	static long handleOf(WaquEditObject wrapper) {
		try {
			return objectField().getLong(wrapper);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A Java wrapper of the given class for an engine object, as the engine hands them out. */
	static <W extends WaquEditObject> W wrap(Class<W> type, Object object) {
		if (object == null) {
			return null;
		}
		try {
			W wrapper = type.getDeclaredConstructor().newInstance();
			long handle = 0;
			synchronized (WqEngine.class) {
				for (Map.Entry<Long, Object> entry : OBJECTS.entrySet()) {
					if (entry.getValue() == object) {
						handle = entry.getKey();
					}
				}
			}
			objectField().setLong(wrapper, handle != 0 ? handle : register(object));
			return wrapper;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Field objectField() {
		try {
			Field field = WaquEditObject.class.getDeclaredField("m_internalObject");
			field.setAccessible(true);
			return field;
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException(e);
		}
	}

	static Timeline newTimeline() {
		Timeline timeline = new Timeline((int) sNextHandle);
		timeline.videoTracks.add(new ArrayList<Clip>());
		timeline.audioTracks.add(new ArrayList<Clip>());
		return timeline;
	}

	/** The output size for an aspect code and a resolution (the short side), or the first clip's own size. */
	static void setOutputSize(Timeline timeline, int aspect, int resolution, WaquEditAVFileInfo first) {
		int res = resolution > 0 ? Math.min(resolution, sMaxEditResolution) : sMaxEditResolution;
		if (aspect > 0 && aspect < ASPECTS.length) {
			int[] ratio = ASPECTS[aspect];
			boolean portrait = ratio[0] <= ratio[1];
			timeline.width = portrait ? res : res * ratio[0] / ratio[1];
			timeline.height = portrait ? res * ratio[1] / ratio[0] : res;
		} else if (first != null && first.width > 0 && first.height > 0) {
			timeline.width = first.width;
			timeline.height = first.height;
		} else {
			timeline.width = res;
			timeline.height = res * 16 / 9;
		}
	}

	/**
	 * Adds a clip of a file to a track at the given time (-1: at the end), imported from startTime to endTime
	 * (endTime at or before startTime: to the file's end). Null when the file is not an MP4.
	 */
	static Clip insertClip(Timeline timeline, String path, long startTime, long endTime, int trackType, int trackIndex,
			long position) {
		WaquEditAVFileInfo info = fileInfo(path);
		if (info == null || trackIndex < 0) {
			return null;
		}
		List<List<Clip>> tracks = timeline.tracks(trackType);
		while (tracks.size() <= trackIndex) {
			tracks.add(new ArrayList<Clip>());
		}
		int type = info.avFileType == WaquEditAVFileInfo.AV_FILE_TYPE_AUDIO ? 2 : 0;
		Clip clip = new Clip(timeline, path, type, trackType, info.duration);
		clip.trimIn = Math.max(0, Math.min(startTime, info.duration));
		clip.trimOut = endTime > clip.trimIn ? Math.min(endTime, info.duration) : info.duration;
		List<Clip> track = tracks.get(trackIndex);
		int at = track.size();
		if (position >= 0) {
			for (int i = 0; i < track.size(); i++) {
				if (track.get(i).sequenceIn() >= position) {
					at = i;
					break;
				}
			}
		}
		track.add(at, clip);
		return clip;
	}

	static Clip findClip(Timeline timeline, int trackType, int trackIndex, long position) {
		List<List<Clip>> tracks = timeline.tracks(trackType);
		if (trackIndex < 0 || trackIndex >= tracks.size()) {
			return null;
		}
		for (Clip clip : tracks.get(trackIndex)) {
			if (position >= clip.sequenceIn() && position < clip.sequenceOut()) {
				return clip;
			}
		}
		return null;
	}

	static Clip clipAt(Timeline timeline, int trackType, int trackIndex, int clipIndex) {
		List<List<Clip>> tracks = timeline.tracks(trackType);
		if (trackIndex < 0 || trackIndex >= tracks.size() || clipIndex < 0 || clipIndex >= tracks.get(trackIndex).size()) {
			return null;
		}
		return tracks.get(trackIndex).get(clipIndex);
	}

	static void destroy(long handle) {
		Timeline timeline = get(handle, Timeline.class);
		if (timeline == null) {
			return;
		}
		synchronized (WqEngine.class) {
			OBJECTS.values().removeIf(object -> object == timeline
					|| object instanceof Clip && ((Clip) object).timeline == timeline);
		}
	}

	/**
	 * What the engine reads from a file: an MP4's length (mvhd), its picture size (the video track's tkhd) and
	 * tracks. Null when the file is not an MP4.
	 */
	public static WaquEditAVFileInfo fileInfo(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
			WaquEditAVFileInfo info = new WaquEditAVFileInfo();
			info.duration = -1;
			readBoxes(file, 0, file.length(), info, null);
			if (info.duration >= 0) {
				info.avFileType = info.numVideoStreams > 0 ? WaquEditAVFileInfo.AV_FILE_TYPE_AUDIO_VIDEO
						: (info.numAudioStreams > 0 ? WaquEditAVFileInfo.AV_FILE_TYPE_AUDIO : WaquEditAVFileInfo.AV_FILE_TYPE_UNKNOWN);
				info.dataRate = info.duration > 0 ? file.length() * 8000 / info.duration : 0;
				return info;
			}
		} catch (IOException e) {
			return null;
		}
		return null;
	}

	/**
	 * Walks the boxes in [start, end). With newDuration null it fills info; else it writes newDuration (ms) into
	 * the movie and track headers in place.
	 */
	private static void readBoxes(RandomAccessFile file, long start, long end, WaquEditAVFileInfo info, Long newDuration)
			throws IOException {
		long at = start;
		float[] trackSize = new float[2];
		while (at + 8 <= end) {
			file.seek(at);
			long size = file.readInt() & 0xffffffffL;
			String type = fourCC(file.readInt());
			int header = 8;
			if (size == 1) {
				size = file.readLong();
				header = 16;
			} else if (size == 0) {
				size = end - at;
			}
			if (size < header || at + size > end) {
				return;
			}
			long body = at + header;
			if ("moov".equals(type) || "trak".equals(type) || "mdia".equals(type)) {
				readBoxes(file, body, at + size, info, newDuration);
			} else if ("mvhd".equals(type)) {
				int version = file.readUnsignedByte();
				file.skipBytes(3 + (version == 1 ? 16 : 8));
				long timescale = file.readInt() & 0xffffffffL;
				long durationAt = file.getFilePointer();
				long duration = version == 1 ? file.readLong() : file.readInt() & 0xffffffffL;
				if (newDuration != null) {
					writeDuration(file, durationAt, version, newDuration * timescale / 1000);
				} else if (timescale > 0) {
					info.duration = duration * 1000 / timescale;
				}
			} else if ("tkhd".equals(type)) {
				int version = file.readUnsignedByte();
				file.skipBytes(3 + (version == 1 ? 24 : 16));
				long durationAt = file.getFilePointer();
				if (newDuration != null) {
					// a track's duration is in the movie's timescale: keep the movie's ratio
					writeDuration(file, durationAt, version, -1);
				}
				file.seek(body + 4 + (version == 1 ? 32 : 20) + 8 + 8 + 36);
				trackSize[0] = file.readInt() / 65536f;
				trackSize[1] = file.readInt() / 65536f;
				if (newDuration == null && trackSize[0] > 0 && trackSize[1] > 0) {
					info.width = Math.round(trackSize[0]);
					info.height = Math.round(trackSize[1]);
				}
			} else if ("hdlr".equals(type) && newDuration == null) {
				file.skipBytes(8);
				String handler = fourCC(file.readInt());
				if ("vide".equals(handler)) {
					info.numVideoStreams++;
				} else if ("soun".equals(handler)) {
					info.numAudioStreams++;
				}
			}
			at += size;
		}
	}

	private static long sMovieDuration;

	/** Writes a duration; -1 writes the last movie duration written (the track then lasts as the movie). */
	private static void writeDuration(RandomAccessFile file, long at, int version, long duration) throws IOException {
		if (duration >= 0) {
			sMovieDuration = duration;
		}
		file.seek(at);
		if (version == 1) {
			file.writeLong(sMovieDuration);
		} else {
			file.writeInt((int) sMovieDuration);
		}
	}

	private static String fourCC(int value) {
		return new String(new char[] {(char) (value >>> 24 & 0xff), (char) (value >>> 16 & 0xff),
				(char) (value >>> 8 & 0xff), (char) (value & 0xff)});
	}

	/**
	 * Compiles the timeline's part [startTime, endTime) to outputPath: the first video clip's file copied, its
	 * headers saying the part's length. Reports progress from 0 to 100; false on a failure.
	 */
	public static synchronized boolean compile(Timeline timeline, String outputPath, long startTime, long endTime,
			Progress progress) {
		Clip clip = clipAt(timeline, 0, 0, 0);
		if (clip == null || outputPath == null) {
			return false;
		}
		long end = endTime > startTime ? Math.min(endTime, timeline.duration()) : timeline.duration();
		File source = new File(clip.path);
		File output = new File(outputPath);
		try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(output)) {
			byte[] buffer = new byte[8192];
			long done = 0;
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
				done += read;
				progress.update((int) (done * 100 / Math.max(1, source.length())));
			}
		} catch (IOException e) {
			output.delete();
			return false;
		}
		try (RandomAccessFile file = new RandomAccessFile(output, "rw")) {
			readBoxes(file, 0, file.length(), null, Math.max(0, end - Math.max(0, startTime)));
		} catch (IOException e) {
			output.delete();
			return false;
		}
		return true;
	}

	public interface Progress {
		void update(int percent);
	}

	/** Writes a blank frame (black, JPEG) of the timeline's output size times scaleNum/scaleDen to path. */
	public static boolean grabFrame(Timeline timeline, long time, int scaleNum, int scaleDen, String path) {
		if (timeline == null || path == null || time < 0 || time > timeline.duration() || scaleNum <= 0 || scaleDen <= 0) {
			return false;
		}
		int width = Math.max(1, timeline.width * scaleNum / scaleDen);
		int height = Math.max(1, timeline.height * scaleNum / scaleDen);
		Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		frame.eraseColor(0xff000000);
		File file = new File(path);
		try (OutputStream out = new FileOutputStream(file)) {
			return frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			file.delete();
			return false;
		} finally {
			frame.recycle();
		}
	}
}
