package com.belvilor.android.framework.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import unnamed.ld;
import unnamed.li;
import unnamed.sa;

/**
 * 图片加载
 */
public class ImageLoaderUtil {


    /**
     * Every loader here silently does nothing when the manager cannot be obtained.
     */
    public static void loadImage(int res, ImageView view) {
        li manager = getGlideManager(view.getContext());
        if (manager != null)
            manager.a(Integer.valueOf(res)).a(view);
    }

    public static void loadImage(String url, ImageView view) {
        li manager = getGlideManager(view.getContext());
        if (manager != null)
            manager.a(url).a(view);
    }

    public static void loadImage(String url, ImageView view, int placeholderResId) {
        li manager = getGlideManager(view.getContext());
        if (manager != null)
            manager.a(url).d(placeholderResId).a(view);
    }

    public static void loadImage(String url, ImageView view, Drawable placeHolderDrawable) {
        li manager = getGlideManager(view.getContext());
        if (manager != null)
            manager.a(url).a(placeHolderDrawable).a(view);
    }

    /**
     * Uses the given fragment instead of the view's context. Any exception is logged and the image
     * is not loaded.
     */
    public static void loadImage(String urlString, ImageView view, Fragment fragment) {

        try {
            ld.a(fragment).a(urlString).a(view);
        } catch (Exception e) {
            LogUtil.e(e);
        }

    }

    /**
     * Exceptions from ld.c are logged and turned into null, so callers skip loading instead of
     * crashing.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static li getGlideManager(Context context) {

        try {
            return ld.c(context);

        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }

    public static void loadImageFromDisk(String urlString, ImageView view) {
        li manager = getGlideManager(view.getContext());
        if (manager != null)
            manager.a(urlString).a(true).a(view);
    }

    public static void preloadImage(Context context,String url) {
        li manager = getGlideManager(context);
        if (manager != null)
            manager.a(url).q();
    }

    public static void preLoadImage(Context context, int resId, sa listener) {
        li manager = getGlideManager(context);
        if (manager != null)
            manager.a(Integer.valueOf(resId)).a(listener);
    }

    public static void preLoadImage(Context context, String url, sa listener) {
        li manager = getGlideManager(context);
        if (manager != null)
            manager.a(url).a(listener);

    }

    public static Bitmap getBitmapFromCache(Context context, String url) {
        Bitmap bitmap = null;
        try {
            // Fetched at a fixed 300 by 300 size. Returns null on any failure.
            bitmap = (Bitmap) ld.c(context).a(url).j().f().f(300, 300).get();
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return bitmap;
    }

}
