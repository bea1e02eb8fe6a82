// Stand-in for a debug-log helper (DebugLog.log): writes the message to the Android log.
package unnamed;

import android.util.Log;

public final class DebugLog {

    private DebugLog() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
