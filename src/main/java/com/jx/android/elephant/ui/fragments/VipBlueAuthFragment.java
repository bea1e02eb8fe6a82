/*
 * Shows the blue-V verification page inside ApplyForVipActivity, which is cast from mActivity and
 * supplies both the current ApplyVipContent and the submit call. initView binds the tip, form and
 * button and then applies the content; onFragmentResume applies it again so that a status change
 * in the host shows up. The application status decides whether the info block is hidden (in
 * review), shown with the form, or shown with the button in re-verify mode. A click either reopens
 * the form in re-verify mode or validates the form and submits it with type 3.
 */
package com.jx.android.elephant.ui.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.content.ApplyVipContent;
import com.jx.android.elephant.model.ApplyInfo;
import com.jx.android.elephant.ui.ApplyForVipActivity;
import com.jx.android.elephant.ui.extendview.ApplyBlueVipView;
import com.jx.android.elephant.ui.extendview.VipTipView;
import com.jx.android.elephant.utils.UIUtils;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class VipBlueAuthFragment extends BaseFragment implements View.OnClickListener {

    private VipTipView mVipTipView;
    private ApplyBlueVipView mApplyBlueVipView;
    private TextView mApplySubmitBtn;
    /**
     * True while the button acts as re-verify. It is set when an approved application is of type 3
     * and cleared by the next click, which reveals the form instead of submitting.
     */
    private boolean isAgainSubmit;

    public static VipBlueAuthFragment getInstance() {
        return new VipBlueAuthFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_vip_blue_auth;
    }

    @Override
    public void initData() {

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
        mVipTipView = (VipTipView) mRootView.findViewById(R.id.v_blue_tip);
        mApplyBlueVipView = (ApplyBlueVipView) mRootView.findViewById(R.id.v_apply_blue);
        mApplySubmitBtn = (TextView) mRootView.findViewById(R.id.tv_apply_commit);
        mApplySubmitBtn.setOnClickListener(this);
        setVipTipDes();
    }

    private void setVipTipDes() {
        // Skips the update when there is no host or it is finishing, since the cast and getString
        // below use the activity.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        ApplyVipContent applyVipContent = ((ApplyForVipActivity) mActivity).getApplyVipContent();
        // With no content nothing changes; with content but no application, only the description
        // and apply tip are set. Status 0 hides the info block and shows an in-review tip. Status
        // 1 shows the block: type 3 hides the form and relabels the button, while other types show
        // the form. For example, status 1 with type 1 leaves the button text unchanged and the
        // form visible.
        if (applyVipContent != null) {
            mVipTipView.setVipBlueDes(applyVipContent.blueVipDesc);
            //已经提交过认证申请
            if (applyVipContent.application != null) {
                //审核中
                if (applyVipContent.application.status == 0) {
                    //显示认证申请进度提示
                    mVipTipView.showErrorTip(mActivity.getString(R.string.s_vip_authing_des));
                    mRootView.findViewById(R.id.llayout_blue_vip_info).setVisibility(View.GONE);
                    //审核通过
                } else if (applyVipContent.application.status == 1) {
                    mRootView.findViewById(R.id.llayout_blue_vip_info).setVisibility(View.VISIBLE);
                    //蓝v认证
                    if (applyVipContent.application.type == 3) {
                        //显示再次提交
                        isAgainSubmit = true;
                        mVipTipView.showErrorTip(mActivity.getString(R.string.s_vip_blue_auth_success));
                        mApplySubmitBtn.setText(R.string.verify_again);
                        mApplyBlueVipView.setVisibility(View.GONE);
                        //非蓝v认证，显示申请入口
                    } else {
                        mApplyBlueVipView.setVisibility(View.VISIBLE);
                    }
                }
            }
            if (mApplyBlueVipView != null) {
                mApplyBlueVipView.setApplyTip(applyVipContent.applyTip);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mApplySubmitBtn) {
            // The button is disabled while the click is handled and enabled again before this
            // method returns.
            mApplySubmitBtn.setEnabled(false);
            // In re-verify mode the click only reveals the form and clears the tip; the next click
            // goes through validation.
            if (isAgainSubmit) {
                isAgainSubmit = false;
                mApplyBlueVipView.setVisibility(View.VISIBLE);
                mVipTipView.showErrorTip("");
            } else {
                submitApplyInfo();
            }

            mApplySubmitBtn.setEnabled(true);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mApplyBlueVipView != null) {
            mApplyBlueVipView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 检查提交内容
     */
    private void submitApplyInfo() {
        // The checks run in a fixed order and stop at the first missing value with a short
        // message, so only one problem is reported per click.
        ApplyInfo applyInfo = mApplyBlueVipView.getApplyInfo();
        if (StringUtil.isNull(applyInfo.ip.name)) {
            UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_ip_name);
            return;
        }

        // Studio applications need an owner name, a contact and a license. Any other owner type
        // needs an owner name, a contact, an ID number and both ID images. For example, a studio
        // application with an empty contact shows verify_null_name and submits nothing.
        if ("studio".equals(applyInfo.ip.ownerType)) {//工作室类型
            if (StringUtil.isNull(applyInfo.ip.ownerName)) {
                UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_ip_company);
                return;
            }
            if (StringUtil.isNull(applyInfo.contact)) {
                UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_name);
                return;
            }
            if (StringUtil.isNull(applyInfo.ip.licensePath)) {
                UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_ip_company_license);
                return;
            }
        } else {//自媒体类型
            if (StringUtil.isNull(applyInfo.ip.ownerName)) {
                UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_ip_studio);
                return;
            }
            if (StringUtil.isNull(applyInfo.contact)) {
                UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_name);
                return;
            }
            if (StringUtil.isNull(applyInfo.identity.idNo)) {
                UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_id_no);
                return;
            }
            if (StringUtil.isNull(applyInfo.identity.frontImgPath) || StringUtil.isNull(applyInfo.identity.backImgPath)) {
                UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_card_photo);
                return;
            }
            // Proof fields are checked only when a proof object exists; a null proof skips all
            // five checks.
            if (applyInfo.proof != null) {
                if (StringUtil.isNull(applyInfo.proof.platform)) {
                    UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_platform_names);
                    return;
                }
                if (StringUtil.isNull(applyInfo.proof.platformId)) {
                    UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_platform_ids);
                    return;
                }
                if (StringUtil.isNull(applyInfo.proof.fansCount)) {
                    UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_platform_fans);
                    return;
                }
                if (CommonUtil.isEmpty(applyInfo.proof.proofsPath)) {
                    UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_platform_pic);
                    return;
                }
                if (StringUtil.isNull(applyInfo.proof.videoPath)) {
                    UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_platform_video);
                    return;
                }
            }
        }
        // After the type-specific checks, a phone number and agreement are required. The request
        // is sent only if the host still holds content, and type 3 marks it as a blue-V
        // application.
        if (StringUtil.isNull(applyInfo.phone)) {
            UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_phone);
        } else if (!applyInfo.isAgreeAgent) {
            UIUtils.INSTANCE.showShortMessage(mRootView, R.string.s_vip_agree_standard);
        } else if (((ApplyForVipActivity) mActivity).getApplyVipContent() != null) {
            applyInfo.type = 3;
            ((ApplyForVipActivity) mActivity).submitApply(applyInfo);
        }
    }
}
