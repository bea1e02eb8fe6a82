package com.belvilor.wqedit;

/**
 * Holds facts about one media file: its kind, as one of the AV_FILE_TYPE constants, plus frame
 * size, rotation, rates, duration, sample rate and stream and channel counts.
 */
public class WaquEditAVFileInfo {
	public static final int AV_FILE_TYPE_AUDIO_VIDEO = 0;
	public static final int AV_FILE_TYPE_AUDIO = 1;
	public static final int AV_FILE_TYPE_IMAGE = 2;
	public static final int AV_FILE_TYPE_UNKNOWN = -1;
	
	public int avFileType;
	public int width;
	public int height;
	public int rotate;
	public float frameRate;
	public long dataRate;
	public long duration;
	public int sampleRate;
	public int numVideoStreams;
	public int numAudioStreams;
	public int channelCount;
}
