/*
 * Draws a video range picker: two handle bitmaps mark the ends of a window, and translucent covers
 * shade the strip outside it. Handle positions are converted into a start time, an end time and a
 * duration, scaled against the total duration. setVideoDuration must run before drawing or touch,
 * because it sets the maximum window width and places both handles at the left inset. Each move
 * event is routed by finger position to the left, middle or right handler. That handler clamps
 * against a minimum of 3000 duration units, the maximum width and the padded edges, keeps each
 * cover edge tied to its handle, then tells the listener.
 */
package com.jx.android.elephant.snap.weiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jx.android.elephant.R;
import com.belvilor.android.framework.utils.ScreenUtil;

/**
 * 左右滑动选择器
 */
public class SnapSliderView extends View {
    /**
     * Which part of the selection a move event goes to; getTouchType chooses it again on every
     * event.
     */
    private static final int TOUCH_LEFT_SLIDER = 1;
    private static final int TOUCH_MIDDLE_SLIDER = 2;
    private static final int TOUCH_RIGHT_SLIDER = 3;
    /**
     * Direction values passed to onMiddleSliderMove, so they are part of the public listener
     * contract.
     */
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = 2;
    /**
     * Cover colour used when the layout supplies none.
     */
    private static final int DEFAULT_COVER_PAINT_COLOR = Color.parseColor("#90000000");
    private Bitmap mLeftBitmap;
    private Bitmap mRightBitmap;
    /**
     * Maximum window width in pixels: the snap duration scaled to the strip width. It is also the
     * starting width.
     */
    private float mSliderWidth;
    private Paint mSliderPaint;
    /**
     * X of the previous touch event, so each move applies only the step since the last one.
     */
    private float mLastX;
    /**
     * Left edge of the left handle bitmap. Its right edge (this plus the bitmap width) is kept
     * equal to mLeftCoverRectF.right.
     */
    private float mLeftSliderX;
    /**
     * Left edge of the right handle bitmap, kept equal to mRightCoverRectF.left.
     */
    private float mRightSliderX;
    private Paint mCoverPaint;
    private RectF mLeftCoverRectF;
    private RectF mRightCoverRectF;
    /**
     * Horizontal inset in pixels on each side of the strip; time 0 maps to this x.
     */
    private int mSliderPadding;
    private long mTotalDuration;
    private OnSnapSliderMoveListener mMoveListener;

