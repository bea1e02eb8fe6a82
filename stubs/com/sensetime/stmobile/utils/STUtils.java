// Stand-in for the SenseTime SDK (not served): model file setup (there are no model files to copy).
package com.sensetime.stmobile.utils;

import android.content.Context;

public class STUtils {

    public static void copyModelFiles(Context context) {
    }
}
