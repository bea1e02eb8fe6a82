/*
 * Watches its own height and treats any change larger than a third of the screen height as the
 * soft keyboard opening or closing. The threshold is computed once, when the view is constructed.
 * On each qualifying size change, onSizeChanged reports the signed height difference to the size
 * listener and a shown/hidden flag to the keyboard listener; either listener may be left null.
 */
package com.jx.android.elephant.live.txy.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.utils.ScreenUtil;

public class CustomRelativeLayout extends RelativeLayout {

    /** 高度变化超过该值（屏幕高度的三分之一）时视为软键盘弹起或收起 */
    private int mSoftHeight;

    public CustomRelativeLayout(Context context) {
        super(context);
        init();
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Integer division, fixed for the life of the view. For example, a 1920-pixel screen gives
        // a 640-pixel threshold.
        mSoftHeight = ScreenUtil.getScreenHeight(getContext()) / 3;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh is 0 on the first layout pass, so the initial sizing is never reported. With a 640
        // threshold, shrinking from 1800 to 1000 gives 800 and is reported, while shrinking to
        // 1300 gives 500 and is ignored.
        if (mOnSizeChangedListener != null && oldh != 0 && Math.abs(oldh - h) > mSoftHeight) {
            mOnSizeChangedListener.onSizeChanged(oldh - h);
        }

        if (mInputMethodListener != null && oldh != 0 && Math.abs(oldh - h) > mSoftHeight) {
            // Only a shrink beyond the threshold counts as shown; growth by the same amount yields
            // false.
            mInputMethodListener.onSoftChange(oldh - h > mSoftHeight);
        }
    }

    public interface OnSizeChangedListener {

        /**
         * Old height minus new height, so the value is positive when the layout shrank.
         */
        void onSizeChanged(int gap);
    }

    public interface SoftInputMethodListener {

        void onSoftChange(boolean isShow);
    }

    private SoftInputMethodListener mInputMethodListener;

    private OnSizeChangedListener mOnSizeChangedListener;

    public void setSoftInputMethodListener(SoftInputMethodListener mInputMethodListener) {
        this.mInputMethodListener = mInputMethodListener;
    }

    public void setOnSizeChangedListener(OnSizeChangedListener mOnSizeChangedListener) {
        this.mOnSizeChangedListener = mOnSizeChangedListener;
    }
}
