/*
 * Draws a circular progress indicator. Both paints are set up once in init, the setters store the
 * maximum and a clamped progress and then redraw, and onDraw fits a square ring inside the
 * padding, drawing the full grey track and then an arc that sweeps 360 × progress / max degrees
 * from the top.
 */
package com.jx.android.elephant.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress view: a grey ring with an arc that grows clockwise from the top as progress goes
 * from 0 to the maximum (100 unless setMaxProgress says otherwise).
 */
public class CircleProgressBar extends View {

    /**
     * Stroke width in dp, converted to pixels in init; at density 3 it becomes 9 px.
     */
    private static final float STROKE_WIDTH_DP = 3f;
    private static final int TRACK_COLOR = 0xFFDDDDDD;
    private static final int PROGRESS_COLOR = 0xFFFF6633;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mMaxProgress = 100;
    private int mProgress;

    public CircleProgressBar(Context context) {
        super(context);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float strokeWidth = STROKE_WIDTH_DP * getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(strokeWidth);
        mTrackPaint.setColor(TRACK_COLOR);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(strokeWidth);
        // Only the progress arc gets round caps, so its ends are rounded while the track is a
        // closed ring.
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(PROGRESS_COLOR);
    }

    public int getMaxProgress() {
        return mMaxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        // The current progress is not clamped again here; setProgress clamps against whatever
        // maximum is in effect when it is called.
        mMaxProgress = maxProgress;
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Values outside 0..max are clamped.
     */
    public void setProgress(int progress) {
        // With max 100, a value of 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(progress, mMaxProgress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval, so insetting by half its width keeps the ring inside
        // the view.
        float half = mTrackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        // The square is centred within the content area; with 200×100 content and no padding, size
        // is 100, left is 50 and top is 0.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        mOval.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawOval(mOval, mTrackPaint);
        // A max of 0 skips the arc, which avoids dividing by zero. Example: progress 25 of 100
        // sweeps 90 degrees from -90 (the top) clockwise to the right side.
        if (mMaxProgress > 0 && mProgress > 0) {
            canvas.drawArc(mOval, -90, 360f * mProgress / mMaxProgress, false, mProgressPaint);
        }
    }
}
