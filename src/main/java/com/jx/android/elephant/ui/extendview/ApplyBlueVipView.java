/*
 * Builds an application form view: it inflates one layout, wires three radio groups and four
 * picture pickers, and collects the answers into a single ApplyInfo when asked. The IP-type radio
 * group switches between a studio section (name, leader, card type and number, four picture slots)
 * and a company section (name, leader, one license picture). Adding a picture records the target
 * picker and slot, then opens either the system picture chooser or a local media chooser.
 * onActivityResult crops chosen images with UCrop and places the output into the recorded picker,
 * or stores a chosen video's thumbnail and path. getApplyInfo reads every widget again on each
 * call and writes into the same ApplyInfo instance.
 */
package com.jx.android.elephant.ui.extendview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.MediaFile;
import com.jx.android.elephant.model.ApplyInfo;
import com.jx.android.elephant.ui.CommonWebviewActivity;
import com.jx.android.elephant.ui.EditProfileActivity;
import com.jx.android.elephant.ui.LoadMediaFileActivity;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.jx.android.elephant.ui.widget.PictureSelectView;
import com.jx.android.elephant.utils.UIUtils;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.List;

import android.support.annotation.NonNull;

public class ApplyBlueVipView extends LinearLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, PictureSelectView.OnPictureSelectListener {

    /**
     * Field initializers run right after super() in each constructor, so the cast happens at
     * construction and any context that is not a BaseActivity throws ClassCastException there.
     */
    private BaseActivity mActivity = (BaseActivity) getContext();
    private EditText mIpNameEt;
    private RadioGroup mIpTypeRg;

    // 工作室ip类型
    private View mStudioLayout;
    private EditText mStudioNameEt;
    private EditText mStudioLeaderEt;
    private RadioGroup mStudioCardRg;
    private EditText mStudioCardNoEt;
    private PictureSelectView mStudioPicView;
    // 企业类型
    private View mCompanyLayout;
    private EditText mCompanyNameEt;
    private EditText mCompanyLeaderEt;
    private PictureSelectView mCompanyPicView;
    // 联系方式
    private EditText mPhoneEt;
    private EditText mWeiXinEt;
    private EditText mQQEt;
    private EditText mNickNameEt;
    // 第三方证明
    private RadioGroup mThirdPlatformRg;
    private EditText mPlatformNameEt;
    private EditText mPlatformIdEt;
    private EditText mPlatformFansEt;
    private PictureSelectView mPlatformPicView;
    private PictureSelectView mPlatformVideoView;

    // 认证协议
    private CheckBox mCheckbox;
    private TextView mStandardTv;
    private TextView mApplyTipTv;

    /**
     * Created once in each constructor and returned by getApplyInfo, so callers share and see
     * later changes to this same object.
     */
    private ApplyInfo mApplyInfo;

