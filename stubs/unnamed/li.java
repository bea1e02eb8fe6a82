// Stand-in for Glide's request manager under its lost name (Glide 3.7.0 RequestManager and its request builders).
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.FutureTarget;

public class li {

	private final RequestManager manager;

	li(RequestManager manager) {
		this.manager = manager;
	}

	public Builder a(String url) {
		return new Builder(manager.load(url));
	}

	public Builder a(Integer resId) {
		return new Builder(manager.load(resId));
	}

	/** DrawableTypeRequest; Glide's builders change themselves and return this. */
	public static class Builder {
		private final DrawableTypeRequest<?> builder;

		Builder(DrawableTypeRequest<?> builder) {
			this.builder = builder;
		}

		public void a(ImageView view) {
			builder.into(view);
		}

		public Builder d(int placeholderResId) {
			builder.placeholder(placeholderResId);
			return this;
		}

		public Builder a(Drawable placeholder) {
			builder.placeholder(placeholder);
			return this;
		}

		public Builder a(boolean skipMemoryCache) {
			builder.skipMemoryCache(skipMemoryCache);
			return this;
		}

		public Builder a(mn strategy) {
			builder.diskCacheStrategy(strategy.strategy);
			return this;
		}

		public void q() {
			builder.preload();
		}

		public sa a(sa target) {
			return builder.into(target);
		}

		public BitmapBuilder j() {
			return new BitmapBuilder(builder.asBitmap());
		}
	}

	/** BitmapRequestBuilder */
	public static class BitmapBuilder {
		private final BitmapRequestBuilder<?, Bitmap> builder;

		BitmapBuilder(BitmapRequestBuilder<?, Bitmap> builder) {
			this.builder = builder;
		}

		public BitmapBuilder f() {
			builder.centerCrop();
			return this;
		}

		public FutureTarget<Bitmap> f(int width, int height) {
			return builder.into(width, height);
		}
	}
}
