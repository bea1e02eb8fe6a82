/*
 * Abstract base for the live-stream backends. It holds the live, user, activity and handler state
 * that subclasses use, plus the camera-facing and paused flags, and leaves the camera, lifecycle
 * and room contracts to subclasses. createControl picks a concrete subclass from a source-type key
 * and also stores it in a static field, so the most recently created control is shared class-wide.
 * The shown code enforces no order among setLive, setHandler and initControl.
 */
package com.jx.android.elephant.live.control;

import android.os.Handler;

import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.live.txy.control.TencentControl;
import com.jx.android.elephant.live.txy.control.TencentSenseControl;
import com.jx.android.elephant.live.wq.control.WqControl;
import com.jx.android.elephant.live.wq.control.WqPullVideoControl;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;

public abstract class LiveControl implements LiveCameraAction, LiveControlLifecycleCallbacks, LiveRoomAction {
    protected Handler mHandler;
    public boolean mIsPaused;

    protected Live mLive;
    protected UserInfo mUserInfo;
    protected AvLiveActivity mAvLiveActivity;
    public boolean currentCameraIsFront = true;

    /**
     * Static, so each createControl call overwrites it; the last control built stays reachable,
     * with its activity, until the next one replaces it.
     */
    protected static LiveControl mLiveControl;

    protected String mSourceType;
    public static final String CONTROL_TENCENT = "c_tencent";
    public static final String CONTROL_TENCENT_SENSE = "c_tencent_sense";
    public static final String CONTROL_WAQU = "c_waqu";
    public static final String CONTROL_PULL_WAQU = "c_p_waqu";


    public void setLive(UserInfo userInfo, Live live) {
        this.mUserInfo = userInfo;
        this.mLive = live;
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * Example: "c_p_waqu" yields WqPullVideoControl, and any key outside the four constants falls
     * back to TencentControl. A null sourceType throws NullPointerException in the string switch.
     */
    public static LiveControl createControl(AvLiveActivity liveActivity, String sourceType) {
        switch (sourceType){
            case CONTROL_WAQU:
                mLiveControl = new WqControl(liveActivity,sourceType);
                break;
            case CONTROL_TENCENT:
                mLiveControl = new TencentControl(liveActivity,sourceType);
                break;
            case CONTROL_TENCENT_SENSE:
                mLiveControl = new TencentSenseControl(liveActivity,sourceType);
                break;
            case CONTROL_PULL_WAQU:
                mLiveControl = new WqPullVideoControl(liveActivity,sourceType);
                break;
            default:
                mLiveControl = new TencentControl(liveActivity,sourceType);
                break;

        }

        return mLiveControl;
    }

    public abstract void initControl();

    /**
     * Starts true, and only subclasses or outside code writing the public field can change it.
     */
    public boolean currentCameraIsFront() {
        return currentCameraIsFront;
    }

    public void setPaused(boolean paused) {
        mIsPaused = paused;
    }

    public String getSourceType() {
        return mSourceType;
    }
}
