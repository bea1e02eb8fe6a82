// Stand-in for the video recorder SDK's MediaObject (the same object as apy, under its plain names).
package unnamed;

import java.io.File;
import java.util.List;

/**
 * Stand-in for the video recorder SDK's MediaObject (the same object as apy, under its plain names): the recorded
 * parts of one shoot, kept in its output directory.
 */
public class MediaObject extends apy {

    private final String mOutputDirectory;

    MediaObject(String outputDirectory) {
        mOutputDirectory = outputDirectory;
        new File(outputDirectory).mkdirs();
    }

    public long getDuration() {
        long duration = 0;
        for (a part : mParts) {
            duration += part.getDuration();
        }
        return duration;
    }

    public List<a> getParts() {
        return mParts;
    }

    public a getCurrentPart() {
        return mParts.isEmpty() ? null : mParts.get(mParts.size() - 1);
    }

    public a getPart(int index) {
        return index >= 0 && index < mParts.size() ? mParts.get(index) : null;
    }

    public void deletePart(a part, boolean deleteFile) {
        if (part != null && mParts.remove(part) && deleteFile && part.videoPath != null) {
            new File(part.videoPath).delete();
        }
    }

    public void save() {
    }

    public void release() {
    }

    a buildPart() {
        a part = new a();
        part.videoPath = new File(mOutputDirectory, System.currentTimeMillis() + ".ts").getPath();
        mParts.add(part);
        return part;
    }
}
