// Stand-in for an error-reporting helper (ErrorHandler.handle): writes the throwable to the Android log.
package unnamed;

import android.util.Log;

public final class ErrorHandler {

    private static final String TAG = "ErrorHandler";

    private ErrorHandler() {
    }

    public static void handle(Throwable throwable) {
        Log.w(TAG, throwable);
    }
}
