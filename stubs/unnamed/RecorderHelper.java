// Stand-in for the video recorder SDK's setup helper (RecorderHelper): keeps the directory the shoots are written to.
package unnamed;

import android.content.Context;

public final class RecorderHelper {

    private static String sPath;

    private RecorderHelper() {
    }

    public static void setPath(String path) {
        sPath = path;
    }

    public static String getFilePath() {
        return sPath;
    }

    public static void init(Context context) {
    }

    public static void uninit() {
    }
}
