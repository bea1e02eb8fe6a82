/*
 * A HorizontalScrollView that reports touch, scroll and fling state as messages to a Handler
 * supplied through setHandler, and that can cap how far it scrolls to the right. Without a handler
 * it behaves like a plain HorizontalScrollView. After the finger lifts, it polls the scroll
 * position every 100 ms, sending FLING while the position still moves and IDLE once it stops.
 */
package com.jx.android.elephant.ui.extendview;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.jx.android.elephant.BullApplication;
import com.belvilor.android.framework.utils.ScreenUtil;

public class CustomHorizontalScrollView extends HorizontalScrollView{

	/**
	 * These constants are the message what codes sent to the handler, and also the values of
	 * mScrollType.
	 */
	public final static int IDLE = 0;
	public final static int TOUCH_SCROLL = 1;
	public final static int FLING = 2;
	public final static int TOURCH = 3;
	public final static int SCROLL_CHANGE = 4;
	private int mScrollType = IDLE;

	private Handler mHandler;
	private int mCurrentX;
	private int mMaxRightEdge;

	public CustomHorizontalScrollView(Context context) {
		super(context);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMaxRightEdge(int maxRightEdge) {
		this.mMaxRightEdge = maxRightEdge;
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
	  // When mMaxRightEdge is non-zero, scrollX is clamped to mMaxRightEdge minus the screen
	  // width. For example, an edge of 3600 with a 1080 screen caps scrolling at 2520.
	  super.onOverScrolled(scrollX > mMaxRightEdge - ScreenUtil.getScreenWidth(BullApplication.getInstance()) && mMaxRightEdge != 0 ? mMaxRightEdge - ScreenUtil.getScreenWidth(BullApplication.getInstance()) : scrollX, scrollY, clampedX, clampedY);
	}

	private Runnable scrollRunnable = new Runnable() {
		public void run() {
			if (mHandler != null) {
				// An unchanged position since the previous poll means motion has stopped. The
				// poller then sends IDLE and stops re-posting itself.
				if (getScrollX() == mCurrentX) {
					mScrollType = IDLE;
					mHandler.sendEmptyMessage(mScrollType);
					mHandler.removeCallbacks(this);
					return;
				} else {
					mScrollType = FLING;
					mHandler.sendEmptyMessage(FLING);
					mCurrentX = getScrollX();
					mHandler.postDelayed(this, 100);
				}
			}
		}
	};

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (mHandler != null) {

			Message msg = new Message();
			Bundle b = new Bundle();
			msg.what = SCROLL_CHANGE;
			b.putInt("x", x);
			b.putInt("y", y);
			b.putInt("oldX", oldx);
			b.putInt("oldY", oldy);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mHandler == null) {
			return super.onTouchEvent(ev);
		} else {
			switch (ev.getAction()) {
			// ACTION_DOWN has no break, so it also falls into the ACTION_MOVE branch. The handler
			// receives TOURCH followed by TOUCH_SCROLL, and any pending poll is removed.
			case MotionEvent.ACTION_DOWN: {
				mScrollType = TOURCH;
				mHandler.sendEmptyMessage(mScrollType);
			}
			case MotionEvent.ACTION_MOVE:
				mScrollType = TOUCH_SCROLL;
				mHandler.sendEmptyMessage(mScrollType);
				mHandler.removeCallbacks(scrollRunnable);
				break;
			case MotionEvent.ACTION_UP:
				// Polling starts immediately on lift. The first run compares against the mCurrentX
				// stored by the last poll.
				mHandler.post(scrollRunnable);
				break;
			}
			return super.onTouchEvent(ev);
		}
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

}
