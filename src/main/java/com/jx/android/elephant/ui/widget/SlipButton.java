/*
 * Draws an on/off switch from three bitmaps: an on background, an off background and a sliding
 * knob. Touch release flips the state through setChecked, which redraws and notifies the listener;
 * setCheckedNoCallback does the same without notifying. onDraw picks the background from mCurrentX
 * and places the knob from mCurrentStats, or from mCurrentX while mIsOnSlip is set.
 */
package com.jx.android.elephant.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jx.android.elephant.R;

public class SlipButton extends View implements View.OnTouchListener {

    /**
     * When false, touches are still consumed but change nothing.
     */
    private boolean isNeedSwitch = true;
    private Bitmap mBgOn;
    private Bitmap mBgOff;
    private Bitmap mBgSlip;

    /**
     * Knob rectangles: mOn at the left edge and mOff at the right edge of the off background.
     */
    private Rect mOn;
    private Rect mOff;

    private boolean mIsOnSlip = false;
    private float mCurrentX;
    private boolean mCurrentStats;
    /**
     * Set together with a true state so that the next onDraw resets mCurrentX to half the width;
     * onDraw then clears it.
     */
    private boolean flag;
    private Matrix mMatrix;
    private Paint mPaint;

    private OnChangedListener mChangeListener;

    public SlipButton(Context context) {
        super(context);
        init();
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        // 装载滑动到ON状态时的背景图片
        mBgOn = BitmapFactory.decodeResource(this.getResources(), R.mipmap.bg_sb_on);
        // 装载滑动到OFF状态时的背景图片
        mBgOff = BitmapFactory.decodeResource(this.getResources(), R.mipmap.bg_sb_off);
        // 装载滑动按钮图片
        mBgSlip = BitmapFactory.decodeResource(this.getResources(), R.mipmap.bg_sb_alpha);

        mOn = new Rect(0, 0, mBgSlip.getWidth(), mBgSlip.getHeight());
        mOff = new Rect(mBgOff.getWidth() - mBgSlip.getWidth(), 0, mBgOff.getWidth(), mBgSlip.getHeight());
        mMatrix = new Matrix();
        mPaint = new Paint();
        this.setOnTouchListener(this);
    }

    public void isNeedSwitch(boolean isNeedSwitch) {
        this.isNeedSwitch = isNeedSwitch;
    }

    public boolean getCurrentState() {
        return mCurrentStats;
    }

    /**
     * mCurrentX is set to half the on-background width when checked and to 0 when not, so onDraw's
     * half-width test shows the matching background. The listener is called even if the state did
     * not change.
     */
    public void setChecked(boolean isChecked) {

        if (isChecked) {
            flag = true;
            mCurrentStats = true;
            mCurrentX = mBgOn.getWidth() / 2;

        } else {
            flag = false;
            mCurrentStats = false;
            mCurrentX = 0;
        }
        invalidate();
        if (mChangeListener != null) {
            mChangeListener.onChanged(SlipButton.this, mCurrentStats);
        }
    }

    public void setCheckedNoCallback(boolean isChecked) {

        if (isChecked) {
            flag = true;
            mCurrentStats = true;
            mCurrentX = mBgOn.getWidth() / 2;

        } else {
            flag = false;
            mCurrentStats = false;
            mCurrentX = 0;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (flag) {
            mCurrentX = mBgOn.getWidth() / 2;
            flag = false;
        }
        // Integer half width: for a 100px background, mCurrentX 49 draws off and 50 draws on.
        if (mCurrentX < (mBgOn.getWidth() / 2)) {
            canvas.drawBitmap(mBgOff, mMatrix, mPaint);
        } else {
            canvas.drawBitmap(mBgOn, mMatrix, mPaint);
        }
        float slip;
        if (mIsOnSlip) {
            // While sliding, the knob is centred on mCurrentX and capped once the finger passes
            // the background's right edge.
            if (mCurrentX >= mBgOn.getWidth()) {
                slip = mBgOn.getWidth() - mBgSlip.getWidth() / 2;
            } else {
                slip = mCurrentX - mBgSlip.getWidth() / 2;
            }
        } else {
            // The checked state uses the right-hand rectangle's left edge.
            if (mCurrentStats) {
                slip = mOff.left;
            } else {
                slip = mOn.left;
            }
        }

        // Clamps the knob's left edge to the range from 0 to the background width minus the knob
        // width.
        if (slip < 0) {
            slip = 0;
        } else if (slip > mBgOn.getWidth() - mBgSlip.getWidth()) {
            slip = mBgOn.getWidth() - mBgSlip.getWidth();
        }

        canvas.drawBitmap(mBgSlip, slip, 0, mPaint);
    }

    /**
     * A move only records x; a release always toggles, wherever the finger ends. Returning true
     * keeps the whole gesture coming to this view.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isNeedSwitch) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    mCurrentX = event.getX();
                    break;
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    setChecked(!mCurrentStats);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    setCheckedNoCallback(mCurrentStats);
                    break;
            }
        }
        return true;
    }

    public void setOnChangedListener(OnChangedListener listener) {
        mChangeListener = listener;
    }

    public interface OnChangedListener {
        void onChanged(View view, boolean CheckState);
    }
}
