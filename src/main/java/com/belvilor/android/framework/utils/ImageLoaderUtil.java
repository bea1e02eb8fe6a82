/*
 * Loads images through Glide into ImageViews, custom targets or the cache. Most methods get a
 * RequestManager from the view's or caller's context through getGlideManager. When that returns
 * null, the request is skipped. The Fragment overload ties the request to that fragment and
 * catches its own errors. getBitmapFromCache is the only method that waits for a result.
 */
package com.belvilor.android.framework.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * 图片加载
 */
public class ImageLoaderUtil {


    /**
     * The resource id is boxed to Integer so Glide loads it as a resource rather than as a URL.
     */
    public static void loadImage(int res, ImageView view) {
        RequestManager manager = getGlideManager(view.getContext());
        if (manager != null)
            manager.load(Integer.valueOf(res)).into(view);
    }

    public static void loadImage(String url, ImageView view) {
        RequestManager manager = getGlideManager(view.getContext());
        if (manager != null)
            manager.load(url).into(view);
    }

    public static void loadImage(String url, ImageView view, int placeholderResId) {
        RequestManager manager = getGlideManager(view.getContext());
        if (manager != null)
            manager.load(url).placeholder(placeholderResId).into(view);
    }

    public static void loadImage(String url, ImageView view, Drawable placeHolderDrawable) {
        RequestManager manager = getGlideManager(view.getContext());
        if (manager != null)
            manager.load(url).placeholder(placeHolderDrawable).into(view);
    }

    /**
     * Uses the fragment for Glide.with rather than the view's context, so the request follows the
     * fragment's lifecycle.
     */
    public static void loadImage(String urlString, ImageView view, Fragment fragment) {

        try {
            Glide.with(fragment).load(urlString).into(view);
        } catch (Exception e) {
            LogUtil.e(e);
        }

    }

    /**
     * Exceptions from Glide.with are logged and turned into null, so callers skip loading instead of
     * crashing.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static RequestManager getGlideManager(Context context) {

        try {
            return Glide.with(context);

        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }

    /**
     * Only the memory cache is skipped, so a copy in Glide's disk cache can still be used.
     */
    public static void loadImageFromDisk(String urlString, ImageView view) {
        RequestManager manager = getGlideManager(view.getContext());
        if (manager != null)
            manager.load(urlString).skipMemoryCache(true).into(view);
    }

    /**
     * Fetches the image into Glide's cache without showing it anywhere.
     */
    public static void preloadImage(Context context,String url) {
        RequestManager manager = getGlideManager(context);
        if (manager != null)
            manager.load(url).preload();
    }

    public static void preLoadImage(Context context, int resId, SimpleTarget<GlideDrawable> listener) {
        RequestManager manager = getGlideManager(context);
        if (manager != null)
            manager.load(Integer.valueOf(resId)).into(listener);
    }

    public static void preLoadImage(Context context, String url, SimpleTarget<GlideDrawable> listener) {
        RequestManager manager = getGlideManager(context);
        if (manager != null)
            manager.load(url).into(listener);

    }

    /**
     * Waits on get() until Glide delivers a 300 by 300 centre-cropped bitmap. It returns null if
     * loading fails or is interrupted.
     */
    public static Bitmap getBitmapFromCache(Context context, String url) {
        Bitmap bitmap = null;
        try {
            bitmap = Glide.with(context).load(url).asBitmap().centerCrop().into(300, 300).get();
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return bitmap;
    }

}
