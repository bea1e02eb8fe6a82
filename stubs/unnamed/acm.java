// Stand-in for the crash-log helper lost by the decompiler: logs the caught throwable.
package unnamed;

import android.util.Log;

public class acm {

	public static void b(Throwable e) {
		Log.w("acm", e);
	}
}
