/*
 * Shows a full-width banner that scrolls a gift or notice message across the live screen, with an
 * optional button that jumps to another live room. showGift fills the text from the incoming
 * ImExtUserInfo, waits for layout to measure the text, then slides it from the right edge to past
 * the left edge over lastDuration. Halfway through, a flash image sweeps out to the right. The
 * jump button appears only for gifts or notices tied to a different room, and never for a host.
 * Confirming the jump fetches that room's info through LiveInfoTask and opens it only if its
 * status is 100.
 */
package com.jx.android.elephant.live.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.android.elephant.R;
import com.jx.android.elephant.content.LiveUserInfoContent;
import com.jx.android.elephant.dialog.CommonDialog;
import com.jx.android.elephant.im.model.ImExtUserInfo;
import com.jx.android.elephant.live.txy.LiveUtil;
import com.jx.android.elephant.live.txy.invite_live.task.LiveInfoTask;
import com.jx.android.elephant.ui.animation.SimpleAnimationListener;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class LiveGlobalTipView extends AbsLiveFragmentChildView implements View.OnClickListener {

    /**
     * The scrolling text; its own measured width sets how far it travels off the left edge.
     */
    private TextView mGlobalTipTv;
    //闪光灯
    private ImageView mLightImg;
    /**
     * Its visibility doubles as the flag for whether tv_go_live clicks are acted on.
     */
    private ImageView mTurnIntoOtherLive;

    /**
     * 点击事件明细对象
     */
    private ImExtUserInfo mImExtUserInfo;
    /**
     * Built on the first accepted tv_go_live click and reused after that.
     */
    private CommonDialog mCommonDialog;

    public LiveGlobalTipView(Context context) {
        super(context);
        inflate(mAvLiveActivity, R.layout.include_live_global_tip_view, this);
        mGlobalTipTv = (TextView) findViewById(R.id.tv_global_tip);
        mLightImg = (ImageView) findViewById(R.id.img_light);
        mTurnIntoOtherLive = (ImageView) findViewById(R.id.img_into_other_live);
        // The banner spans the parent width at a fixed 55 dp height, pushed 90 dp down from the
        // top.
        FrameLayout.LayoutParams imgLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        imgLayoutParams.height = ScreenUtil.dip2px(mAvLiveActivity,55);
        imgLayoutParams.topMargin = ScreenUtil.dip2px(mAvLiveActivity,90);
        setLayoutParams(imgLayoutParams);
        // Only tv_go_live listens for clicks; onClick still checks mTurnIntoOtherLive before doing
        // anything.
        findViewById(R.id.tv_go_live).setOnClickListener(this);
    }

    public LiveGlobalTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(mAvLiveActivity, R.layout.include_live_global_tip_view, this);
        mGlobalTipTv = (TextView) findViewById(R.id.tv_global_tip);
        mLightImg = (ImageView) findViewById(R.id.img_light);
        mTurnIntoOtherLive = (ImageView) findViewById(R.id.img_into_other_live);
        FrameLayout.LayoutParams imgLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        imgLayoutParams.height = ScreenUtil.dip2px(mAvLiveActivity,55);
        imgLayoutParams.topMargin = ScreenUtil.dip2px(mAvLiveActivity,90);
        setLayoutParams(imgLayoutParams);
        findViewById(R.id.tv_go_live).setOnClickListener(this);
    }

    public LiveGlobalTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(mAvLiveActivity, R.layout.include_live_global_tip_view, this);
        mGlobalTipTv = (TextView) findViewById(R.id.tv_global_tip);
        mLightImg = (ImageView) findViewById(R.id.img_light);
        mTurnIntoOtherLive = (ImageView) findViewById(R.id.img_into_other_live);
        FrameLayout.LayoutParams imgLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        imgLayoutParams.height = ScreenUtil.dip2px(mAvLiveActivity,55);
        imgLayoutParams.topMargin = ScreenUtil.dip2px(mAvLiveActivity,90);
        setLayoutParams(imgLayoutParams);
        findViewById(R.id.tv_go_live).setOnClickListener(this);
    }

    @Override
    public void showGift(final ImExtUserInfo imUserInfo) {
        if (imUserInfo == null) {
            return;
        }
        // Kept so the confirm dialog, which can fire much later, reads the lsid of the most recent
        // tip.
        mImExtUserInfo = imUserInfo;

        // Notices show their data as plain text, while every other type fills the live_global_tip
        // template with sender, host and data.
        if ("float_notice".equals(imUserInfo.type)) {
            //飘屏通告
            mGlobalTipTv.setText(imUserInfo.data);
        } else {
            String sendUser = getNickName(imUserInfo, false);
            String anchorNickName = getNickName(imUserInfo, true);
            mGlobalTipTv.setText(String.format(getResources().getString(R.string.live_global_tip),
                    sendUser, anchorNickName, imUserInfo.data));
        }

        // The text width is known only after layout, so the scroll starts from a one-time pre-draw
        // hook.
        mGlobalTipTv.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // Removing the listener first keeps later redraws from restarting the
                        // scroll.
                        mGlobalTipTv.getViewTreeObserver().removeOnPreDrawListener(this);
                        //tv为要展示动画的控件
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Hidden before horizontalRun so the text does not show at its
                                // layout spot before the animator moves it to the right edge.
                                mGlobalTipTv.setVisibility(View.GONE);
                                // The distance is the text's own width, so the last character
                                // fully leaves the screen before the animation ends.
                                horizontalRun(
                                        mGlobalTipTv,
                                        imUserInfo.lastDuration,
                                        mGlobalTipTv.getWidth());
                            }
                        });
                        return true;
                    }
                });

        //是否需要有行动点
        Live mCurLive = mAvLiveActivity.getLive();
        // The button is shown only if the tip has an lsid, that lsid differs from the current
        // live, and the type is other_room_gift or float_notice; every other case hides it.
        if (StringUtil.isNotNull(imUserInfo.lsid)) {
            if (mCurLive != null && StringUtil.isNotNull(mCurLive.lsid)
                    && mCurLive.lsid.equals(imUserInfo.lsid)) {
                mTurnIntoOtherLive.setVisibility(View.GONE);
            } else if (imUserInfo.type.equals("other_room_gift") || "float_notice".equals(imUserInfo.type)) {
                mTurnIntoOtherLive.setVisibility(View.VISIBLE);
            } else {
                mTurnIntoOtherLive.setVisibility(View.GONE);
            }
        } else {
            mTurnIntoOtherLive.setVisibility(View.GONE);
        }

        //主播自身不触发，也不显示
        UserInfo userInfo = Session.getInstance().getCurUserInfo();
        // This check runs last, so it hides the button for a host even if the branches above
        // showed it.
        if (userInfo != null && userInfo.isLiveCreater) {
            mTurnIntoOtherLive.setVisibility(View.GONE);
        }

        //延迟显示
        postDelayed(() -> startFlashLightAnimate(), imUserInfo.lastDuration / 2);

        // The flash posted above starts at half of lastDuration, for example 4000 ms into an 8000
        // ms scroll, before the info is passed on to the parent's showGift.
        super.showGift(imUserInfo);
    }

    /**
     * Returns the host name when isAnchor is true, otherwise the sender's name. An empty name, or
     * a missing fromUser, falls back to the generic host or user label.
     */
    private String getNickName(ImExtUserInfo userInfo, boolean isAnchor) {
        String nickName;
        if (isAnchor) {
            nickName = userInfo.anchorNickName;
        } else {
            nickName = ((userInfo.fromUser == null) ? "" : userInfo.fromUser.nickName);
        }

        String name = StringUtil.isNull(nickName)
                ? mAvLiveActivity.getString(isAnchor ? R.string.live_anchor : R.string.live_user) : nickName;

        return name;
    }

    /**
     * 开始闪电动画效果
     */
    private void startFlashLightAnimate() {
        // Clearing first cancels any sweep still running from an earlier tip, so the new one
        // starts from the beginning.
        mLightImg.clearAnimation();
        //向右划出
        Animation animation = AnimationUtils.loadAnimation(mAvLiveActivity, R.anim.slide_out_right);
        // Overrides whatever duration the slide_out_right resource declares, so the sweep always
        // lasts one second.
        animation.setDuration(1000);
        // Hiding the image once the sweep ends keeps it off screen between tips.
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mLightImg.setVisibility(View.GONE);
            }
        });
        mLightImg.startAnimation(animation);
        // Made visible right after starting the animation, and hidden again by the end listener
        // above.
        mLightImg.setVisibility(View.VISIBLE);
    }

    /**
     * Moves the view linearly from the screen's right edge to minus transAmt. For example, on a
     * 1080 px screen with 600 px of text and 8000 ms, translationX runs from 1080 to -600.
     */
    public void horizontalRun(View view, long duration, float transAmt) {
        view.setVisibility(View.VISIBLE);
        // Both endpoints are translationX offsets from the view's laid-out position, not absolute
        // screen positions.
        ValueAnimator va = ValueAnimator.ofFloat(ScreenUtil.getScreenWidth(mAvLiveActivity), -transAmt);
        va.setTarget(view);
        va.setInterpolator(new LinearInterpolator());
        va.setDuration(duration).start();
        // Each frame writes the animated value straight into translationX; without this listener
        // the animator would run with no visible effect.
        va.addUpdateListener((animation) -> {
            float x = (float) animation.getAnimatedValue();
            view.setTranslationX(x);
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_go_live) {
            // Clicks are ignored while the activity is finishing, while the jump button is hidden,
            // or while the dialog is already showing.
            if (mAvLiveActivity != null && mAvLiveActivity.isFinishing()) {
                return;
            }
            if (mTurnIntoOtherLive.getVisibility() == GONE) {
                return;
            }
            if (mCommonDialog != null && mCommonDialog.isShowing()) {
                return;
            }

            // The confirm and cancel listeners are set only once, when the dialog is first
            // created.
            if (mCommonDialog == null) {
                mCommonDialog = new CommonDialog(mAvLiveActivity);
                mCommonDialog.setMessage(getResources().getString(R.string.live_exit_room));
                mCommonDialog.setPositiveListener(R.string.app_sure, view -> {
                    mCommonDialog.hideDialog();
                    // The lsid is read from the latest tip at confirm time, not from the tip shown
                    // when the dialog was built.
                    if (mImExtUserInfo == null || !StringUtil.isNotNull(mImExtUserInfo.lsid)) {
                        return;
                    }

                    Live mCurLive = mAvLiveActivity.getLive();
                    // The jump runs only when a current live is known and its lsid differs. If
                    // there is no current live or it is the same room, the already-in-room toast
                    // shows instead.
                    if (mCurLive != null && StringUtil.isNotNull(mCurLive.lsid) && !mImExtUserInfo.lsid.equals(mCurLive.lsid)) {
                        getLiveInfoData();
                        return;
                    }

                    CommonUtil.showToast(mAvLiveActivity, R.string.live_has_in_room, Toast.LENGTH_SHORT);
                });
                mCommonDialog.setCancelListener(R.string.app_cancel, view -> mCommonDialog.hideDialog());
            }

            mCommonDialog.showDialog();
        }
    }

    private void getLiveInfoData() {
        // The lsid comes from the last tip shown. The two boolean flags are passed to LiveInfoTask
        // unchanged.
        LiveInfoTask liveInfoTask = new LiveInfoTask(mAvLiveActivity, mImExtUserInfo.lsid, false,
                true, new LiveInfoTask.LiveInfoListener() {
            @Override
            public void onGetLiveInfoSuccess(LiveUserInfoContent liveUserInfoContent) {
                // A response with no live object is treated as a failure and asks the user to
                // retry.
                if (liveUserInfoContent == null || liveUserInfoContent.live == null) {
                    CommonUtil.showToast(mAvLiveActivity, R.string.live_info_fail_retry, Toast.LENGTH_LONG);
                    return;
                }

                // Any status other than 100 shows the room-closed toast and leaves the user in the
                // current room.
                if (liveUserInfoContent.live.liveStatus != 100) {
                    CommonUtil.showToast(mAvLiveActivity, R.string.live_has_closed, Toast.LENGTH_SHORT);
                    return;
                }

                LiveUtil.gotoLive(mAvLiveActivity, liveUserInfoContent.live);
            }

            @Override
            public void onGetLiveInfoFail() {

            }
        });
        liveInfoTask.start(LiveUserInfoContent.class);
    }
}
