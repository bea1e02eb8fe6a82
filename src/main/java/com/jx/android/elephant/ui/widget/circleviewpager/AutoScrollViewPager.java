/*
 * Turns pages by keeping one delayed message queued on its handler. startAutoScroll queues it, and
 * each delivery moves one page and queues the next one mInterval later. stopAutoScroll and a
 * touch-down remove it. mIsAutoScroll gates every delivery, so a message that arrives after a stop
 * does nothing. mIsStopByTouch records that a touch, not the owner, stopped the rolling, so only
 * that case resumes when the finger lifts.
 */
package com.jx.android.elephant.ui.widget.circleviewpager;

import android.content.Context;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jx.android.elephant.components.WeakHandler;

/**
 * ViewPager that turns to the next page by itself every interval between startAutoScroll and
 * stopAutoScroll. After the last page it goes back to the first. With setStopScrollWhenTouch(true) a
 * finger on the pager pauses the rolling until it is lifted.
 */
public class AutoScrollViewPager extends ViewPager {

    private static final int MSG_SCROLL = 0;
    /**
     * The delay between turns, in ms.
     */
    private static final long DEFAULT_INTERVAL = 3000;

    private long mInterval = DEFAULT_INTERVAL;
    private boolean mStopScrollWhenTouch;
    private boolean mIsAutoScroll;
    private boolean mIsStopByTouch;
    private final ScrollHandler mHandler = new ScrollHandler(this);

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        mStopScrollWhenTouch = stopScrollWhenTouch;
    }

    public void startAutoScroll() {
        mIsAutoScroll = true;
        sendScrollMessage();
    }

    public void stopAutoScroll() {
        mIsAutoScroll = false;
        mHandler.removeMessages(MSG_SCROLL);
    }

    /**
     * Removing first keeps at most one turn queued, so calling startAutoScroll twice does not
     * double the speed.
     */
    private void sendScrollMessage() {
        mHandler.removeMessages(MSG_SCROLL);
        mHandler.sendEmptyMessageDelayed(MSG_SCROLL, mInterval);
    }

    /**
     * With 3 pages and current page 2, next is 3, so the pager jumps to page 0 without animation;
     * every other turn slides. With zero or one page nothing moves, yet the handler still queues
     * the next turn.
     */
    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next >= count) {
            setCurrentItem(0, false);
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mStopScrollWhenTouch) {
            int action = ev.getActionMasked();
            // A touch-down while rolling is off leaves mIsStopByTouch false, so the matching lift
            // does not start rolling.
            if (action == MotionEvent.ACTION_DOWN && mIsAutoScroll) {
                mIsStopByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mIsStopByTouch) {
                mIsStopByTouch = false;
                // The restart waits a full interval from the lift, not from the last turn.
                startAutoScroll();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Queued turns are dropped; the owner starts rolling again when it shows the pager.
        mHandler.removeMessages(MSG_SCROLL);
        super.onDetachedFromWindow();
    }

    private static class ScrollHandler extends WeakHandler<AutoScrollViewPager> {

        private ScrollHandler(AutoScrollViewPager owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            AutoScrollViewPager pager = getOwner();
            // getOwner can give null; the message is then dropped and no further turn is queued.
            if (pager == null || msg.what != MSG_SCROLL || !pager.mIsAutoScroll) {
                return;
            }
            pager.scrollOnce();
            pager.sendScrollMessage();
        }
    }
}
