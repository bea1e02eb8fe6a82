/*
 * Shows the yellow-V verification page in ApplyForVipActivity; the host supplies ApplyVipContent
 * and performs the submit. The content is applied on init and again on each resume. It hides the
 * info block while an application is in review and switches the button to re-verify mode once one
 * is approved. A click either reopens the form or, after checkApplyInfo accepts it, submits it
 * with type 2.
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

public class VipYellowAuthFragment extends BaseVipAuthFragment implements View.OnClickListener {

    public static VipYellowAuthFragment getInstance() {
        return new VipYellowAuthFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_vip_yellow_auth;
    }

    @Override
    public String getFragmentRefer() {
        return "pauth_yellow";
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        setVipTipDes();
    }

    @Override
    public void initView() {
        mApplySubmitBtn = (TextView) mRootView.findViewById(R.id.tv_apply_commit);
        mVipTipView = (VipTipView) mRootView.findViewById(R.id.v_vip_tip);
        mApplyVipView = (ApplyVipView) mRootView.findViewById(R.id.v_apply_vip);
        mApplySubmitBtn.setOnClickListener(this);
        setVipTipDes();
    }

    private void setVipTipDes() {
        // Skips the update when there is no live host, since the cast and getString below use the
        // activity.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        ApplyVipContent applyVipContent = ((ApplyForVipActivity) mActivity).getApplyVipContent();
        // No content means no change; with content but no application, only the yellow description
        // and the apply tip are set.
        if (applyVipContent != null) {
            //黄v认证提示
            mVipTipView.setVipYellowDes(applyVipContent.yellowVipDesc);
            //已经提交过认证申请
            if (applyVipContent.application != null) {
                //审核中
                if (applyVipContent.application.status == 0) {
                    //显示认证申请进度提示
                    mVipTipView.showErrorTip(mActivity.getString(R.string.s_vip_authing_des));
                    mRootView.findViewById(R.id.ll_apply_yellow_info).setVisibility(View.GONE);
                    //审核通过
                } else if (applyVipContent.application.status == 1) {
                    //显示再次提交
                    isAgainSubmit = true;
                    mApplySubmitBtn.setText(R.string.verify_again);
                    mRootView.findViewById(R.id.ll_apply_yellow_info).setVisibility(View.VISIBLE);
                    mApplyVipView.setVisibility(View.GONE);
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
            // Disabled while the click is handled and re-enabled before the method returns.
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
     * Back to form-entry mode: flag cleared, form shown, tip emptied, so the next click validates
     * and submits.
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
        // Nothing is sent unless checkApplyInfo accepts the form; type 2 marks it as a yellow-V
        // application.
        if (checkApplyInfo(applyInfo)) {
            applyInfo.type = 2;
            ((ApplyForVipActivity) mActivity).submitApply(applyInfo);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes unchanged to the form view.
        if (mApplyVipView != null) {
            mApplyVipView.onActivityResult(requestCode, resultCode, data);
        }
    }
}
