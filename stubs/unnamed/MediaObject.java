// Stand-in for the video recorder SDK's MediaObject: the recorded parts of one shoot.
package unnamed;

import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the video recorder SDK's MediaObject: the recorded parts of one shoot, kept in its output directory.
 * A MediaPart is one recorded part (its duration in ms, its speed divisor, its marked-for-deletion flag).
 */
public class MediaObject {

    private final List<MediaPart> mParts = new ArrayList<>();
    private final String mOutputDirectory;

    MediaObject(String outputDirectory) {
        mOutputDirectory = outputDirectory;
        new File(outputDirectory).mkdirs();
    }

    public long getDuration() {
        long duration = 0;
        for (MediaPart part : mParts) {
            duration += part.getDuration();
        }
        return duration;
    }

    public List<MediaPart> getParts() {
        return mParts;
    }

    public MediaPart getCurrentPart() {
        return mParts.isEmpty() ? null : mParts.get(mParts.size() - 1);
    }

    public MediaPart getPart(int index) {
        return index >= 0 && index < mParts.size() ? mParts.get(index) : null;
    }

    public void deletePart(MediaPart part, boolean deleteFile) {
        if (part != null && mParts.remove(part) && deleteFile && part.videoPath != null) {
            new File(part.videoPath).delete();
        }
    }

    public void save() {
    }

    public void release() {
    }

    MediaPart buildPart() {
        MediaPart part = new MediaPart();
        part.videoPath = new File(mOutputDirectory, System.currentTimeMillis() + ".ts").getPath();
        mParts.add(part);
        return part;
    }

    public static class MediaPart {

        public int speed = 1;
        public String videoPath;
        long startTime;
        long endTime;
        boolean recording;
        private boolean deleted;

        public int getDuration() {
            long end = recording ? SystemClock.uptimeMillis() : endTime;
            return (int) Math.max(0, end - startTime);
        }

        public boolean isDeleted() {
            return deleted;
        }

        public void setDeleted(boolean deleted) {
            this.deleted = deleted;
        }
    }
}
