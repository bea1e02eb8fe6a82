/*
 * Video view that can lay itself out full-screen when a system setting reports the navigation bar
 * as minimized. A ContentObserver watches the global "navigationbar_is_min" setting and updates
 * mNavHide whenever it changes. onLayout reads mNavHide and, when it is true, stretches the first
 * child and that child's first child to this view's full size. The observer is registered in the
 * constructors, unregistered on detach and registered again on attach, with mObserverRegistered
 * preventing double registration.
 */
package com.jx.android.elephant.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import tv.danmaku.ijk.media.widget.LiveIjkVideoView;

/**
 * 视频播放器Wrapper
 */
public class LiveSurfaceViewWrapper extends LiveIjkVideoView {

    /**
     * Starts false and changes only in onChange, so it stays false until the setting actually
     * changes while the observer is registered.
     */
    private boolean mNavHide;//是否隐藏了NavigationBar

    /**
     * Tracks registration so detach unregisters only once and attach registers only when needed.
     */
    private boolean mObserverRegistered;

    public LiveSurfaceViewWrapper(Context context) {
        super(context);
        init();
    }

    public LiveSurfaceViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveSurfaceViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LiveSurfaceViewWrapper(Context context, AttributeSet attrs, int defStyleAttr,
                              int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * A field initializer runs before any constructor body, so the observer already exists when
     * the constructors call init. Its Handler binds callbacks to the thread that creates the view.
     */
    private ContentObserver mNavStatusObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Settings.Global exists only from API 17, hence the check for SDK_INT greater than
            // 16.
            if (Build.VERSION.SDK_INT > 16) {
                int navigationBarIsMin = Settings.Global.getInt(getContext()
                        .getContentResolver(),
                        "navigationbar_is_min", 0);
                // Only the value 1 counts as hidden; a missing setting defaults to 0, which means
                // shown.
                if (navigationBarIsMin == 1) {
                    //导航键隐藏了
                    mNavHide = true;
                } else {
                    mNavHide = false;
                }
            }
        }
    };

    private void init() {
        if (Build.VERSION.SDK_INT > 16) {
            // The observer is registered here, released on detach and registered again on attach.
            getContext().getContentResolver().registerContentObserver(Settings.Global
                    .getUriFor("navigationbar_is_min"), true, mNavStatusObserver);
            mObserverRegistered = true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mObserverRegistered) {
            init();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mObserverRegistered) {
            getContext().getContentResolver().unregisterContentObserver(mNavStatusObserver);
            mObserverRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // When the bar is hidden, the normal layout is skipped and sizes are relative to this
        // view: with left 0 and right 1080, the child spans 0 to 1080. getChildAt(0) must exist
        // here, or the layout call throws.
        if (Build.VERSION.SDK_INT > 16 && mNavHide){
            View view = getChildAt(0);
            view.layout(0, 0, right - left, bottom - top);

            //调整第一个surfaceView
            if (view instanceof ViewGroup){
                ((ViewGroup)view).getChildAt(0).layout(0, 0, right - left, bottom - top);
            }
        }else{
            super.onLayout(changed, left, top, right, bottom);
        }
    }
}
