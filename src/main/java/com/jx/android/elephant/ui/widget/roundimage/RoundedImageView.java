/*
 * Draws the image into an offscreen layer, then paints a mask that clears every pixel outside a
 * rounded rectangle inset by the padding. The mask paint uses DST_OUT, which erases whatever lies
 * under it, and the path uses an inverse fill, so drawing the rounded rectangle covers only the
 * area outside it.
 */
package com.jx.android.elephant.ui.widget.roundimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its drawable inside a rectangle with rounded corners.
 */
public class RoundedImageView extends ImageView {

    /** Corner radius in dp. */
    private static final float DEFAULT_CORNER_RADIUS_DP = 5f;

    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final Path mPath = new Path();
    private float mCornerRadius;

    public RoundedImageView(Context context) {
        super(context);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mPath.setFillType(Path.FillType.INVERSE_WINDING);
        // The radius is in px: 5 dp at density 3 gives 15 px.
        mCornerRadius = DEFAULT_CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a drawable or a size, even the image itself is not drawn.
        if (getDrawable() == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // The image is drawn into a layer, then everything outside the rounded rectangle is cleared.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        mPath.reset();
        mPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        // Because the layer holds only this image, DST_OUT erases image pixels alone;
        // restoreToCount then blends the rounded result onto the real canvas.
        canvas.drawPath(mPath, mMaskPaint);
        canvas.restoreToCount(saveCount);
    }
}
