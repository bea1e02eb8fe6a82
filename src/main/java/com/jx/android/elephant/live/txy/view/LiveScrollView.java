/*
 * Renders a two-lane banner in which chat messages slide across the screen from right to left.
 * showScrollView puts each message into the first free lane. That lane's reusable ValueAnimator
 * moves it from the right screen edge until it is off the left edge, over the message's
 * lastDuration, then makes it invisible again. A lane counts as free whenever it is not VISIBLE,
 * which is also what canPlayMsg checks. Tapping a lane opens the anchor view for the sender uid
 * stored in that lane's tag.
 */
package com.jx.android.elephant.live.txy.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.im.model.ImExtUserInfo;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.ui.widget.CircleImageView;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class LiveScrollView extends LinearLayout implements View.OnClickListener {

    private AvLiveActivity mActivity;
    private RelativeLayout mFirstUserRl;
    private CircleImageView mFirstPicIv;
    private TextView mFirstUserNameTv, mFirstMsgTv;

    private RelativeLayout mSecondUserRl;
    private CircleImageView mSecondPicIv;
    private TextView mSecondUserNameTv, mSecondMsgTv;


    public LiveScrollView(Context context) {
        super(context);
        init();
    }

    public LiveScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The hosting context must be an AvLiveActivity; any other context makes this cast throw.
        mActivity = (AvLiveActivity) getContext();
        LayoutInflater.from(mActivity).inflate(R.layout.include_live_scrll_view, this);

        mFirstUserRl = (RelativeLayout) findViewById(R.id.rl_user_first);
        mFirstPicIv = (CircleImageView) findViewById(R.id.iv_first_user_pic);
        mFirstUserNameTv = (TextView) findViewById(R.id.tv_first_name);
        mFirstMsgTv = (TextView) findViewById(R.id.tv_first_msg);

        mSecondUserRl = (RelativeLayout) findViewById(R.id.rl_user_second);
        mSecondPicIv = (CircleImageView) findViewById(R.id.iv_second_user_pic);
        mSecondUserNameTv = (TextView) findViewById(R.id.tv_second_name);
        mSecondMsgTv = (TextView) findViewById(R.id.tv_second_msg);
        mFirstUserRl.setOnClickListener(this);
        mSecondUserRl.setOnClickListener(this);
    }

    public void showScrollView(ImExtUserInfo imExtUserInfo) {
        // Messages without a sender or text are ignored. When both lanes are busy the message is
        // dropped silently, so callers can check canPlayMsg first.
        if (imExtUserInfo == null || imExtUserInfo.fromUser == null || StringUtil.isNull(imExtUserInfo.data)) return;
        if(mFirstUserRl.getVisibility() != VISIBLE) {
            showFirstUserRl(imExtUserInfo);
        }else if (mSecondUserRl.getVisibility() != VISIBLE){
            showSecondUserRl(imExtUserInfo);
        }
    }

    /**
     * One animator per lane, created on first use and reconfigured on later shows.
     */
    private ValueAnimator firstAnimator;

    private void showFirstUserRl(ImExtUserInfo info) {
        mFirstUserRl.setVisibility(VISIBLE);
        mFirstMsgTv.setText(info.data);
        mFirstUserNameTv.setText(info.fromUser.nickName);
        // The sender uid is kept in the tag for onClick.
        mFirstUserRl.setTag(info.fromUser.uid);
        ImageLoaderUtil.loadImage(info.fromUser.picAddress,mFirstPicIv);
        float textLength = (mFirstMsgTv.getTextScaleX() + 12) * info.data.length() + 55;
        int mWidth = Math.max(ScreenUtil.dip2px(mActivity, textLength), ScreenUtil.dip2px(mActivity, 80));
        if (firstAnimator == null) {
            // Starts fully off the right edge and ends shifted left by the estimated width, so the
            // whole lane has left the screen.
            firstAnimator = ValueAnimator.ofInt(ScreenUtil.getScreenWidth(getContext()), -mWidth);
            firstAnimator.setInterpolator(new LinearInterpolator());
        }else{
            firstAnimator.setIntValues(ScreenUtil.getScreenWidth(getContext()), -mWidth);
        }
        // ValueAnimator durations are in milliseconds, so lastDuration is read as milliseconds.
        firstAnimator.setDuration(info.lastDuration);
        // Earlier update listeners are removed on every show, so only the current width is used.
        firstAnimator.removeAllUpdateListeners();
        firstAnimator.addUpdateListener(animation -> {
            // Frames arriving after the activity starts finishing are ignored.
            if (mActivity.isFinishing()) {
                return;
            }
            int currentValue = (Integer) animation.getAnimatedValue();
            mFirstUserRl.setTranslationX(currentValue);
            // The final frame reports the end value, so this marks the lane INVISIBLE, which keeps
            // its layout space and frees it for the next message.
            if (currentValue == -mWidth) {
                mFirstUserRl.setVisibility(INVISIBLE);
            }
        });
        firstAnimator.start();
    }



    private ValueAnimator secondAnimator;

    /**
     * Same flow as the first lane, using the second lane's views and animator.
     */
    private void showSecondUserRl(ImExtUserInfo info) {
        mSecondUserRl.setVisibility(VISIBLE);
        mSecondMsgTv.setText(info.data);
        mSecondUserNameTv.setText(info.fromUser.nickName);
        ImageLoaderUtil.loadImage(info.fromUser.picAddress,mSecondPicIv);
        mSecondUserRl.setTag(info.fromUser.uid);
        float textLength = (mSecondMsgTv.getTextScaleX() + 12) * info.data.length() + 55;
        int mWidth = Math.max(ScreenUtil.dip2px(mActivity, textLength), ScreenUtil.dip2px(mActivity, 80));
        if (secondAnimator == null) {
            secondAnimator = ValueAnimator.ofInt(ScreenUtil.getScreenWidth(getContext()), -mWidth);
            secondAnimator.setInterpolator(new LinearInterpolator());
        }else{
            secondAnimator.setIntValues(ScreenUtil.getScreenWidth(getContext()),-mWidth);
        }
        secondAnimator.setDuration(info.lastDuration);
        secondAnimator.removeAllUpdateListeners();
        secondAnimator.addUpdateListener(animation -> {
            if (mActivity.isFinishing()) {
                return;
            }
            int currentValue = (Integer) animation.getAnimatedValue();
            mSecondUserRl.setTranslationX(currentValue);
            if (currentValue == -mWidth) {
                mSecondUserRl.setVisibility(INVISIBLE);
            }
        });
        secondAnimator.start();
    }

    /**
     * True when at least one lane is free to take a message.
     */
    public boolean canPlayMsg() {
        if (mFirstUserRl.getVisibility() != VISIBLE || mSecondUserRl.getVisibility() != VISIBLE) {
            return true;
        }
        return false;
    }


    @Override
    public void onClick(View v) {
        if (v == mFirstUserRl) {
            // The tag holds the uid set by the last show, and is null if the lane has never been
            // shown.
            if (!mActivity.isFinishing() && mFirstUserRl.getTag() != null) {
                mActivity.getLiveGiftHelper().showLiveAnchorView(mFirstUserRl.getTag().toString());
            }
        } else if (v == mSecondUserRl) {
            if (!mActivity.isFinishing() && mSecondUserRl.getTag() != null) {
                mActivity.getLiveGiftHelper().showLiveAnchorView(mSecondUserRl.getTag().toString());
            }
        }
    }
}
