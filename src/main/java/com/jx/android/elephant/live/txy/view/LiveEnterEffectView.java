/*
 * Shows an entrance banner when a user joins a live room. showGift checks that the hosting
 * activity is still alive, marks the view as showing, fills the banner and starts its animation,
 * and then registers the view with the activity through addFragmentChildView. The banner shows the
 * user's level icon, a shortened nickname and a background chosen by level. It slides in from the
 * right screen edge, pauses, slides off to the left, and then calls the inherited stop().
 */
package com.jx.android.elephant.live.txy.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.im.model.ImExtUserInfo;
import com.jx.android.elephant.live.view.AbsLiveFragmentChildView;
import com.jx.android.elephant.ui.animation.SimpleAnimatorListener;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;

public class LiveEnterEffectView extends AbsLiveFragmentChildView {

    private LinearLayout mEnterLayout;
    private ImageView mUserLevelIv;
    private TextView mUserEnterName;

    public LiveEnterEffectView(Context context) {
        super(context);
        init();
    }

    public LiveEnterEffectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveEnterEffectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors call this to inflate the banner layout and cache the three children
     * that doTransXAnimate fills on each run.
     */
    private void init() {
        inflate(getContext(), R.layout.include_live_enter_effect_view, this);
        mEnterLayout = (LinearLayout) this.findViewById(R.id.llayout_user_enter);
        mUserLevelIv = (ImageView) this.findViewById(R.id.img_user_level);
        mUserEnterName = (TextView) this.findViewById(R.id.tv_user_enter_name);
    }

    @Override
    public void showGift(ImExtUserInfo user) {
        if (mAvLiveActivity == null || mAvLiveActivity.isFinishing()) {
            return;
        }
        isShowing = true;
        doTransXAnimate(user);
        mAvLiveActivity.addFragmentChildView(this);
    }

    private void doTransXAnimate(ImExtUserInfo user) {
        isShowing = true;
        UserInfo userInfo = user.fromUser ;

        ImageLoaderUtil.loadImage(userInfo.lvPic, mUserLevelIv);
        String nickName = userInfo.nickName ;
        // Keeps at most three characters and always appends the ellipsis, so "abcdef" shows as
        // "abc...闪亮登场!" and "ab" as "ab...闪亮登场!".
        if (nickName.length() > 3) {
            nickName = nickName.substring(0, 3) ;
        }
        mUserEnterName.setText(nickName + "..." + "闪亮登场!");
        mEnterLayout.clearAnimation();
        mEnterLayout.setBackgroundResource(getEffectBgResId(user));
        int screenWidth = ScreenUtil.getScreenWidth(getContext());
        // Starts fully off the right edge and stops at half the screen minus the 92-dp offset. On
        // a 1080-px screen where that offset is 276 px, the banner stops at 264 px, then leaves
        // for -552 px, twice the offset.
        ObjectAnimator mAInAnimator = ObjectAnimator.ofFloat(mEnterLayout, "translationX", screenWidth, screenWidth*0.5f-ScreenUtil.dip2px(mAvLiveActivity, 92));
        ObjectAnimator mAOutAnimator = ObjectAnimator.ofFloat(mEnterLayout, "translationX", screenWidth*0.5f-ScreenUtil.dip2px(mAvLiveActivity, 92), -ScreenUtil.dip2px(mAvLiveActivity, 184));
        mAOutAnimator.setStartDelay(1000L);
        mAOutAnimator.addListener(new SimpleAnimatorListener(){
            @Override
            public void onAnimationEnd(Animator animator) {
                stop();
            }
        });
        AnimatorSet miniGiftAnimator = new AnimatorSet();
        // The duration applies to each child, and before() runs them in order: slide in for 800
        // ms, hold for the 1000 ms start delay, then slide out for 800 ms.
        miniGiftAnimator.setDuration(400*2L);
        miniGiftAnimator.setInterpolator(new LinearInterpolator());
        miniGiftAnimator.play(mAInAnimator).before(mAOutAnimator);
        miniGiftAnimator.start();
    }

    private @DrawableRes int getEffectBgResId(ImExtUserInfo user) {
        int drawableRes = 0;
        // The bounds are inclusive. Levels up to 11, including zero or negative, get the first
        // background, 12–20 the second, 21–25 the third, and above 25 the fourth.
        if (user.fromUser.lvNum <= 11) {
            drawableRes = R.mipmap.ic_live_enter_effect_first;
        } else if (user.fromUser.lvNum <= 20) {
            drawableRes = R.mipmap.ic_live_enter_effect_second;
        } else if (user.fromUser.lvNum <= 25 ) {
            drawableRes = R.mipmap.ic_live_enter_effect_third;
        } else {
            drawableRes = R.mipmap.ic_live_enter_effect_fourth;
        }
        return drawableRes;
    }
}
