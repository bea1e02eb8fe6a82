// Adapter for kotlin-stdlib's StringsKt.startsWith$default / endsWith$default under the name StringExt.
package unnamed;

import kotlin.text.StringsKt;

/**
 * Stand-in for kotlin-stdlib's default-argument helpers StringsKt.startsWith$default / endsWith$default (bit 2 of
 * the mask: ignoreCase left at its default, false): delegates to kotlin.text.StringsKt.startsWith / endsWith.
 */
public final class StringExt {

    private StringExt() {
    }

    public static boolean startsWith(String receiver, String prefix, boolean ignoreCase, int defaultsMask, Object marker) {
        return StringsKt.startsWith(receiver, prefix, (defaultsMask & 2) == 0 && ignoreCase);
    }

    public static boolean endsWith(String receiver, String suffix, boolean ignoreCase, int defaultsMask, Object marker) {
        return StringsKt.endsWith(receiver, suffix, (defaultsMask & 2) == 0 && ignoreCase);
    }
}
