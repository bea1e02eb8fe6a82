/*
 * ViewPager with two switches: forbidScroll turns paging off entirely, and forbidRightScroll
 * blocks only mostly horizontal swipes whose finger moves toward negative X. The blocking happens
 * in dispatchTouchEvent, which records the down point and compares each later event against it, so
 * the suppressed moves never reach the pager or its children.
 */
package com.jx.android.elephant.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class CustomViewPager extends ViewPager {

    private boolean forbidScroll = false;
    private float mDownX;
    private float mDownY;
    private boolean forbidRightScroll = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForbidScroll(boolean forbidScroll) {
        this.forbidScroll = forbidScroll;
    }

    public void setForbidRightScroll(boolean forbidRightScroll) {
        this.forbidRightScroll = forbidRightScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With forbidScroll set, the pager neither handles nor intercepts touches, so events still
        // reach its children.
        return !forbidScroll && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !forbidScroll && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (forbidScroll) {
            return super.dispatchTouchEvent(ev);
        }

        // The offset is measured from the last ACTION_DOWN; a gesture that is mostly horizontal
        // and moves toward negative X has its move events consumed here; they never reach the pager.
        if (forbidRightScroll) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                // CANCEL shares the offset calculation but, being neither MOVE nor UP, is always
                // dispatched normally.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    float offsetX = ev.getX() - mDownX;
                    float offsetY = ev.getY() - mDownY;

                    // Example: a down at (300, 100) and a move to (250, 110) give offsetX -50 and
                    // offsetY 10, so the move is swallowed. A move to (350, 110) has offsetX 50
                    // and passes through.
                    if (Math.abs(offsetY) < Math.abs(offsetX) && offsetX < 0) {
                        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                            return true;
                        }
                        // A blocked swipe past the touch slop ends as a cancel, so no child takes
                        // its release for a click.
                        if (ev.getAction() == MotionEvent.ACTION_UP
                                && -offsetX > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            boolean handled = super.dispatchTouchEvent(ev);
                            // The original action is restored after dispatch because the same
                            // MotionEvent object goes back to the caller.
                            ev.setAction(MotionEvent.ACTION_UP);
                            return handled;
                        }
                    }

                    break;
            }

        }

        return super.dispatchTouchEvent(ev);
    }
}
