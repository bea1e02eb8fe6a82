/*
 * Detects when the app has stayed in the background by timing the gap between an activity pause
 * and the next resume. Each pause schedules a HOME message 5000 ms ahead, and a resume that comes
 * first cancels it. If HOME does fire, isPlay becomes true and message 10000 is removed from the
 * main activity's handler. The next resume then sends BACK, which clears isPlay and sends 10000
 * again. The last paused and resumed activities are kept so destroy can finish them and drop
 * pending messages.
 */
package com.jx.android.elephant.task;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Message;

import com.jx.android.elephant.components.WeakHandler;
import com.jx.android.elephant.ui.MainActivity;

/**
 * activity 生命周期监听器
 */
public class ActivityLifeListener implements Application.ActivityLifecycleCallbacks {

    private static final int ACTIVITY_HOME_TYPE = 1000;
    private static final int ACTIVITY_BACK_TYPE = 1001;

    private MHandler mHandler;
    private Activity mPauseActivity;
    private Activity mResumeActivity;

    /**
     * True only from a fired HOME message until the BACK message sent by the next resume; it is
     * read and written only through the handler and the lifecycle callbacks.
     */
    private boolean isPlay;

    public ActivityLifeListener() {
        mHandler = new MHandler(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (mHandler != null) {
            mResumeActivity = activity;
            // Cancelling first means a pause followed by a resume within 5000 ms never marks the
            // app as backgrounded: pause at 0 and resume at 3000 leaves isPlay false.
            mHandler.removeMessages(ACTIVITY_HOME_TYPE);
            if (isPlay) {
                mHandler.sendEmptyMessage(ACTIVITY_BACK_TYPE);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (mHandler != null) {
            mPauseActivity = activity;
            // Removing before re-sending keeps at most one pending HOME, so a run of quick pauses
            // restarts the 5000 ms window from the latest pause.
            mHandler.removeMessages(ACTIVITY_HOME_TYPE);
            mHandler.sendEmptyMessageDelayed(ACTIVITY_HOME_TYPE, 5000);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Finishes the held activities and then clears every pending HOME or BACK message, so no
     * handler work runs after teardown.
     */
    public void destroy() {
        if (mPauseActivity != null) {
            mPauseActivity.finish();
        }
        if (mResumeActivity != null) {
            mResumeActivity.finish();
        }
        mPauseActivity = null;
        mResumeActivity = null;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Static and weakly bound to its owner, so a delayed message does not hold the listener; once
     * the owner is gone, messages are ignored.
     */
    private static class MHandler extends WeakHandler<ActivityLifeListener> {

        private MHandler(ActivityLifeListener owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            final ActivityLifeListener listener = getOwner();
            if (listener == null) {
                return;
            }
            // 应用在home界面
            if (msg.what == ACTIVITY_HOME_TYPE) {
                listener.isPlay = true;
                if (MainActivity.getMainHandler() != null) {
                    MainActivity.getMainHandler().removeMessages(10000);
                }
            } else if (msg.what == ACTIVITY_BACK_TYPE) {
                listener.isPlay = false;
                // 10000 is sent again only if some activity has actually resumed since
                // construction.
                if (listener.mResumeActivity != null && MainActivity.getMainHandler() != null) {
                    MainActivity.getMainHandler().sendEmptyMessage(10000);
                }
            }
        }
    }
}