    /**
     * Each of the three constructors runs the same steps: inflate the layout, look up every
     * widget, set picker limits, register this view as the listener, create the empty ApplyInfo
     * with its IpInfo, and prefill the nickname.
     */
    public ApplyBlueVipView(Context context) {
        super(context);

        inflate(getContext(), R.layout.include_apply_blue_vip_view, this);
        mIpNameEt = findViewById(R.id.et_ip_name);
        mIpTypeRg = findViewById(R.id.rg_ip_type);

        mStudioLayout = findViewById(R.id.v_apply_blue_v_studio);
        mStudioNameEt = findViewById(R.id.et_studio_name);
        mStudioLeaderEt = findViewById(R.id.et_studio_leader);
        mStudioCardRg = findViewById(R.id.rg_studio_card_type);
        mStudioCardNoEt = findViewById(R.id.et_studio_identity_code);
        mStudioPicView = findViewById(R.id.v_select_studio_pic);
        // The studio picker gets four slots, which getApplyInfo relies on when it reads the front
        // and back images by index.
        mStudioPicView.setMax(4, true);

        mCompanyLayout = findViewById(R.id.v_apply_blue_v_company);
        mCompanyNameEt = findViewById(R.id.et_company_name);
        mCompanyLeaderEt = findViewById(R.id.et_company_leader);
        mCompanyPicView = findViewById(R.id.v_select_company_pic);
        mCompanyPicView.setMax(1);

        mPhoneEt = findViewById(R.id.et_phone);
        mWeiXinEt = findViewById(R.id.et_weixin);
        mQQEt =  findViewById(R.id.et_qq);
        mNickNameEt = findViewById(R.id.et_nickname);

        mThirdPlatformRg = findViewById(R.id.rg_third_platform);
        mPlatformNameEt = findViewById(R.id.et_platform_name);
        mPlatformIdEt = findViewById(R.id.et_platform_id);
        mPlatformFansEt = findViewById(R.id.et_platform_fans);
        mPlatformPicView = findViewById(R.id.view_select_platform_pic);
        mPlatformPicView.setMax(6);
        mPlatformVideoView = findViewById(R.id.view_select_platform_video);
        mPlatformVideoView.setMax(1);

        mCheckbox = findViewById(R.id.cb_apply_standard);
        mStandardTv = findViewById(R.id.tv_apply_standard);

        mApplyTipTv = findViewById(R.id.tv_apply_delay_tip);

        // The card-type group is registered too, but onCheckedChanged ignores it; its state is
        // read on demand by isCheckSFZ.
        mIpTypeRg.setOnCheckedChangeListener(this);
        mStudioCardRg.setOnCheckedChangeListener(this);
        mThirdPlatformRg.setOnCheckedChangeListener(this);

        mStudioPicView.setOnPictureSelectListener(this);
        mCompanyPicView.setOnPictureSelectListener(this);
        mPlatformPicView.setOnPictureSelectListener(this);
        mPlatformVideoView.setOnPictureSelectListener(this);

        mStandardTv.setOnClickListener(this);

        mApplyInfo = new ApplyInfo();
        mApplyInfo.ip = new ApplyInfo.IpInfo();

        // Prefills the nickname from the session's current user; the user can still edit it, and
        // getApplyInfo trims it.
        mNickNameEt.setText(Session.getInstance().getCurUserInfo().nickName);
    }

