/*
 * Base for gift views in the live room. Every constructor casts its context to AvLiveActivity, so
 * it can only be hosted there. Subclasses implement showing a gift for an ImExtUserInfo, stopping,
 * and reporting whether they are showing. The base supplies a recharge prompt that logs an
 * analytics event and, on confirm, opens PayActivity.
 */
package com.jx.android.elephant.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jx.android.elephant.R;
import com.jx.android.elephant.im.model.ImExtUserInfo;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.ui.PayActivity;
import com.belvilor.android.framework.analytics.Analytics;

/**
 * 礼物
 */
public abstract class AbstractGiftView extends RelativeLayout {
    protected boolean isShowing;
    protected AvLiveActivity mAvLiveActivity;
    private LiveExistDialog mPayDialog;

    public AbstractGiftView(Context context) {
        super(context);
        mAvLiveActivity = (AvLiveActivity) getContext();
    }

    public AbstractGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAvLiveActivity = (AvLiveActivity) getContext();
    }

    @TargetApi(11)
    public AbstractGiftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mAvLiveActivity = (AvLiveActivity) getContext();
    }

    public abstract void showGift(ImExtUserInfo imExtUserInfo);

    public abstract void stop();

    public abstract boolean isShowing();

    public void showRechargeDialog() {
        // Uses s_buy_ticket_tip, the same text rechargeTicket(3) shows in AbsBaseLiveView.
        showRechargeDialog(R.string.s_buy_ticket_tip);
    }

    public void showRechargeDialog(int strId) {
        // One dialog is created on the first call and reused after that; a visible one is
        // dismissed before it is shown again.
        if (mPayDialog == null) {
            mPayDialog = new LiveExistDialog(mAvLiveActivity);
        } else if(mPayDialog.isShowing()){
            mPayDialog.dismiss();
        }
        Analytics.getInstance().event("chipps", "refer:recharge_dia_mic", "source:" + mAvLiveActivity.getSourceRefer());
        // strId must be a string resource id; it is resolved against the host activity.
        String tipString =  mAvLiveActivity.getString(strId);

        mPayDialog.showDialog(-1,tipString, getContext().getString(R.string.app_recharge), getContext().getString(R.string.s_not_recharge), new LiveExistDialog.LiveDialogListener() {
            @Override
            public void posListener() {
                // The dialog is dismissed only while the activity is alive, but PayActivity is
                // launched either way, followed by the "btncli" event.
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
}
