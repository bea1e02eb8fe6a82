// Stand-in for kotlin-stdlib's kotlin.jvm.internal.Intrinsics.areEqual: delegates to it.
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class Checks {

    private Checks() {
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
