/*
 * Base for gift-style views that place themselves on the hosting AvLiveActivity for a limited
 * time. showGift adds this view through the activity, sets the inherited isShowing flag and
 * schedules stop after the gift's lastDuration. stop clears the flag, cancels that pending stop
 * and removes the view from the activity. Both calls do nothing while the activity is null or
 * finishing. The context must be an AvLiveActivity, or the constructor's cast throws.
 */
package com.jx.android.elephant.live.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.jx.android.elephant.im.model.ImExtUserInfo;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.live.txy.view.AbstractGiftView;

public abstract class AbsLiveFragmentChildView extends AbstractGiftView {
    /**
     * Kept as one instance so that removeCallbacks in stop can find and cancel the same runnable
     * that showGift posted.
     */
    private Runnable mStopRunnable = this::stop;

    protected AvLiveActivity mAvLiveActivity;

    public AbsLiveFragmentChildView(Context context) {
        super(context);
        mAvLiveActivity = (AvLiveActivity) getContext();
    }

    public AbsLiveFragmentChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAvLiveActivity = (AvLiveActivity) getContext();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AbsLiveFragmentChildView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mAvLiveActivity = (AvLiveActivity) getContext();
    }

    @Override
    public void showGift(ImExtUserInfo userInfo) {
        if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
            isShowing = true;

            mAvLiveActivity.addFragmentChildView(this);

            // postDelayed takes milliseconds, so lastDuration is read as milliseconds. With 3000
            // the view removes itself three seconds after it is added.
            postDelayed(mStopRunnable, userInfo.lastDuration);
        }
    }

    @Override
    public boolean isShowing() {
        return isShowing;
    }

    @Override
    public void stop() {
        if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
            isShowing = false;

            // This drops any stop still queued, so no second removal runs after this view has been
            // taken off.
            removeCallbacks(mStopRunnable);

            mAvLiveActivity.removeFragmentChildView(this);
        }
    }
}
