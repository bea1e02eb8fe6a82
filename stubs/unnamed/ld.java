// Stand-in for Glide's entry point under its lost name (Glide 3.7.0 Glide.with).
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.bumptech.glide.Glide;

public class ld {

	public static li a(Fragment fragment) {
		return new li(Glide.with(fragment));
	}

	public static li c(Context context) {
		return new li(Glide.with(context));
	}
}
