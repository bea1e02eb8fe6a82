/*
 * Holds the permission name string for the Getui push service, scoped to this package.
 */
package com.jx.android.elephant;

public final class Manifest {

    public static final class permission {
        public static final java.lang.String elephant =
                "getui.permission.GetuiService.com.jx.android.elephant";
    }
}
