/*
 * Dialog in which the current user bids a diamond amount to take the mic seat, with plus and minus
 * buttons that change the number in an editable field. It must be built with an AvLiveActivity
 * context, from which it takes the shared LiveOnMicHelper and the user info. Call setSeatMember
 * before showing it, so the minimum bid is known. Confirming checks the network, the minimum bid
 * and the balance, then either opens a recharge prompt or starts a UserOnMicTask with this dialog
 * as listener. The grab result callbacks pass on to the helper and clear the submit guard, and on
 * failure they add costDiamondCount back to the user's ticketCount.
 */
package com.jx.android.elephant.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.android.elephant.R;
import com.jx.android.elephant.live.helper.LiveOnMicHelper;
import com.jx.android.elephant.live.liveinterface.OnLineMicListener;
import com.jx.android.elephant.live.model.OnLineMic;
import com.jx.android.elephant.live.model.SeatMember;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.live.txy.task.UserOnMicTask;
import com.jx.android.elephant.live.txy.view.LiveExistDialog;
import com.jx.android.elephant.ui.PayActivity;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 抢麦dialog
 */

public class CommonGrapDialog extends Dialog implements View.OnClickListener, OnLineMicListener {

    private TextView mMsgTv;
    private TextView mPositiveTv;
    private TextView mCancelTv;
    private AvLiveActivity mAvLiveActivity;

    private String mMessage;

    private ImageView mPlusBtn;
    private ImageView mMinusBtn;
    private EditText mCostDiamondEdt;
    /**
     * Amount read from the field at the last confirm; rollBack adds it back to ticketCount when
     * the grab fails.
     */
    private int costDiamondCount;
    /**
     * Stops a second grab request from being sent while one is pending. setSeatMember, rollBack
     * and both grab callbacks clear it.
     */
    private boolean isSubmit;
    private LiveOnMicHelper mLiveOnLineHelper;
    /**
     * Recharge prompt, created on the first shortage and reused after that.
     */
    private LiveExistDialog mPayDialog;
    private SeatMember mSeatMember;

    public CommonGrapDialog(Context context) {
        //选取一个合适的theme
        super(context, R.style.dialog_style);
        init(context);
    }

    /**
     * The theme argument is ignored, so both constructors use R.style.dialog_style.
     */
    public CommonGrapDialog(Context context, int theme) {
        super(context, R.style.dialog_style);
        init(context);
    }

    private void init(Context context) {
        // The cast throws ClassCastException for any context that is not an AvLiveActivity.
        mAvLiveActivity = (AvLiveActivity) context;
        mLiveOnLineHelper = mAvLiveActivity.getLiveOnMicHelper();
        setContentView(R.layout.layer_common_grap_dialog);
        mMsgTv = (TextView) findViewById(R.id.tv_msg);
        mPositiveTv = (TextView) findViewById(R.id.tv_grap_true);
        mCancelTv = (TextView) findViewById(R.id.tv_grap_cancel);
        mPlusBtn = (ImageView) findViewById(R.id.iv_plus);
        mMinusBtn = (ImageView) findViewById(R.id.iv_minus);
        mCostDiamondEdt = (EditText) findViewById(R.id.tv_cost_wadiamond_count);
        mCancelTv.setOnClickListener(this);
        mPositiveTv.setOnClickListener(this);
        mPlusBtn.setOnClickListener(this);
        mMinusBtn.setOnClickListener(this);
        this.setCanceledOnTouchOutside(true);
    }

    /**
     * Clears the submit guard and fills the field with the seat's minimum bid. The cursor goes
     * after the text so typing appends to it.
     */
    public void setSeatMember(SeatMember seatMember) {
        mSeatMember = seatMember;
        isSubmit = false;
        mCostDiamondEdt.setText(String.valueOf(mSeatMember.minWadiamond));
        mCostDiamondEdt.setSelection(mCostDiamondEdt.getText().toString().length());
    }

    public void setMessage(String msg) {
        mMessage = msg;
    }

