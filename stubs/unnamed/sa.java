// Stand-in for Glide's simple target under its lost name (Glide 3.7.0 SimpleTarget over a loaded drawable).
package unnamed;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.SimpleTarget;

public abstract class sa extends SimpleTarget<GlideDrawable> {
}
