// Stand-in for an error-reporting helper (ErrorLog.printError): writes the throwable to the Android log.
package unnamed;

import android.util.Log;

public final class ErrorLog {

    private static final String TAG = "ErrorLog";

    private ErrorLog() {
    }

    public static void printError(Throwable throwable) {
        Log.w(TAG, throwable);
    }
}
