/*
 * A flame image that flies from the screen centre toward the flame position of the live hall
 * fragment after a like. showGift returns if the activity is missing or finishing. Otherwise it
 * sets isShowing, starts the animation and registers this view with the activity. The path is a
 * Bezier curve through a control point, and stop() runs when it ends.
 */
package com.jx.android.elephant.live.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jx.android.elephant.R;
import com.jx.android.elephant.im.model.ImExtUserInfo;
import com.jx.android.elephant.live.txy.fragment.LiveHallShowFragment;
import com.jx.android.elephant.ui.animation.AnimationUtils;
import com.jx.android.elephant.ui.animation.SimpleAnimatorListener;
import com.belvilor.android.framework.utils.ScreenUtil;

/**
 * 点赞后从屏幕中央飞向直播大厅火焰位置的火焰
 *
 */
public class LiveFlameView extends AbsLiveFragmentChildView {

    public LiveFlameView(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
    }

    public LiveFlameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveFlameView(Context context) {
        super(context);
    }

    @Override
    public void showGift(ImExtUserInfo imUserInfo) {
        // Returns early, leaving isShowing unchanged, when the activity is missing or finishing.
        if (mAvLiveActivity == null || mAvLiveActivity.isFinishing()) {
            return;
        }
        isShowing = true;
        doVoteAnimate();
        // The view is registered with the activity after the animation has started.
        mAvLiveActivity.addFragmentChildView(this);
    }

    private void doVoteAnimate() {
        // Each call adds a new ImageView to this view; this method does not remove it.
        ImageView imgView = new ImageView(getContext());
        imgView.setImageResource(R.mipmap.ic_huoyan_big);
        addView(imgView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        PointF pointF1 = new PointF();
        //图片的长度设置为150
        pointF1.x = ScreenUtil.getScreenWidth(getContext()) / 2 - 75;
        pointF1.y = ScreenUtil.getScreenHeight(getContext()) / 2 - 75;
        PointF pointF2 = null;
        LiveHallShowFragment liveHallFragment = mAvLiveActivity.getLiveHallFragment();
        if (liveHallFragment != null) {
            pointF2 = liveHallFragment.getFlamePointF();
        }
        // With no hall fragment or flame point, the image is added but no animation starts, and
        // stop() is not called from here.
        if (pointF2 != null) {
            // The control point sits halfway between start and end in x, at the end's height.
            // Example: start (465, 885) and end (900, 1500) give a control point of (682.5, 1500).
            PointF pointF3 = new PointF();
            pointF3.x = (pointF1.x + pointF2.x) / 2f;
            pointF3.y = pointF2.y;
            AnimationUtils.executeBesselAnimation(imgView, pointF1, pointF3, pointF2, new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    LiveFlameView.this.stop();
                }
            });
        }
    }
}
