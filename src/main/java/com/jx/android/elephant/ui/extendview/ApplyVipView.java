/*
 * A form view that inflates the VIP application layout and gathers identity, contact and optional
 * third-party platform proof into one ApplyInfo. Picture slots report taps through the
 * picture-select callbacks, which start the photo picker or the local media picker and record
 * which slot and file are pending. The hosting activity must pass its results to onActivityResult,
 * which crops photos, places them in the pending slot, and checks and stores a chosen video.
 * getApplyInfo reads every field at call time and fills the same ApplyInfo instance on each call.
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

public class ApplyVipView extends LinearLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        PictureSelectView.OnPictureSelectListener{
    /**
     * Initialized after the superclass constructor runs, so getContext() is already set; the cast
     * throws if the view is placed in a context that is not a BaseActivity.
     */
    private BaseActivity mActivity = (BaseActivity) getContext();

    private EditText mNameEt;
    private EditText mCardCodeEt;
    private RadioGroup mCardTypeRg;
    private PictureSelectView mCardPicView;

    private EditText mPhoneEt;
    private EditText mWeiXinEt;
    private EditText mQQEt;
    private EditText mNickNameEt;

    private RadioGroup mThirdPlatformRg;
    private EditText mPlatformNameEt;
    private EditText mPlatformIdEt;
    private EditText mPlatformFansEt;
    private PictureSelectView mPlatformPicView;
    private PictureSelectView mPlatformVideoView;

    private CheckBox mCheckbox;
    private TextView mStandardTv;
    private TextView mApplyTipTv;

    /**
     * Built once per view and mutated by getApplyInfo, so callers keep getting the same object
     * back.
     */
    private ApplyInfo mApplyInfo;


    /**
     * All three constructors run the same setup: inflate, bind fields, set slot limits, create an
     * empty ApplyInfo and register this view as listener.
     */
    public ApplyVipView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_verify_vip, this);

        mNameEt = (EditText) findViewById(R.id.et_name);
        mCardCodeEt = (EditText) findViewById(R.id.et_identity_code);
        mCardTypeRg = (RadioGroup) findViewById(R.id.rg_card_type);
        mCardPicView = (PictureSelectView) findViewById(R.id.v_select_card_pic);
        // The card picture view gets four slots; getApplyInfo depends on that exact size when it
        // picks the front and back images.
        mCardPicView.setMax(4, true);

        mPhoneEt = (EditText) findViewById(R.id.et_phone);
        mWeiXinEt = (EditText) findViewById(R.id.et_weixin);
        mQQEt = (EditText) findViewById(R.id.et_qq);
        mNickNameEt = (EditText)findViewById(R.id.et_nickname);

        mThirdPlatformRg = (RadioGroup) findViewById(R.id.rg_third_platform);
        mPlatformNameEt = (EditText) findViewById(R.id.et_platform_name);
        mPlatformIdEt = (EditText) findViewById(R.id.et_platform_id);
        mPlatformFansEt = (EditText) findViewById(R.id.et_platform_fans);
        mPlatformPicView = (PictureSelectView) findViewById(R.id.view_select_platform_pic);
        mPlatformPicView.setMax(6);
        mPlatformVideoView = (PictureSelectView) findViewById(R.id.view_select_platform_video);
        mPlatformVideoView.setMax(1);

        mCheckbox = (CheckBox) findViewById(R.id.cb_apply_standard);
        mStandardTv = (TextView) findViewById(R.id.tv_apply_standard);
        mApplyTipTv = (TextView) findViewById(R.id.tv_apply_delay_tip);

        mApplyInfo = new ApplyInfo();
        mApplyInfo.identity = new ApplyInfo.Identity();
        mApplyInfo.proof = new ApplyInfo.Proof();


        mThirdPlatformRg.setOnCheckedChangeListener(this);
        mCardPicView.setOnPictureSelectListener(this);
        mPlatformPicView.setOnPictureSelectListener(this);
        mPlatformVideoView.setOnPictureSelectListener(this);

        mStandardTv.setOnClickListener(this);

        // Prefills the nickname from the current session user so the field starts with the
        // account's existing name.
        mNickNameEt.setText(Session.getInstance().getCurUserInfo().nickName);

    }

    public ApplyVipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_verify_vip, this);

        mNameEt = (EditText) findViewById(R.id.et_name);
        mCardCodeEt = (EditText) findViewById(R.id.et_identity_code);
        mCardTypeRg = (RadioGroup) findViewById(R.id.rg_card_type);
        mCardPicView = (PictureSelectView) findViewById(R.id.v_select_card_pic);
        mCardPicView.setMax(4, true);

        mPhoneEt = (EditText) findViewById(R.id.et_phone);
        mWeiXinEt = (EditText) findViewById(R.id.et_weixin);
        mQQEt = (EditText) findViewById(R.id.et_qq);
        mNickNameEt = (EditText)findViewById(R.id.et_nickname);

        mThirdPlatformRg = (RadioGroup) findViewById(R.id.rg_third_platform);
        mPlatformNameEt = (EditText) findViewById(R.id.et_platform_name);
        mPlatformIdEt = (EditText) findViewById(R.id.et_platform_id);
        mPlatformFansEt = (EditText) findViewById(R.id.et_platform_fans);
        mPlatformPicView = (PictureSelectView) findViewById(R.id.view_select_platform_pic);
        mPlatformPicView.setMax(6);
        mPlatformVideoView = (PictureSelectView) findViewById(R.id.view_select_platform_video);
        mPlatformVideoView.setMax(1);

        mCheckbox = (CheckBox) findViewById(R.id.cb_apply_standard);
        mStandardTv = (TextView) findViewById(R.id.tv_apply_standard);
        mApplyTipTv = (TextView) findViewById(R.id.tv_apply_delay_tip);

        mApplyInfo = new ApplyInfo();
        mApplyInfo.identity = new ApplyInfo.Identity();
        mApplyInfo.proof = new ApplyInfo.Proof();


        mThirdPlatformRg.setOnCheckedChangeListener(this);
        mCardPicView.setOnPictureSelectListener(this);
        mPlatformPicView.setOnPictureSelectListener(this);
        mPlatformVideoView.setOnPictureSelectListener(this);

        mStandardTv.setOnClickListener(this);

        mNickNameEt.setText(Session.getInstance().getCurUserInfo().nickName);
    }

    public ApplyVipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_verify_vip, this);

        mNameEt = (EditText) findViewById(R.id.et_name);
        mCardCodeEt = (EditText) findViewById(R.id.et_identity_code);
        mCardTypeRg = (RadioGroup) findViewById(R.id.rg_card_type);
        mCardPicView = (PictureSelectView) findViewById(R.id.v_select_card_pic);
        mCardPicView.setMax(4, true);

        mPhoneEt = (EditText) findViewById(R.id.et_phone);
        mWeiXinEt = (EditText) findViewById(R.id.et_weixin);
        mQQEt = (EditText) findViewById(R.id.et_qq);
        mNickNameEt = (EditText)findViewById(R.id.et_nickname);

        mThirdPlatformRg = (RadioGroup) findViewById(R.id.rg_third_platform);
        mPlatformNameEt = (EditText) findViewById(R.id.et_platform_name);
        mPlatformIdEt = (EditText) findViewById(R.id.et_platform_id);
        mPlatformFansEt = (EditText) findViewById(R.id.et_platform_fans);
        mPlatformPicView = (PictureSelectView) findViewById(R.id.view_select_platform_pic);
        mPlatformPicView.setMax(6);
        mPlatformVideoView = (PictureSelectView) findViewById(R.id.view_select_platform_video);
        mPlatformVideoView.setMax(1);

        mCheckbox = (CheckBox) findViewById(R.id.cb_apply_standard);
        mStandardTv = (TextView) findViewById(R.id.tv_apply_standard);
        mApplyTipTv = (TextView) findViewById(R.id.tv_apply_delay_tip);

        mApplyInfo = new ApplyInfo();
        mApplyInfo.identity = new ApplyInfo.Identity();
        mApplyInfo.proof = new ApplyInfo.Proof();


        mThirdPlatformRg.setOnCheckedChangeListener(this);
        mCardPicView.setOnPictureSelectListener(this);
        mPlatformPicView.setOnPictureSelectListener(this);
        mPlatformVideoView.setOnPictureSelectListener(this);

        mStandardTv.setOnClickListener(this);

        mNickNameEt.setText(Session.getInstance().getCurUserInfo().nickName);
    }

    /**
     * Snapshots the current form state into mApplyInfo; nothing is validated here, so empty fields
     * come back as empty strings.
     */
    public ApplyInfo getApplyInfo(){
        mApplyInfo.isAgreeAgent = mCheckbox.isChecked();
        mApplyInfo.contact = mNameEt.getText().toString();
        mApplyInfo.phone = mPhoneEt.getText().toString();
        mApplyInfo.wechat = mWeiXinEt.getText().toString();
        mApplyInfo.qq = mQQEt.getText().toString();
        // Only the nickname is trimmed; the other text fields are passed through as typed.
        mApplyInfo.nickName = mNickNameEt.getText().toString().trim();

        // Anything other than the identity-card button, including nothing checked (id -1), is
        // reported as "other".
        mApplyInfo.identity.type = isSFZ()? "sfz":"other";
        mApplyInfo.identity.idNo = mCardCodeEt.getText().toString();
        List<String> picList = mCardPicView.getPathList();
        // Only a full four-entry list is used, and only entries 1 and 3 are taken as front and
        // back; any other size clears both paths rather than leaving stale values.
        if(!CommonUtil.isEmpty(picList) && picList.size() == 4){
            mApplyInfo.identity.frontImgPath = picList.get(1);
            mApplyInfo.identity.backImgPath = picList.get(3);
        }else{
            mApplyInfo.identity.frontImgPath = "";
            mApplyInfo.identity.backImgPath = "";
        }

        if(isCheckedPlatform()){
            // proof is set to null when the platform option is off, so a later call with the
            // option on has to rebuild it.
            if(mApplyInfo.proof == null){
                mApplyInfo.proof = new ApplyInfo.Proof();
            }
            mApplyInfo.proof.platform = mPlatformNameEt.getText().toString();
            mApplyInfo.proof.platformId = mPlatformIdEt.getText().toString();
            mApplyInfo.proof.fansCount = mPlatformFansEt.getText().toString();
            // The proof picture list is taken as the view returns it, with no size or emptiness
            // check.
            mApplyInfo.proof.proofsPath = mPlatformPicView.getPathList();
            if(CommonUtil.isEmpty(mPlatformVideoView.getPathList())){
                mApplyInfo.proof.videoPath = "";
            }else{
                // The video slot only shows a thumbnail; the real video path lives in the view's
                // tag, stored when a video is accepted in onActivityResult.
                mApplyInfo.proof.videoPath = (String) mPlatformVideoView.getTag();
            }
        }else{
            // Dropping proof entirely marks the application as having no platform section.
            mApplyInfo.proof = null;
        }

        return mApplyInfo;
    }

    public void setApplyTip(String tip){
        mApplyTipTv.setText(tip);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the platform group toggles the platform block; any id other than the yes button,
        // including a cleared group, hides it.
        if(group == mThirdPlatformRg){
            if(checkedId == R.id.rb_third_platform_yes){
                findViewById(R.id.llayout_platform_info).setVisibility(VISIBLE);
            }else{
                findViewById(R.id.llayout_platform_info).setVisibility(GONE);
            }
        }

    }

    private boolean isSFZ(){
        return (mCardTypeRg.getCheckedRadioButtonId() == R.id.rb_identity_card);
    }

    private boolean isCheckedPlatform(){
        return (mThirdPlatformRg.getCheckedRadioButtonId() == R.id.rb_third_platform_yes);
    }

    private Uri mSelectPath;
    private int mAddPicturePos;
    private PictureSelectView mPictureSelectView;
    @Override
    public void onPictureAdd(@NonNull View view, int pos) {
        mAddPicturePos = pos;
        mPictureSelectView = (PictureSelectView) view;
        if(view == mPlatformVideoView){
            // The video view goes to the local media picker, whose result is handled in the
            // REQUEST_LOCAL_FILE branch.
            LoadMediaFileActivity.Companion.invoke(mActivity, true);
        }else{
            // A fresh timestamp-named file in the images directory is used as the camera output
            // and later as the crop destination.
            mSelectPath = Uri.fromFile(new File(FileHelper.getImagesDir() + System.currentTimeMillis() + ".jpg"));
            UIUtils.INSTANCE.showSystemPictureSelect(mActivity, mSelectPath);
        }
    }

    @Override
    public void onPictureDelete(@NonNull View view, @NonNull String url, int pos) {
        // Card slots are cleared in place instead of removed, so the positions stay fixed and
        // getApplyInfo can still find front and back by index.
        if(view == mCardPicView){
            mCardPicView.replace(null, pos);
        }else {
            ((PictureSelectView)view).delete(url);
        }
    }

    @Override
    public void onClick(View v) {
        // The only registered click target is the standard text, which opens the application
        // standard page in the common web view.
        if (v == mStandardTv) {
            Message message = new Message();
            message.title = getResources().getString(R.string.s_vip_apply_standard_title);
            message.url = WaquAPI.getInstance().APPLY_VIP_STANDARD;
            message.refer = "vip_standard";
            CommonWebviewActivity.invoke(getContext(), message);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == EditProfileActivity.Companion.getREQUEST_CODE_IMAGE()) {
            Uri sourcePath = null;
            // A gallery pick returns a content Uri in data; a camera capture, or no data at all,
            // means the photo was written to mSelectPath.
            if (data != null && !(data.getAction() != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(data.getAction()))) {
                sourcePath = data.getData();
                if (sourcePath == null) {
                    sourcePath = mSelectPath;
                }
            } else {
                sourcePath = mSelectPath;
            }

            UCrop.Options options = new UCrop.Options();
            options.k(ContextCompat.getColor(mActivity, R.color.black));
            options.l(ContextCompat.getColor(mActivity, R.color.black));
            options.a(90);
            options.d(true);

            // 设置源uri及目标uri
            UCrop.of(sourcePath, mSelectPath)
                    .withOptions(options)
                    .start(mActivity);
        }

        // 69: uCrop crop request code, 96: uCrop error result code
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // For example, tapping card slot 3 and cropping replaces slot 3, while a crop for the
            // platform picture view is appended to the end.
            if (data != null && mActivity != null) {
                final Uri resultUri = UCrop.getOutput(data);
                if(resultUri != null){
                    if(mPictureSelectView == mCardPicView){
                        mPictureSelectView.replace(resultUri.getPath(), mAddPicturePos);
                    }else {
                        mPictureSelectView.add(resultUri.getPath());
                    }
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            if (data != null) {
                final Throwable cropError = UCrop.getError(data);
                // Shows the crop error's message, or the generic error string when no Throwable is
                // attached.
                UIUtils.INSTANCE.showShortMessage(mActivity, cropError == null ? mActivity.getString(R.string.status_error) : cropError.getMessage());
            } else {
                UIUtils.INSTANCE.showShortMessage(mActivity, R.string.status_error);
            }
        } else if (data != null && resultCode == Activity.RESULT_OK && requestCode == LoadMediaFileActivity.Companion.getREQUEST_LOCAL_FILE()) {
            MediaFile mediaFile = (MediaFile) data.getSerializableExtra("media");
            if(mediaFile != null){
                // 60 * 1000L is 60 seconds in milliseconds; a 61-second video, for example, is
                // rejected and the slot is left unchanged.
                if(mediaFile.duration > 60 * 1000L){
                    UIUtils.INSTANCE.showShortMessage(mActivity, getResources().getString(R.string.verify_other_pf_video_limit));
                    return;
                }
                // The thumbnail always goes into slot 0 of the one-slot video view, replacing any
                // earlier choice, and the playable path is kept in the tag for getApplyInfo.
                mPlatformVideoView.replace(mediaFile.videoImgPath, 0);
                mPlatformVideoView.setTag(mediaFile.path);
            }
        }
    }

}
