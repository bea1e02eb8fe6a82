// Stand-in for Glide's disk cache strategy under its lost name (Glide 3.7.0 DiskCacheStrategy).
package unnamed;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public enum mn {
	ALL(DiskCacheStrategy.ALL), NONE(DiskCacheStrategy.NONE), SOURCE(DiskCacheStrategy.SOURCE), RESULT(DiskCacheStrategy.RESULT);

	final DiskCacheStrategy strategy;

	mn(DiskCacheStrategy strategy) {
		this.strategy = strategy;
	}
}
