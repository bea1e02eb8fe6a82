/*
 * Shows the original verification page in ApplyForVipActivity, reading ApplyVipContent from the
 * host on init and on every resume. An application in review hides the info block. An approved one
 * of any type switches the button to re-verify mode and shows a success tip chosen by its type. A
 * click either reopens the form or validates it through checkApplyInfo and submits it with type 1.
 */
package com.jx.android.elephant.ui.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.content.ApplyVipContent;
import com.jx.android.elephant.model.ApplyInfo;
import com.jx.android.elephant.ui.ApplyForVipActivity;
import com.jx.android.elephant.ui.extendview.ApplyVipView;
import com.jx.android.elephant.ui.extendview.VipTipView;

public class VipOriginalAuthFragment extends BaseVipAuthFragment implements View.OnClickListener {

    private TextView mApplySubmitBtn;
    private ApplyVipView mApplyVipView;
    private VipTipView mVipTipView;
    /**
     * Set for any approved application and cleared by submitAgain, so the first click after
     * approval reopens the form instead of submitting.
     */
    private boolean isAgainSubmit;

    public static VipOriginalAuthFragment getInstance() {
        return new VipOriginalAuthFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_vip_original_auth;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        setVipTipDes();
    }

    @Override
    public String getFragmentRefer() {
        return "pauth_blue";
    }

    @Override
    public void initView() {
        mVipTipView = (VipTipView) mRootView.findViewById(R.id.v_vip_tip);
        mApplySubmitBtn = (TextView) mRootView.findViewById(R.id.tv_apply_commit);
        mApplyVipView = (ApplyVipView) mRootView.findViewById(R.id.v_apply_vip);
        mApplySubmitBtn.setOnClickListener(this);
        setVipTipDes();
    }

    private void setVipTipDes() {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        ApplyVipContent applyVipContent = ((ApplyForVipActivity) mActivity).getApplyVipContent();
        // With no content nothing changes; status values other than 0 and 1 only set the
        // description and the apply tip.
        if (applyVipContent != null) {
            //普通V认证提示
            mVipTipView.setOriginalDes(applyVipContent.vipDesc);
            //已经提交过认证申请
            if (applyVipContent.application != null) {
                //审核中
                if (applyVipContent.application.status == 0) {
                    //显示认证申请进度提示
                    mVipTipView.showErrorTip(mActivity.getString(R.string.s_vip_authing_des));
                    mRootView.findViewById(R.id.ll_apply_original_info).setVisibility(View.GONE);
                    //审核通过
                } else if (applyVipContent.application.status == 1) {
                    //显示再次提交
                    isAgainSubmit = true;
                    mApplySubmitBtn.setText(R.string.verify_again);
                    mRootView.findViewById(R.id.ll_apply_original_info).setVisibility(View.VISIBLE);
                    mApplyVipView.setVisibility(View.GONE);
                    // Types 1, 2 and 3 each pick their own success tip; any other type leaves the
                    // tip as it was.
                    switch (applyVipContent.application.type) {
                        case 1:
                            mVipTipView.showErrorTip(mActivity.getString(R.string.s_vip_original_auth_success));
                            break;
                        case 2:
                            mVipTipView.showErrorTip(mActivity.getString(R.string.s_vip_yellow_auth_success));
                            break;
                        case 3:
                            mVipTipView.showErrorTip(mActivity.getString(R.string.s_vip_blue_auth_success));
                            break;
                    }
                }
            }
            if (mApplyVipView != null) {
                mApplyVipView.setApplyTip(applyVipContent.applyTip);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mApplySubmitBtn) {
            // Disabled while the handler runs and re-enabled before it returns.
            mApplySubmitBtn.setEnabled(false);
            if (isAgainSubmit) {
                submitAgain();
            } else {
                submitApplyInfo();
            }
            mApplySubmitBtn.setEnabled(true);
        }
    }

    /**
     * Returns to form-entry mode: clears the flag, shows the form and empties the tip.
     */
    private void submitAgain() {
        isAgainSubmit = false;
        mApplyVipView.setVisibility(View.VISIBLE);
        mVipTipView.showErrorTip("");
    }

    /**
     * 检查提交内容
     */
    private void submitApplyInfo() {
        ApplyInfo applyInfo = mApplyVipView.getApplyInfo();
        // Submits only when checkApplyInfo accepts the form; type 1 marks it as an original
        // application.
        if (checkApplyInfo(applyInfo)) {
            applyInfo.type = 1;
            ((ApplyForVipActivity) mActivity).submitApply(applyInfo);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is passed unchanged to the form view.
        if (mApplyVipView != null) {
            mApplyVipView.onActivityResult(requestCode, resultCode, data);
        }
    }
}
