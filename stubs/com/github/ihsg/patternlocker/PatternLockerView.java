// Stand-in for PatternLocker's PatternLockerView: a working 3x3 pattern grid.
package com.github.ihsg.patternlocker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PatternLocker's PatternLockerView: a 3x3 grid that turns touches into the list of cell indices 0..8
 * (row by row), reports onStart / onChange / onComplete to the listener, and clears itself (onClear) a second
 * after the finger lifts. a(isError) is updateState: it marks the drawn pattern as wrong (red) or right.
 */
public class PatternLockerView extends View {

    private static final long CLEAR_DELAY_MS = 1000;

    private final List<Integer> mHitList = new ArrayList<>();
    private final Paint mNormalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternChangeListener mListener;
    private boolean mError;

    private final Runnable mClear = new Runnable() {
        @Override
        public void run() {
            clearHitState();
            if (mListener != null) {
                mListener.onClear(PatternLockerView.this);
            }
        }
    };

    public PatternLockerView(Context context) {
        super(context);
        init();
    }

    public PatternLockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PatternLockerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mNormalPaint.setColor(Color.GRAY);
        mNormalPaint.setStyle(Paint.Style.FILL);
        mHitPaint.setStyle(Paint.Style.FILL);
        mHitPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternChangedListener(OnPatternChangeListener listener) {
        mListener = listener;
    }

    public void a(boolean isError) {
        mError = isError;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(mClear);
                clearHitState();
                if (mListener != null) {
                    mListener.onStart(this);
                }
                hit(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                hit(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                hit(event.getX(), event.getY());
                if (mListener != null) {
                    mListener.onComplete(this, new ArrayList<>(mHitList));
                }
                if (!mHitList.isEmpty()) {
                    postDelayed(mClear, CLEAR_DELAY_MS);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearHitState();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellSize();
        mHitPaint.setColor(mError ? Color.RED : Color.rgb(0x21, 0x96, 0xF3));
        mHitPaint.setStrokeWidth(cell / 12f);
        for (int i = 1; i < mHitList.size(); i++) {
            int from = mHitList.get(i - 1);
            int to = mHitList.get(i);
            canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), mHitPaint);
        }
        for (int i = 0; i < 9; i++) {
            canvas.drawCircle(centerX(i), centerY(i), cell / 6f, mHitList.contains(i) ? mHitPaint : mNormalPaint);
        }
    }

    private void hit(float x, float y) {
        float radius = cellSize() / 3f;
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i);
            float dy = y - centerY(i);
            if (dx * dx + dy * dy <= radius * radius && !mHitList.contains(i)) {
                mHitList.add(i);
                invalidate();
                if (mListener != null) {
                    mListener.onChange(this, new ArrayList<>(mHitList));
                }
            }
        }
    }

    private void clearHitState() {
        mHitList.clear();
        mError = false;
        invalidate();
    }

    private float cellSize() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min(w, h) / 3f;
    }

    private float centerX(int index) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        float cell = cellSize();
        return getPaddingLeft() + (w - 3 * cell) / 2f + (index % 3 + 0.5f) * cell;
    }

    private float centerY(int index) {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cell = cellSize();
        return getPaddingTop() + (h - 3 * cell) / 2f + (index / 3 + 0.5f) * cell;
    }
}