    /**
     * The message is applied on every show, so an empty message hides the line instead of leaving
     * an old one. Nothing is shown while the activity is finishing.
     */
    public void showDialog() {
        if (StringUtil.isNull(mMessage)) {
            mMsgTv.setVisibility(View.GONE);
        } else {
            mMsgTv.setVisibility(View.VISIBLE);
            mMsgTv.setText(mMessage);
        }

        if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
            this.show();
        }
    }

    /**
     * Adds the last confirmed bid to the user's ticketCount and allows another submit. Nothing is
     * added when there is no user info.
     */
    private void rollBack() {
        isSubmit = false;
        if (mAvLiveActivity.getUserInfo() != null) {
            mAvLiveActivity.getUserInfo().ticketCount += costDiamondCount;
        }
    }

    /**
     * Parses the field as an int. Empty text gives 0, and text that cannot be parsed, such as a
     * number beyond int range, is logged and also gives 0.
     */
    private int getCurrentWaDiamond() {
        int count = 0;
        try {
            String text = mCostDiamondEdt.getText().toString();
            if (StringUtil.isNotNull(text)) {
                count = Integer.valueOf(text);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return count;
    }

    /**
     * There is no upper bound here; the balance is checked only on confirm.
     */
    private void addDiamondCost() {
        int count = getCurrentWaDiamond();
        count++;
        mCostDiamondEdt.setText(String.valueOf(count));
        mCostDiamondEdt.setSelection(mCostDiamondEdt.getText().toString().length());
    }

    private void minusDiamondCost() {
        int count = getCurrentWaDiamond();
        count--;
        // A step below the seat minimum is refused: with a minimum of 10 and 10 in the field, the
        // count becomes 9 and only a toast appears. An emptied field reads 0, so minus gives -1,
        // which is refused too.
        if (count < mSeatMember.minWadiamond) {
            CommonUtil.showToast(mAvLiveActivity, "不能更低啦", Toast.LENGTH_SHORT);
        } else {
            mCostDiamondEdt.setText(String.valueOf(count));
            mCostDiamondEdt.setSelection(mCostDiamondEdt.getText().toString().length());
        }
    }

    private void submitSeatPrice() {
        if (!NetworkUtil.isConnected(mAvLiveActivity)) {
            CommonUtil.showToast(mAvLiveActivity, mAvLiveActivity.getString(R.string.no_net_error), Toast.LENGTH_SHORT);
            return;
        } else {

            costDiamondCount = getCurrentWaDiamond();

            // A typed value below the minimum is caught here, since the field accepts any input.
            if (costDiamondCount < mSeatMember.minWadiamond) {
                CommonUtil.showToast(mAvLiveActivity, "出价必须不能少于"+mSeatMember.minWadiamond+"象素", Toast.LENGTH_SHORT);
                return;
            }
            // With no user info the balance check is skipped and the request goes ahead.
            if (mAvLiveActivity.getUserInfo() != null && costDiamondCount > mAvLiveActivity.getUserInfo().ticketCount) {
                rechargeWaDiamond();
            } else {
                if (!isSubmit) {
                    isSubmit = true;
                    // A missing live object sends an empty live code instead of stopping the
                    // request.
                    String liveCode = mAvLiveActivity.getLive() == null ? "" : mAvLiveActivity.getLive().lsid;
                    // The field is read again here, not taken from costDiamondCount; both come
                    // from the same text at this moment.
                    new UserOnMicTask(mLiveOnLineHelper, liveCode, getCurrentWaDiamond(), "grapMic", this).doActionOnMic();
                }
            }
        }
    }

    private void rechargeWaDiamond() {
        // The dialog is reused; if it is already visible, it is dismissed before it shows again
        // with new listeners.
        if (mPayDialog == null) {
            mPayDialog = new LiveExistDialog(mAvLiveActivity);
        } else if (mPayDialog.isShowing()) {
            mPayDialog.dismiss();
        }
        Analytics.getInstance().event("chipps", "refer:recharge_dia_mic", "source:" + mAvLiveActivity.getSourceRefer());

        mPayDialog.showDialog(-1, "象素不足，是否去充值?", "去充值", "暂不充值", new LiveExistDialog.LiveDialogListener() {
            @Override
            public void posListener() {
                if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
                    mPayDialog.dismiss();
                }
                // Only the dismiss depends on the activity state; the pay screen opens in either
                // case.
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


    /**
     * The dismiss is skipped while the activity is finishing.
     */
    private void dissmissDialog() {
        if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
            this.dismiss();
        }
    }

    /**
     * Picks the action by comparing the view, by identity, with the four views wired in init.
     */
    @Override
    public void onClick(View v) {
        if (v == mPositiveTv) {
            submitSeatPrice();
        } else if (v == mCancelTv) {
            dissmissDialog();
        } else if (v == mPlusBtn) {
            addDiamondCost();
        } else if (v == mMinusBtn) {
            minusDiamondCost();
        }
    }

    /**
     * Only the grab callbacks do anything in this dialog; the other listener methods are empty.
     */
    @Override
    public void onLineMicSuccess(OnLineMic onLineMic) {

    }

    @Override
    public void onLineMicFail(String msg) {

    }

    @Override
    public void offLineMicSuccess(OnLineMic onLineMic) {

    }

    @Override
    public void offLineMicFail(String msg) {

    }

    @Override
    public void grapMicSuccess(OnLineMic onLineMic) {
        // The helper is updated first, so the seat state and mic are refreshed before the dialog
        // closes.
        isSubmit = false;
        if (mLiveOnLineHelper != null) {
            mLiveOnLineHelper.grapMicSuccess(onLineMic);
        }
        dissmissDialog();
        CommonUtil.showToast(mAvLiveActivity, "抢麦成功", Toast.LENGTH_SHORT);
    }

    @Override
    public void grapMicFail(String msg) {
        isSubmit = false;
        if (mLiveOnLineHelper != null) {
            mLiveOnLineHelper.grapMicFail(msg);
        }
        rollBack();
        // A null or empty msg gives a fixed retry text, and any other msg is shown as given.
        CommonUtil.showToast(mAvLiveActivity, StringUtil.isNull(msg) ? "抢麦失败,请稍后重试" : msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void banMicSuccess(OnLineMic onLineMic) {

    }

    @Override
    public void unBanMicSuccess(OnLineMic onLineMic) {

    }

    @Override
    public void onLineMicUpdate(OnLineMic onLineMic) {

    }

    /**
     * Both mic toggles do nothing here and return false.
     */
    @Override
    public boolean closeMic() {
        return false;
    }

    @Override
    public boolean openMic() {
        return false;
    }
}
