/*
 * Draws a recording progress bar from a MediaObject. Each part becomes a rectangle whose width is
 * its speed-adjusted duration divided by mMaxDuration, times the view width, placed end to end
 * from the left. Deleted parts use the remove paint, and a thin separator marks each boundary
 * between parts. A minimum-duration marker appears while the summed duration is below
 * mMinDuration. setData only stores the object; a redraw comes from setMaxDuration or another
 * invalidation.
 */
package com.jx.android.elephant.snap.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jx.android.elephant.R;
import com.belvilor.android.framework.utils.ScreenUtil;

import java.util.Iterator;

import unnamed.MediaObject;

public class ProgressView extends View {
	private Paint mProgressPaint;
	private Paint mPausePaint;
	private Paint mRemovePaint;
	private Paint mMinPaint;
	/**
	 * 2dp in pixels, used for both the part separators and the minimum marker.
	 */
	private int mVLineWidth;
	private MediaObject mMediaObject;
	private int mMaxDuration;
	private int mMinDuration;

	public ProgressView(Context context) {
		super(context);
		init();
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mProgressPaint = new Paint();
		mPausePaint = new Paint();
		mRemovePaint = new Paint();
		mMinPaint = new Paint();
		mVLineWidth = ScreenUtil.dip2px(getContext(), 2.0F);
		setBackgroundColor(getResources().getColor(R.color.white_translucent_20));
		mProgressPaint.setColor(getResources().getColor(R.color.red_normal));
		mProgressPaint.setStyle(Paint.Style.FILL);
		mPausePaint.setColor(getResources().getColor(R.color.white));
		mPausePaint.setStyle(Paint.Style.FILL);
		mRemovePaint.setColor(getResources().getColor(R.color.transparent_red));
		mRemovePaint.setStyle(Paint.Style.FILL);
		mMinPaint.setColor(getResources().getColor(R.color.white));
		mMinPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int duration = 0;
		int x0 = 0;
		int width = this.getMeasuredWidth();
		int maxDuration = mMaxDuration;
		if (mMediaObject != null && mMediaObject.getParts() != null) {
			Iterator<MediaObject.MediaPart> iterator = mMediaObject.getParts().iterator();
			while (iterator.hasNext()) {
				MediaObject.MediaPart segment = iterator.next();
				// Divides the segment value by segment.speed to get the duration drawn. For example,
				// 4000 with speed = 2 draws as 2000.
				int videoDuration = (int) (segment.getDuration() * 1.0F / segment.speed);
				// The right edge scales duration to width. With maxDuration 10000, width 1000 and
				// videoDuration 2000, x = x0 + 200.
				int x = x0 + (int) (videoDuration * 1.0f / maxDuration * width);
				if (segment.isDeleted()) {
					canvas.drawRect(x0, 0, x, this.getMeasuredHeight(), mRemovePaint);
				} else {
					canvas.drawRect(x0, 0, x, this.getMeasuredHeight(), mProgressPaint);
				}
				// separator between segments, not after the last one
				if (iterator.hasNext()) {
					// The separator overlays the last mVLineWidth pixels of this part rather than
					// adding width.
					canvas.drawRect(x - mVLineWidth, 0, x, this.getMeasuredHeight(), mPausePaint);
				}
				// Deleted parts are counted too, so they count toward the minimum check below.
				duration += videoDuration;
				x0 = x;
			}
		}
		if (duration < mMinDuration) {
			// With min 3000, max 10000 and width 1000, the marker spans x 300 to 302.
			int x = (int) ((float) mMinDuration / mMaxDuration * width);
			canvas.drawRect(x, 0, x + mVLineWidth, this.getMeasuredHeight(), mMinPaint);
		}
	}

	public void setData(MediaObject mediaObject) {
		mMediaObject = mediaObject;

	}

	/**
	 * The parameters shadow the fields, hence the this. prefix. Calling invalidate redraws with
	 * the new scale.
	 */
	public void setMaxDuration(int mMinDuration, int mMaxDuration) {
		this.mMinDuration = mMinDuration;
		this.mMaxDuration = mMaxDuration;
		invalidate();
	}
}