    /**
     * This is the single constructor, so the view is only created through layout inflation with
     * attributes.
     */
    public SnapSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.SnapSliderView, 0, 0);
        // Attributes are read by position in the styleable array: 0 cover colour, 1 left bitmap, 2
        // right bitmap, 3 padding. These indices must follow the declared attribute order.
        int coverColor = a.getColor(0, DEFAULT_COVER_PAINT_COLOR);
        mSliderPadding = a.getDimensionPixelSize(
                3, getResources().getDimensionPixelSize(R.dimen.global_padding_15));
        int leftBitmapId = a.getResourceId(1, R.mipmap.ic_snap_left_drag);
        int rightBitmapId = a.getResourceId(2, R.mipmap.ic_snap_right_drag);
        a.recycle();
        setWillNotDraw(false);

        // Both bitmaps are decoded once here and freed only by release().
        mLeftBitmap = BitmapFactory.decodeResource(getResources(), leftBitmapId);
        mRightBitmap = BitmapFactory.decodeResource(getResources(), rightBitmapId);

        mSliderPaint = new Paint();
        mSliderPaint.setAntiAlias(true);

        mCoverPaint = new Paint();
        mCoverPaint.setAntiAlias(true);
        mCoverPaint.setColor(coverColor);
        // Covers start empty with top and bottom at 0; onMeasure supplies the height, and
        // initCoverRectF supplies the horizontal edges.
        mLeftCoverRectF = new RectF(0, 0, 0, 0);
        mRightCoverRectF = new RectF(0, 0, 0, 0);
    }

    /**
     * Clamps the snap length to the video length and turns it into the maximum window width, then
     * resets both handles to the inset. Example: screen 1080 with padding 45 gives a 990 px strip,
     * and snap 10000 of video 30000 gives mSliderWidth 330.
     */
    public void setVideoDuration(long snapDuration, long videoDuration) {
        mTotalDuration = videoDuration;
        snapDuration = snapDuration > videoDuration ? videoDuration : snapDuration;
        mSliderWidth = (float) snapDuration * getViewWith() / videoDuration;
        initCoverRectF();
        invalidate();
    }

    /**
     * Puts the window at the start: the left handle's right edge sits on the inset so the left
     * cover is empty, and the right handle sits mSliderWidth further right.
     */
    private void initCoverRectF() {
        mLeftCoverRectF.left = mSliderPadding;
        mLeftCoverRectF.right = mSliderPadding;
        mLeftSliderX = mSliderPadding - mLeftBitmap.getWidth();
        mRightSliderX = mLeftSliderX + mSliderWidth;
        mRightCoverRectF.left = mRightSliderX;
    }

    /**
     * Strip width in pixels, taken from the screen width rather than the view width, minus the
     * inset on both sides.
     */
    private int getViewWith() {
        return ScreenUtil.getScreenWidth(getContext()) - mSliderPadding * 2;
    }

    /**
     * Any left-handle x left of the inset yields 0, including the starting x, which is one bitmap
     * width left of it. Example: inset 45, strip 990, total 30000 and x 144 give 99 * 30000 / 990
     * = 3000.
     */
    public long getStartTime() {
        return mLeftSliderX < mSliderPadding ? 0 : (long) ((mLeftSliderX - mSliderPadding) * mTotalDuration / getViewWith());
    }

    public long getEndTime() {
        return getStartTime() + getDuration();
    }

    public long getDuration() {
        // A distance that exceeds mSliderWidth by less than 0.0001 px is reported as exactly the
        // maximum window. With strip 990 and total 30000, a 330 px window gives 10000.
        float sliderDistance = (mRightSliderX - mLeftSliderX - mSliderWidth);
        if (sliderDistance > 0 && sliderDistance < 0.0001) {
            return (long) (mSliderWidth * mTotalDuration / getViewWith());
        }
        return (long) ((mRightSliderX - mLeftSliderX) * mTotalDuration / getViewWith());
    }

    /**
     * onDraw draws both of these bitmaps, so this belongs at the end of the view's use.
     */
    public void release() {
        if (mLeftBitmap != null && !mLeftBitmap.isRecycled()) {
            mLeftBitmap.recycle();
        }
        if (mRightBitmap != null && !mRightBitmap.isRecycled()) {
            mRightBitmap.recycle();
        }
    }


    /**
     * Uses an exact height as the height of both covers.
     */
    @Override
    protected void onMeasure(int measureSpec, int heightMeasureSpec) {
        super.onMeasure(measureSpec, heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Without an exact height, the covers keep bottom 0 and are drawn with no height.
        if (heightMode == MeasureSpec.EXACTLY) {
            mLeftCoverRectF.bottom = heightSize;
            mRightCoverRectF.bottom = heightSize;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Covers are drawn before the handles, so the bitmaps stay on top of the shading.
        canvas.drawRect(mLeftCoverRectF, mCoverPaint);
        drawRightCover(canvas);
        canvas.drawBitmap(mLeftBitmap, mLeftSliderX, 0, mSliderPaint);
        canvas.drawBitmap(mRightBitmap, mRightSliderX, 0, mSliderPaint);
    }

    private void drawRightCover(Canvas canvas) {
        // The right cover is stretched to the right inset of the current view width on every draw.
        mRightCoverRectF.right = getWidth() - mSliderPadding;
        canvas.drawRect(mRightCoverRectF, mCoverPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                actionMove(event);
                break;

            default:
                break;
        }
        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Classifies by the current finger x, not by where the gesture began. Anything right of the
     * right handle's left edge counts as the right handle, anything left of the left handle's
     * right edge counts as the left handle, and the span between is the window.
     */
    private int getTouchType(MotionEvent event) {
        if (event.getX() > mRightSliderX) {
            return TOUCH_RIGHT_SLIDER;
        } else if (event.getX() < mLeftSliderX + mLeftBitmap.getWidth()) {
            return TOUCH_LEFT_SLIDER;
        } else {
            return TOUCH_MIDDLE_SLIDER;
        }
    }

    private void actionMove(MotionEvent event) {
        float distance = event.getX() - mLastX;
        switch (getTouchType(event)) {
            case TOUCH_LEFT_SLIDER:
                doLeftSliderMove(distance);
                break;
            case TOUCH_MIDDLE_SLIDER:
                doMiddleSliderMove(distance);
                break;
            case TOUCH_RIGHT_SLIDER:
                doRightSliderMove(distance);
                break;
        }
        // Updated only after the move, so the next step is measured from this event.
        mLastX = event.getX();
        invalidate();
    }


    private float getMinSliderWidth() {
        // 3000 duration units expressed in pixels; with strip 990 and total 30000 this is 99 px.
        return 3000f * getViewWith() / mTotalDuration;
    }

    /**
     * Tries four cases in order: stop at the minimum width from the right handle, stop at the left
     * inset, drag the whole window when the width would pass mSliderWidth, otherwise move freely.
     * isOutLeftEdge moves the handles itself when it returns true.
     */
    private void doLeftSliderMove(float distance) {
        float nextSliderX = mLeftSliderX + distance;
        // Too close to the right handle: clamp at the minimum width. The listener is not called on
        // this path.
        if (nextSliderX + getMinSliderWidth() > mRightSliderX) {
            mLeftSliderX = mRightSliderX - getMinSliderWidth();
            mLeftCoverRectF.right = mLeftSliderX + mLeftBitmap.getWidth();
        } else if (isOutLeftEdge(nextSliderX)) {
            if (mMoveListener != null) {
                mMoveListener.onLeftSliderMove(mLeftCoverRectF.right);
            }
        } else if ((mRightCoverRectF.left - nextSliderX) > mSliderWidth) {
            mLeftCoverRectF.right = mRightCoverRectF.left - mSliderWidth + mLeftBitmap.getWidth();
            mLeftSliderX = mLeftCoverRectF.right - mLeftBitmap.getWidth();
            doMiddleSliderMove(distance);
        } else {
            mLeftSliderX = nextSliderX;
            mLeftCoverRectF.right = mLeftSliderX + mLeftBitmap.getWidth();
            if (mMoveListener != null) {
                mMoveListener.onLeftSliderMove(mLeftCoverRectF.right);
            }
        }
    }

    /**
     * 拖动中间选框
     *
     * @param distance
     */
    private void doMiddleSliderMove(float distance) {
        // Moves both handles by the same step, so the width is kept. If the target passes an edge,
        // isOutRightEdge or isOutLeftEdge pins the window there instead; either way the listener
        // gets the direction and the leading cover edge. A zero step does nothing.
        float leftToX = mLeftSliderX + distance;
        float rightToX = mRightSliderX + distance;
        if (distance > 0) {
            if (!isOutRightEdge(rightToX)) {
                mLeftSliderX = leftToX;
                mRightSliderX = rightToX;
                mLeftCoverRectF.right = mLeftSliderX + mLeftBitmap.getWidth();
                mRightCoverRectF.left = mRightSliderX;
            }
            if (mMoveListener != null) {
                mMoveListener.onMiddleSliderMove(DIRECTION_RIGHT, mRightCoverRectF.left);
            }
        } else if (distance < 0) {
            if (!isOutLeftEdge(leftToX)) {
                mLeftSliderX = leftToX;
                mRightSliderX = rightToX;
                mLeftCoverRectF.right = mLeftSliderX + mLeftBitmap.getWidth();
                mRightCoverRectF.left = mRightSliderX;
            }
            if (mMoveListener != null) {
                mMoveListener.onMiddleSliderMove(DIRECTION_LEFT, mLeftCoverRectF.right);
            }
        }
    }

    /**
     * Mirror of doLeftSliderMove for the right handle: minimum width first, then the right edge,
     * then the maximum width with the whole window dragged, then free movement.
     */
    private void doRightSliderMove(float distance) {
        float nextSliderX = mRightSliderX + distance;
        if (nextSliderX - getMinSliderWidth() < mLeftSliderX) {
            mRightSliderX = mLeftSliderX + getMinSliderWidth();
            mRightCoverRectF.left = mRightSliderX;
        } else if (isOutRightEdge(nextSliderX)) {
            if (mMoveListener != null) {
                mMoveListener.onRightSliderMove(mRightCoverRectF.left);
            }
        } else if ((nextSliderX - mLeftCoverRectF.right + mLeftBitmap.getWidth()) > mSliderWidth) {
            mRightSliderX = mLeftSliderX + mSliderWidth;
            mRightCoverRectF.left = mRightSliderX;
            doMiddleSliderMove(distance);
        } else {
            mRightSliderX = nextSliderX;
            mRightCoverRectF.left = mRightSliderX;
            if (mMoveListener != null) {
                mMoveListener.onRightSliderMove(mRightCoverRectF.left);
            }

        }
    }

    /**
     * When the left handle would cross the inset, this pins its right edge on the inset and shifts
     * the right handle by the same delta. Example: inset 45, bitmap 30, handles at 20 and 350,
     * next x 5: left becomes 15 and right becomes 345.
     */
    private boolean isOutLeftEdge(float nextSliderX) {
        boolean isOut = false;
        float oX = mLeftSliderX;
        if (nextSliderX < mSliderPadding - mLeftBitmap.getWidth()) {
            mLeftSliderX = mSliderPadding - mLeftBitmap.getWidth();
            mLeftCoverRectF.right = mSliderPadding;
            mRightSliderX = mLeftSliderX - oX + mRightSliderX;
            mRightCoverRectF.left = mRightSliderX;
            isOut = true;
        }
        return isOut;
    }

    /**
     * Caps the right handle's x at the view width minus the inset, and moves the left handle and
     * its cover by the same delta.
     */
    private boolean isOutRightEdge(float nextSliderX) {
        boolean isOut = false;
        float oX = mRightSliderX;
        if (nextSliderX > getWidth() - mSliderPadding) {
            mRightSliderX = getWidth() - mSliderPadding;
            mRightCoverRectF.left = mRightSliderX;
            mLeftSliderX = mRightSliderX - oX + mLeftSliderX;
            mLeftCoverRectF.right = mLeftSliderX + mLeftBitmap.getWidth();
            isOut = true;
        }
        return isOut;
    }

    public void setOnSnapSliderMoveListener(OnSnapSliderMoveListener listener) {
        mMoveListener = listener;
    }

    /**
     * Callbacks report cover edges in view pixels: the left cover's right edge, the right cover's
     * left edge, or for middle moves the leading edge in the given direction.
     */
    public interface OnSnapSliderMoveListener {
        void onLeftSliderMove(float toX);

        void onMiddleSliderMove(int direction, float nextX);

        void onRightSliderMove(float toX);
    }

}
