// Stand-in for kotlin-stdlib's kotlin.io.CloseableKt.closeFinally (the close step of `use`): delegates to it.
package unnamed;

import java.io.Closeable;

import kotlin.io.CloseableKt;

public final class CloseableUtil {

    private CloseableUtil() {
    }

    public static void closeFinally(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }
}
