/*
 * Base for overlay views in the live room. Every constructor casts the context to
 * BaseBeautyActivity, and keeps an AvLiveActivity reference only when the context is one. showView
 * and hideView attach and detach the view through the activity's addView and removeView, and skip
 * the call while the activity is finishing. Subclasses also get animation helpers, a lazily
 * created recharge dialog that opens PayActivity, and soft-keyboard show and hide delayed by 100
 * ms.
 */
package com.jx.android.elephant.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.jx.android.elephant.R;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.ui.BaseBeautyActivity;
import com.jx.android.elephant.ui.PayActivity;
import com.jx.android.elephant.utils.ShortcutsUtil;
import com.belvilor.android.framework.analytics.Analytics;

/**
 * 直播间子视图基类
 */

public abstract class AbsBaseLiveView extends RelativeLayout {
    protected BaseBeautyActivity mBeautyActivity;
    protected AvLiveActivity mAvLiveActivity;
    protected String mRefer = "";
    /**
     * Created on the first rechargeTicket call and reused after that. A dialog that is already
     * visible is dismissed before it is shown again.
     */
    private LiveExistDialog mPayDialog;

    public AbsBaseLiveView(Context context) {
        super(context);
        initView();
    }

    public AbsBaseLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AbsBaseLiveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // The cast throws ClassCastException in any other context, so these views can only be
        // hosted by a BaseBeautyActivity.
        mBeautyActivity = (BaseBeautyActivity) getContext();
        // mAvLiveActivity stays null for other hosts. rechargeTicket dereferences it for
        // analytics, so that method needs an AvLiveActivity host.
        if(mBeautyActivity instanceof AvLiveActivity){
            mAvLiveActivity = (AvLiveActivity) mBeautyActivity;
        }
    }

    public void showView() {
        if (mBeautyActivity !=  null && !mBeautyActivity.isFinishing()) {
            setVisibility(VISIBLE);
            mBeautyActivity.addView(this);
        }
    }

    public void hideView() {
        if (mBeautyActivity !=  null && !mBeautyActivity.isFinishing()) {
            setVisibility(GONE);
            mBeautyActivity.removeView(this);
        }
    }

    /**
     * 是否可以直接返回
     */
    public boolean canBack() {
        return true;
    }

    /**
     * 是否可以移除
     */
    public boolean canRemoved() {
        return true;
    }

    public void showViewAnim(View view, Animation anim) {
        if (view != null && anim != null) {
            // clearAnimation cancels any running animation first, so the new one starts from its
            // beginning.
            view.clearAnimation();
            view.startAnimation(anim);
        }
    }

    public Animation getAnimation(int anim) {
        // The argument is an animation resource id, loaded against the host activity.
        return AnimationUtils.loadAnimation(mBeautyActivity, anim);
    }

    public void rechargeTicket(int tipType) {
        if (mPayDialog == null) {
            mPayDialog = new LiveExistDialog(mAvLiveActivity);
        } else if(mPayDialog.isShowing()){
            mPayDialog.dismiss();
        }
        // A "chipps" event is logged each time the prompt is shown; a "btncli" event is logged
        // only when recharge is pressed.
        Analytics.getInstance().event("chipps", "refer:recharge_dia_mic", "source:" + mAvLiveActivity.getSourceRefer());
        String tipString = "";
        // tipType 3 and 4 each pick their own tip string. Any other value leaves the tip blank.
        if (tipType==3) {
            tipString = getContext().getString(R.string.s_buy_ticket_tip);
        } else if (tipType==4) {
            tipString = getContext().getString(R.string.s_buy_ticket_tip1);
        }
        mPayDialog.showDialog(-1, tipString, getContext().getString(R.string.app_recharge), getContext().getString(R.string.s_not_recharge), new LiveExistDialog.LiveDialogListener() {
            @Override
            public void posListener() {
                // The dialog is dismissed only while the activity is alive, but PayActivity is
                // launched either way.
                if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
                    mPayDialog.dismiss();
                }
                PayActivity.invoke(mAvLiveActivity);
                Analytics.getInstance().event("btncli", "refer:recharge_dia_mic", "type:recharge", "source:" + mAvLiveActivity.getSourceRefer());
            }

            @Override
            public void cancleListener() {
                if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
                    mPayDialog.dismiss();
                }
            }
        });
    }

    protected void showInputSoft(final View view) {
            // Runs through this view's postDelayed 100 ms later, not during the current call.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    ShortcutsUtil.showSoftInput(mBeautyActivity, view);
                }
            }, 100);
    }

    protected void hideInputSoft(final boolean hideView, final View view) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The keyboard is hidden before the view is removed when hideView is true.
                ShortcutsUtil.hideSoftInput(mBeautyActivity, view);
                if (hideView) {
                    hideView();
                }
            }
        }, 100);
    }

}