    /**
     * Same setup as the one-argument constructor; used when the view is inflated from XML with
     * attributes.
     */
    public ApplyBlueVipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.include_apply_blue_vip_view, this);
        mIpNameEt = findViewById(R.id.et_ip_name);
        mIpTypeRg = findViewById(R.id.rg_ip_type);

        mStudioLayout = findViewById(R.id.v_apply_blue_v_studio);
        mStudioNameEt = findViewById(R.id.et_studio_name);
        mStudioLeaderEt = findViewById(R.id.et_studio_leader);
        mStudioCardRg = findViewById(R.id.rg_studio_card_type);
        mStudioCardNoEt = findViewById(R.id.et_studio_identity_code);
        mStudioPicView = findViewById(R.id.v_select_studio_pic);
        mStudioPicView.setMax(4, true);

        mCompanyLayout = findViewById(R.id.v_apply_blue_v_company);
        mCompanyNameEt = findViewById(R.id.et_company_name);
        mCompanyLeaderEt = findViewById(R.id.et_company_leader);
        mCompanyPicView = findViewById(R.id.v_select_company_pic);
        mCompanyPicView.setMax(1);

        mPhoneEt = findViewById(R.id.et_phone);
        mWeiXinEt = findViewById(R.id.et_weixin);
        mQQEt =  findViewById(R.id.et_qq);
        mNickNameEt = findViewById(R.id.et_nickname);

        mThirdPlatformRg = findViewById(R.id.rg_third_platform);
        mPlatformNameEt = findViewById(R.id.et_platform_name);
        mPlatformIdEt = findViewById(R.id.et_platform_id);
        mPlatformFansEt = findViewById(R.id.et_platform_fans);
        mPlatformPicView = findViewById(R.id.view_select_platform_pic);
        mPlatformPicView.setMax(6);
        mPlatformVideoView = findViewById(R.id.view_select_platform_video);
        mPlatformVideoView.setMax(1);

        mCheckbox = findViewById(R.id.cb_apply_standard);
        mStandardTv = findViewById(R.id.tv_apply_standard);

        mApplyTipTv = findViewById(R.id.tv_apply_delay_tip);

        mIpTypeRg.setOnCheckedChangeListener(this);
        mStudioCardRg.setOnCheckedChangeListener(this);
        mThirdPlatformRg.setOnCheckedChangeListener(this);

        mStudioPicView.setOnPictureSelectListener(this);
        mCompanyPicView.setOnPictureSelectListener(this);
        mPlatformPicView.setOnPictureSelectListener(this);
        mPlatformVideoView.setOnPictureSelectListener(this);

        mStandardTv.setOnClickListener(this);

        mApplyInfo = new ApplyInfo();
        mApplyInfo.ip = new ApplyInfo.IpInfo();

        mNickNameEt.setText(Session.getInstance().getCurUserInfo().nickName);
    }

    /**
     * Same setup again, with a default style attribute passed to LinearLayout.
     */
    public ApplyBlueVipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(getContext(), R.layout.include_apply_blue_vip_view, this);
        mIpNameEt = findViewById(R.id.et_ip_name);
        mIpTypeRg = findViewById(R.id.rg_ip_type);

        mStudioLayout = findViewById(R.id.v_apply_blue_v_studio);
        mStudioNameEt = findViewById(R.id.et_studio_name);
        mStudioLeaderEt = findViewById(R.id.et_studio_leader);
        mStudioCardRg = findViewById(R.id.rg_studio_card_type);
        mStudioCardNoEt = findViewById(R.id.et_studio_identity_code);
        mStudioPicView = findViewById(R.id.v_select_studio_pic);
        mStudioPicView.setMax(4, true);

        mCompanyLayout = findViewById(R.id.v_apply_blue_v_company);
        mCompanyNameEt = findViewById(R.id.et_company_name);
        mCompanyLeaderEt = findViewById(R.id.et_company_leader);
        mCompanyPicView = findViewById(R.id.v_select_company_pic);
        mCompanyPicView.setMax(1);

        mPhoneEt = findViewById(R.id.et_phone);
        mWeiXinEt = findViewById(R.id.et_weixin);
        mQQEt =  findViewById(R.id.et_qq);
        mNickNameEt = findViewById(R.id.et_nickname);

        mThirdPlatformRg = findViewById(R.id.rg_third_platform);
        mPlatformNameEt = findViewById(R.id.et_platform_name);
        mPlatformIdEt = findViewById(R.id.et_platform_id);
        mPlatformFansEt = findViewById(R.id.et_platform_fans);
        mPlatformPicView = findViewById(R.id.view_select_platform_pic);
        mPlatformPicView.setMax(6);
        mPlatformVideoView = findViewById(R.id.view_select_platform_video);
        mPlatformVideoView.setMax(1);

        mCheckbox = findViewById(R.id.cb_apply_standard);
        mStandardTv = findViewById(R.id.tv_apply_standard);

        mApplyTipTv = findViewById(R.id.tv_apply_delay_tip);

        mIpTypeRg.setOnCheckedChangeListener(this);
        mStudioCardRg.setOnCheckedChangeListener(this);
        mThirdPlatformRg.setOnCheckedChangeListener(this);

        mStudioPicView.setOnPictureSelectListener(this);
        mCompanyPicView.setOnPictureSelectListener(this);
        mPlatformPicView.setOnPictureSelectListener(this);
        mPlatformVideoView.setOnPictureSelectListener(this);

        mStandardTv.setOnClickListener(this);

        mApplyInfo = new ApplyInfo();
        mApplyInfo.ip = new ApplyInfo.IpInfo();

        mNickNameEt.setText(Session.getInstance().getCurUserInfo().nickName);
    }

    /**
     * Copies the current widget state into mApplyInfo and returns it, so call it after the user
     * finishes editing; nothing here validates the values.
     */
    public ApplyInfo getApplyInfo() {
        mApplyInfo.isAgreeAgent = mCheckbox.isChecked();
        mApplyInfo.ip.name = mIpNameEt.getText().toString();
        // Either studio or company data is filled in, chosen by the IP-type radio button at the
        // moment of the call.
        if (isCheckStudio()) {
            // The studio branch writes ownerType "personal" and the company branch writes
            // "studio"; these strings are what goes into ApplyInfo.
            mApplyInfo.ip.ownerType = "personal";
            mApplyInfo.ip.ownerName = mStudioNameEt.getText().toString();
            // 联系人
            mApplyInfo.contact = mStudioLeaderEt.getText().toString();
            // 证件
            if (mApplyInfo.identity == null) {
                mApplyInfo.identity = new ApplyInfo.Identity();
            }
            mApplyInfo.identity.type = isCheckSFZ() ? "sfz" : "other";
            mApplyInfo.identity.idNo = mStudioCardNoEt.getText().toString();
            // 证件照
            List<String> picLists = mStudioPicView.getPathList();
            // Images are taken only when the studio picker reports exactly four paths: index 1
            // becomes the front image and index 3 the back. With three paths, for example, both
            // are set to the empty string.
            if (!CommonUtil.isEmpty(picLists) && picLists.size() == 4) {
                mApplyInfo.identity.frontImgPath = picLists.get(1);
                mApplyInfo.identity.backImgPath = picLists.get(3);
            } else {
                mApplyInfo.identity.frontImgPath = "";
                mApplyInfo.identity.backImgPath = "";
            }
        } else {
            mApplyInfo.contact = mCompanyLeaderEt.getText().toString();
            mApplyInfo.ip.ownerType = "studio";
            mApplyInfo.ip.ownerName = mCompanyNameEt.getText().toString();
            // Only the first path of the one-slot company picker is used; an empty list gives an
            // empty licensePath.
            if (!CommonUtil.isEmpty(mCompanyPicView.getPathList())) {
                mApplyInfo.ip.licensePath = mCompanyPicView.getPathList().get(0);
            } else {
                mApplyInfo.ip.licensePath= "";
            }
            // Setting identity to null means a form switched from studio to company sends no card
            // data.
            mApplyInfo.identity = null;
        }

        mApplyInfo.phone = mPhoneEt.getText().toString();
        mApplyInfo.wechat = mWeiXinEt.getText().toString();
        mApplyInfo.qq = mQQEt.getText().toString();
        mApplyInfo.nickName = mNickNameEt.getText().toString().trim();
        // proof exists only when the third-platform "yes" button is checked; otherwise it is set
        // to null. Hiding the platform section in switchIpType does not change this radio group.
        if (isCheckedPlatform()) {
            if (mApplyInfo.proof == null) {
                mApplyInfo.proof = new ApplyInfo.Proof();
            }
            mApplyInfo.proof.platform = mPlatformNameEt.getText().toString();
            mApplyInfo.proof.platformId = mPlatformIdEt.getText().toString();
            mApplyInfo.proof.fansCount = mPlatformFansEt.getText().toString();
            mApplyInfo.proof.proofsPath = mPlatformPicView.getPathList();
            // The video path comes from the picker's tag, set in onActivityResult and cleared in
            // onPictureDelete, so it is null when no video is chosen.
            mApplyInfo.proof.videoPath = (String) mPlatformVideoView.getTag();
        } else {
            mApplyInfo.proof = null;
        }
        return mApplyInfo;
    }

    /**
     * Sets the tip text shown in the form; the caller supplies the string.
     */
    public void setApplyTip(String tip) {
        mApplyTipTv.setText(tip);
    }

    /**
     * True only when the studio button is checked; a group with nothing checked counts as company.
     */
    private boolean isCheckStudio() {
        return mIpTypeRg.getCheckedRadioButtonId() == R.id.rb_ip_studio;
    }

    private boolean isCheckSFZ() {
        return mStudioCardRg.getCheckedRadioButtonId() == R.id.rb_identity_card;
    }

    /**
     * Reads the radio group directly, so the result holds whether or not the platform section is
     * visible.
     */
    private boolean isCheckedPlatform() {
        return mThirdPlatformRg.getCheckedRadioButtonId() == R.id.rb_third_platform_yes;
    }

    /**
     * Only the IP-type and third-platform groups change visibility; other groups are ignored here.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == mIpTypeRg) {
            switchIpType();
        } else if (group == mThirdPlatformRg) {
            // Toggles the platform details block, which getApplyInfo reads only when "yes" is
            // checked.
            if (checkedId == R.id.rb_third_platform_yes) {
                findViewById(R.id.llayout_platform_info).setVisibility(VISIBLE);
            } else {
                findViewById(R.id.llayout_platform_info).setVisibility(GONE);
            }
        }
    }

    /**
     * 切换类型
     */
    private void switchIpType() {
        // The studio choice also shows the third-platform section, and the company choice hides
        // it.
        if (isCheckStudio()) {
            mStudioLayout.setVisibility(View.VISIBLE);
            mCompanyLayout.setVisibility(View.GONE);
            findViewById(R.id.v_apply_blue_v_platform).setVisibility(View.VISIBLE);
        } else {
            mStudioLayout.setVisibility(View.GONE);
            mCompanyLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.v_apply_blue_v_platform).setVisibility(View.GONE);
        }
    }


    /**
     * mPictureSelectView, mAddPicturePos and mSelectPath hold one pending pick between
     * onPictureAdd and onActivityResult; a second add before the result arrives overwrites them.
     */
    private PictureSelectView mPictureSelectView;
    private int mAddPicturePos;
    private Uri mSelectPath;
    @Override
    public void onPictureAdd(@NonNull View v, int position) {
        mAddPicturePos = position;
        mPictureSelectView = (PictureSelectView) v;
        if (v == mPlatformVideoView) {
            // The video picker opens the local media chooser, whose result arrives under
            // LoadMediaFileActivity's request code.
            LoadMediaFileActivity.Companion.invoke(mActivity, true);
        } else {
            // A new timestamped .jpg path under the images directory is made for each image pick
            // and passed to the system chooser; it later serves as the crop output file.
            mSelectPath = Uri.fromFile(new File(FileHelper.getImagesDir() + System.currentTimeMillis() + ".jpg"));
            UIUtils.INSTANCE.showSystemPictureSelect(mActivity, mSelectPath);
        }

    }

    @Override
    public void onPictureDelete(@NonNull View v, @NonNull String path, int position) {
        if (v == mStudioPicView) {
            mStudioPicView.replace(null, position);
        } else {
            ((PictureSelectView) v ).delete(path);
            if (v == mPlatformVideoView) {
                // Clearing the tag makes getApplyInfo report a null video path once the video is
                // removed.
                mPlatformVideoView.setTag(null);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(resultCode == Activity.RESULT_OK && requestCode == EditProfileActivity.Companion.getREQUEST_CODE_IMAGE()) {
            // Uses the returned data URI unless the intent is missing or its action is the
            // image-capture action, in which case mSelectPath is used; for example, a camera
            // result with no data URI falls back to mSelectPath.
            Uri selectPath = intent != null && (intent.getAction() == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) ? intent.getData() : mSelectPath;
            if (selectPath == null) {
                selectPath = mSelectPath;
            }
            // Builds crop options with two black colors, the value 90 and a true flag, passed
            // through UCrop's own option methods.
            UCrop.Options options = new UCrop.Options();
            options.k(ContextCompat.getColor(mActivity, R.color.black));
            options.l(ContextCompat.getColor(mActivity, R.color.black));
            options.a(90);
            options.d(true);
            // The crop reads selectPath and writes to mSelectPath, so the cropped image ends up in
            // the file made in onPictureAdd.
            UCrop.of(selectPath, mSelectPath)
                    .withOptions(options)
                    .start(mActivity);
        }

        // 69: crop request, 96: crop error result
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // The cropped file goes to the picker recorded in onPictureAdd: the studio and company
            // pickers replace the slot at mAddPicturePos, and the platform picture picker appends.
            if (intent != null && mActivity != null) {
                final Uri resultUri = UCrop.getOutput(intent);
                if (resultUri != null) {
                    if (mPictureSelectView == mStudioPicView) {
                        mPictureSelectView.replace(resultUri.getPath(), mAddPicturePos);
                    } else if (mPictureSelectView == mCompanyPicView) {
                        mPictureSelectView.replace(resultUri.getPath(), mAddPicturePos);
                    } else {
                        mPictureSelectView.add(resultUri.getPath());
                    }

                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            if (intent != null) {
                final Throwable cropError = UCrop.getError(intent);
                UIUtils.INSTANCE.showShortMessage(mActivity, cropError == null ? mActivity.getString(R.string.status_error) : cropError.getMessage());
            } else {
                UIUtils.INSTANCE.showShortMessage(mActivity, R.string.status_error);
            }
        } else if (intent != null && resultCode == Activity.RESULT_OK && requestCode == LoadMediaFileActivity.Companion.getREQUEST_LOCAL_FILE()) {
            MediaFile localFile = (MediaFile) intent.getSerializableExtra("media");
            if (localFile != null) {
                // A media file with duration above 60000 is rejected with a message, and nothing
                // is stored.
                if (localFile.duration > 60000) {
                    UIUtils.INSTANCE.showShortMessage(mActivity, getResources().getString(R.string.verify_other_pf_video_limit));
                } else {
                    // Shows the video thumbnail in slot 0 of the one-slot video picker and keeps
                    // the video file path in the tag for getApplyInfo.
                    mPlatformVideoView.replace(localFile.videoImgPath, 0);
                    mPlatformVideoView.setTag(localFile.path);
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mStandardTv) {
            // 申请认证标准h5链接
            Message msg = new Message();
            msg.title = getResources().getString(R.string.s_vip_apply_standard_title);
            msg.url = WaquAPI.getInstance().APPLY_VIP_STANDARD;
            // The refer string is passed along with the message to the web view activity.
            msg.refer = "vip_standard";
            CommonWebviewActivity.invoke(getContext(), msg);
        }
    }

}
