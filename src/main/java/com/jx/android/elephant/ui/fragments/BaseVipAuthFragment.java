/*
 * Base for the VIP application fragments: holds the shared form views and checks an ApplyInfo
 * before it is submitted. checkApplyInfo tests fields in a fixed order and shows a short message
 * for the first missing one, returning false. The identity and proof sections are only checked
 * when present. Last, it requires that the agreement is accepted and that the hosting
 * ApplyForVipActivity has its apply content.
 */
package com.jx.android.elephant.ui.fragments;

import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.model.ApplyInfo;
import com.jx.android.elephant.ui.ApplyForVipActivity;
import com.jx.android.elephant.ui.extendview.ApplyVipView;
import com.jx.android.elephant.ui.extendview.VipTipView;
import com.jx.android.elephant.utils.UIUtils;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

public abstract class BaseVipAuthFragment extends BaseFragment {

    protected boolean isAgainSubmit;
    protected ApplyVipView mApplyVipView;
    protected VipTipView mVipTipView ;
    protected TextView mApplySubmitBtn;

    @Override
    public void initData() {

    }

    /**
     * 校验输入信息合法性
     */
    protected boolean checkApplyInfo(ApplyInfo info) {
        // Order matters: a form with several gaps reports only the earliest check that fails.
        if (StringUtil.isNull(info.contact)) {
            UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_name);
            return false;
        }
        // A null identity skips the ID and photo checks entirely; the same applies to proof below.
        if (info.identity != null) {
            if (StringUtil.isNull(info.identity.idNo)) {
                UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_id_no);
                return false;
            }
            if (StringUtil.isNull(info.identity.frontImgPath) || StringUtil.isNull(info.identity.backImgPath)) {
                UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_card_photo);
                return false;
            }
        }
        if (StringUtil.isNull(info.phone)) {
            UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_phone);
            return false;
        }
        if (info.proof != null) {
            if (StringUtil.isNull(info.proof.platform)) {
                UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_platform_names);
                return false;
            }
            if (StringUtil.isNull(info.proof.platformId)) {
                UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_platform_ids);
                return false;
            }
            if (StringUtil.isNull(info.proof.fansCount)) {
                UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_platform_fans);
                return false;
            }
            if (CommonUtil.isEmpty(info.proof.proofsPath)) {
                UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_platform_pic);
                return false;
            }
            if (StringUtil.isNull(info.proof.videoPath)) {
                UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_platform_video);
                return false;
            }

        }
        if (!info.isAgreeAgent) { //同意申请协议
            UIUtils.INSTANCE.showShortMessage(mRootView, R.string.s_vip_agree_standard);
            return false;
        }
        // The host must be an ApplyForVipActivity or this cast throws. This failure returns false
        // without showing a message.
        if (((ApplyForVipActivity) mActivity).getApplyVipContent() == null) {//获取合作协议失败
            return false;
        }
        return true;
    }
}
