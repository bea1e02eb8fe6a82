// Stand-in for the SenseTime SDK (not served): the licence check, which always refuses.
package com.sensetime.stmobile.utils;

import android.content.Context;

public class STLicenseUtils {

    public static boolean checkLicense(Context context) {
        return false;
    }
}
