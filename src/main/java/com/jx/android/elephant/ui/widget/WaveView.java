package com.jx.android.elephant.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Round bubble filled with water up to a level of 0 to 100 percent, with a title in its centre.
 * The water surface is a sine wave that rolls sideways between resumeAnimation and pauseAnimation.
 */
public class WaveView extends View {

    private static final int BUBBLE_COLOR = 0x33FFFFFF;
    private static final int WAVE_COLOR = 0xCCFF7A2E;
    private static final int TITLE_COLOR = 0xFFFFFFFF;
    /** One sideways roll of the wave, in ms. */
    private static final long WAVE_DURATION = 1500;

    private final Paint mBubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mWavePath = new Path();
    private final Path mClipPath = new Path();
    private int mProgressValue;
    private String mCenterTitle;
    /** Phase of the wave, 0..2π. */
    private float mWaveShift;
    private ValueAnimator mWaveAnimator;

    public WaveView(Context context) {
        super(context);
        init();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mBubblePaint.setColor(BUBBLE_COLOR);
        mWavePaint.setColor(WAVE_COLOR);
        mTitlePaint.setColor(TITLE_COLOR);
        mTitlePaint.setTextAlign(Paint.Align.CENTER);
        mTitlePaint.setFakeBoldText(true);
    }

    /**
     * Sets the water level in percent; values outside 0..100 are clamped.
     */
    public void setProgressValue(int progressValue) {
        mProgressValue = Math.max(0, Math.min(progressValue, 100));
        invalidate();
    }

    public void setCenterTitle(String centerTitle) {
        mCenterTitle = centerTitle;
        invalidate();
    }

    /**
     * Starts the wave rolling, or continues it where pauseAnimation left it.
     */
    public void resumeAnimation() {
        if (mWaveAnimator == null) {
            mWaveAnimator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
            mWaveAnimator.setDuration(WAVE_DURATION);
            mWaveAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mWaveAnimator.setInterpolator(new LinearInterpolator());
            mWaveAnimator.addUpdateListener(animation -> {
                mWaveShift = (Float) animation.getAnimatedValue();
                invalidate();
            });
        }
        if (mWaveAnimator.isPaused()) {
            mWaveAnimator.resume();
        } else if (!mWaveAnimator.isStarted()) {
            mWaveAnimator.start();
        }
    }

    public void pauseAnimation() {
        if (mWaveAnimator != null && mWaveAnimator.isStarted()) {
            mWaveAnimator.pause();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A detached view stops its endless animator so it cannot keep the view alive.
        if (mWaveAnimator != null) {
            mWaveAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        float radius = Math.min(width, height) / 2f;
        float cx = width / 2f;
        float cy = height / 2f;
        canvas.drawCircle(cx, cy, radius, mBubblePaint);

        if (mProgressValue > 0) {
            float bottom = cy + radius;
            float level = bottom - 2 * radius * mProgressValue / 100f;
            // A full bubble has a flat surface; otherwise the wave height is a tenth of the radius.
            float amplitude = mProgressValue >= 100 ? 0 : radius / 10;
            mWavePath.reset();
            mWavePath.moveTo(cx - radius, bottom);
            for (float x = cx - radius; x <= cx + radius; x += 2) {
                double angle = 2 * Math.PI * (x - cx + radius) / (2 * radius) + mWaveShift;
                mWavePath.lineTo(x, level + amplitude * (float) Math.sin(angle));
            }
            mWavePath.lineTo(cx + radius, bottom);
            mWavePath.close();

            mClipPath.reset();
            mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
            int saveCount = canvas.save();
            canvas.clipPath(mClipPath);
            canvas.drawPath(mWavePath, mWavePaint);
            canvas.restoreToCount(saveCount);
        }

        if (mCenterTitle != null) {
            mTitlePaint.setTextSize(radius * 0.8f);
            Paint.FontMetrics fm = mTitlePaint.getFontMetrics();
            canvas.drawText(mCenterTitle, cx, cy - (fm.ascent + fm.descent) / 2, mTitlePaint);
        }
    }
}
