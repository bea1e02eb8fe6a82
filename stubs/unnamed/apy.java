// Stand-in for the video recorder SDK's MediaObject under its obfuscated name apy.
package unnamed;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the video recorder SDK's media object under its obfuscated name apy: q() is getMediaParts, and a is
 * a recorded part (d() its duration in ms, m its speed divisor, q its marked-for-deletion flag).
 */
public class apy {

    protected final List<a> mParts = new ArrayList<>();

    public List<a> q() {
        return mParts;
    }

    public static class a {

        public int m = 1;
        public boolean q;
        public String videoPath;

        long startTime;
        long endTime;
        boolean recording;

        public int d() {
            long end = recording ? SystemClock.uptimeMillis() : endTime;
            return (int) Math.max(0, end - startTime);
        }

        public int getDuration() {
            return d();
        }

        public boolean isDeleted() {
            return q;
        }

        public void setDeleted(boolean deleted) {
            q = deleted;
        }
    }
}
