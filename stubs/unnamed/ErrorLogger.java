// Stand-in for an error-reporting helper (ErrorLogger.log): writes the throwable to the Android log.
package unnamed;

import android.util.Log;

public final class ErrorLogger {

    private static final String TAG = "ErrorLogger";

    private ErrorLogger() {
    }

    public static void log(Throwable throwable) {
        Log.w(TAG, throwable);
    }
}
