/*
 * Guide overlay for the live room that loops a hand sliding right while a horizontal line shrinks,
 * and removes itself when tapped. Each constructor inflates the same layout, looks up both images
 * and makes the whole view its own click listener. show clears the "flag_need_show_gift_tip"
 * preference, then starts both animations together and keeps the AnimatorSet. dismiss cancels that
 * set and takes this view out of its parent. A tap goes to dismiss through onClick.
 */
package com.jx.android.elephant.live.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jx.android.elephant.R;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;

/**
 * 直播间新手引导
 */
public class GuideLiveView extends RelativeLayout implements View.OnClickListener {
    private ImageView mHandIv;
    private ImageView mHorizontalLineIv;
    private AnimatorSet mAnimatorSet;

    public GuideLiveView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_guide_live_view, this);
        mHandIv = (ImageView) findViewById(R.id.img_hand);
        mHorizontalLineIv = (ImageView) findViewById(R.id.img_horizontal_line);
        this.setOnClickListener(this);
    }

    public GuideLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_guide_live_view, this);
        mHandIv = (ImageView) findViewById(R.id.img_hand);
        mHorizontalLineIv = (ImageView) findViewById(R.id.img_horizontal_line);
        this.setOnClickListener(this);
    }

    public GuideLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_guide_live_view, this);
        mHandIv = (ImageView) findViewById(R.id.img_hand);
        mHorizontalLineIv = (ImageView) findViewById(R.id.img_horizontal_line);
        this.setOnClickListener(this);
    }

    public void show() {
        // The preference is written before the animation starts, so it is cleared even if the
        // guide is dismissed right away.
        PrefsUtil.saveCommonBooleanPrefs("flag_need_show_gift_tip", false);
        int pivotY = ScreenUtil.getScreenHeight(getContext()) / 2;
        // Example: on a 1080-pixel-wide screen at density 3, 204dp is 612px, so pivotX is (1080 +
        // 612) / 2 = 846. The line then scales toward x = 846 in its own coordinates, and pivotY
        // is half the screen height.
        int pivotX = (ScreenUtil.getScreenWidth(getContext()) + ScreenUtil.dip2px(getContext(), 204)) / 2;

        ObjectAnimator objectHorizontalAnimator = ObjectAnimator.ofFloat(mHorizontalLineIv, "scaleX", 1f, 0.3f);
        mHorizontalLineIv.setPivotY(pivotY);
        mHorizontalLineIv.setPivotX(pivotX);
        objectHorizontalAnimator.setRepeatMode(ValueAnimator.RESTART);
        objectHorizontalAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // The hand moves from its laid-out place across half the screen width, for example 540px
        // on a 1080-pixel-wide screen.
        ObjectAnimator objectHandAnimator = ObjectAnimator.ofFloat(mHandIv, "translationX", 0f, ScreenUtil.getScreenWidth(getContext()) * 0.5f);
        objectHandAnimator.setRepeatMode(ValueAnimator.RESTART);
        objectHandAnimator.setRepeatCount(ValueAnimator.INFINITE);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(objectHorizontalAnimator).with(objectHandAnimator);
        // The duration applies to both child animators, so the line and the hand each run
        // one-second linear cycles together and restart forever.
        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.start();
        mAnimatorSet = animatorSet;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    public void dismiss() {
        // Without a parent the view has already been removed, so repeated taps or calls do
        // nothing.
        if (getParent() != null) {
            if (mAnimatorSet != null) {
                // The infinitely repeating animators keep running until cancelled, so this must
                // happen before the view is detached.
                mAnimatorSet.cancel();
                mAnimatorSet = null;
            }
            mHorizontalLineIv.clearAnimation();
            mHandIv.clearAnimation();
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
