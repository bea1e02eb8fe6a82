/*
 * Collects a contact and feedback text, validates both and posts them with app and device details
 * as a multipart request. onCreate turns the title bar's action text into a send button, and
 * onClick routes it to sendMsg. sendMsg validates the input through checkContact and checkInfo,
 * builds the parameters and starts the request. isSending blocks repeat sends until the request
 * ends. Success and auth failure end in sendEnd, which thanks the user, hides the keyboard and
 * finishes; an error keeps the text and the screen open so the user can resend. Only success sets
 * RESULT_OK for the caller.
 */
package com.jx.android.elephant.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.jx.android.elephant.R;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.MultipartStringRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import unnamed.RequestError;

/**
 * feedback.
 */
public class FeedbackActivity extends BaseTitleBarActivity implements View.OnClickListener {

    private EditText mContactEt;
    private EditText mContextEt;

    private boolean isSending;

    /**
     * Opens the screen for a result under request code 157, the same code FeedbackCenterActivity
     * checks before refreshing its list; the caller's refer string travels as the "refer" extra.
     */
    public static void invoke(Activity activity, String refer) {
        Intent intent = new Intent(activity, FeedbackActivity.class);
        intent.putExtra("refer", refer);
        activity.startActivityForResult(intent, 157);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_feedback);

        initTitleBar().mTextAction.setTextColor(getResources().getColor(R.color.red_normal));
        initTitleBar().mTextAction.setText("发送");
        initTitleBar().mTextAction.setVisibility(View.VISIBLE);
        initTitleBar().setTitle(getString(R.string.app_feedback));

        mContactEt = (EditText) findViewById(R.id.et_fb_contact);
        mContextEt = (EditText) findViewById(R.id.et_fb_content);
        // The action text doubles as the send button; onClick compares against it to start
        // sendMsg.
        initTitleBar().mTextAction.setOnClickListener(this);
    }

    @Override
    public String getRefer() {
        return "pfb";
    }

    @Override
    public void onClick(View v) {
        if (v == initTitleBar().mTextAction) {
            sendMsg();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 验证联系方式的正确性
     */
    private boolean checkContact(String contact) {
        // Rules in order: empty fails, more than 25 characters shakes the field and fails, and
        // otherwise the text must pass the mobile, telephone or QQ check. Only a contact that
        // passes is saved to common prefs under flag_feedback_contact before true is returned.
        if (StringUtil.isNull(contact)) {
            CommonUtil.showToast(this, "请填写联系方式", 0);
            return false;
        }
        // For example, a 26-character contact fails here before any format check runs.
        if (contact.length() > 25) {
            mContactEt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));// 抖动动画
            CommonUtil.showToast(this, "联系方式过长", 0);
            return false;
        }
        if (CommonUtil.isMobilePhone(contact)
                || CommonUtil.isTel(contact)
                || CommonUtil.isQQ(contact)) {
            PrefsUtil.saveCommonStringPrefs("flag_feedback_contact", contact);
            return true;
        }
        mContactEt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));// 抖动动画
        CommonUtil.showToast(this, R.string.contact_bad_format, 0);
        return false;
    }


    /**
     * Empty content passes here on purpose, and sendMsg checks for emptiness afterwards. Only text
     * longer than 500 characters fails, with a shake and a toast.
     */
    private boolean checkInfo(String info) {
        if (!StringUtil.isNull(info)) {
            if (info.length() > 500) {
                mContextEt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));// 抖动动画
                CommonUtil.showToast(this, "内容过长", 0);
                return false;
            }
        }
        return true;
    }

    private void sendMsg() {
        // While a request is in flight, further taps on send do nothing.
        if (isSending) {
            return;
        }
        String contact = mContactEt.getEditableText().toString();
        String content = mContextEt.getEditableText().toString();
        // The contact is checked first and the checks short-circuit, so when both fields are bad
        // only the contact error is shown.
        if (!checkContact(contact) || !checkInfo(content)) {
            return;
        }

        // This is needed because checkInfo accepts empty content.
        if (StringUtil.isNull(content)) {
            CommonUtil.showToast(this, "请填写或选择反馈信息", 0);
            return;
        }
        if (StringUtil.isNull(contact)) {
            CommonUtil.showToast(this, "请填写联系方式", 0);
            return;
        }

        CommonUtil.showToast(this, "发送中...", 0);
        // Set just before the request is built; only sendEnd clears it.
        isSending = true;
        final ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("info", content);
        params.put("contact", contact);
        // mSourceRefer is inherited from the base activity.
        params.put("pageSource", mSourceRefer);

        params.put("platform", Config.PLATFORM);
        params.put("appName", Config.PACKAGE_ID);
        params.put("version", Application.getInstance().getVersionName());
        params.put("mobileInfo", Build.BRAND + "_" + Build.MODEL);
        params.put("sysInfo", Build.VERSION.RELEASE);
        params.put("net", NetworkUtil.getNetMode());
        // The device MAC address is sent under the sid key.
        params.put("sid", DeviceUtil.getMacAddress());

        // A uid is added only for a signed-in user who is not a sid user. If the session throws
        // IllegalUserException, it is logged and the feedback is still sent without a uid.
        try {
            UserInfo userInfo = Session.getInstance().getUserInfo();
            if (userInfo != null && !userInfo.isSidUser()) {
                params.put("uid", userInfo.uid);
            }
        } catch (IllegalUserException e) {
            LogUtil.e(e);
        }

        Analytics.getInstance().event("fsc", "refer:" + getRefer());
        // Every callback resets the sending flag; an error keeps the screen open with the text.
        MultipartStringRequestWrapper wrapper = new MultipartStringRequestWrapper() {

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().FEEDBACK;
            }

            @Override
            protected void onSuccess(String result) {
                // Only success reports RESULT_OK, which is what makes FeedbackCenterActivity
                // re-fetch its list and later start FetchFeedbackInfoTask.
                FeedbackActivity.this.setResult(RESULT_OK);
                sendEnd();
            }

            @Override
            protected void onError(int errType, RequestError t) {
                isSending = false;
                CommonUtil.showToast(FeedbackActivity.this, "发送失败，请重试", 0);
            }

            @Override
            protected void onAuthFailure(int errCode) {
                sendEnd();
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                return params;
            }
        };
        wrapper.start(1);
    }

    /**
     * The thank-you toast also shows after an auth failure. The keyboard is hidden
     * using the content field's window token before finish.
     */
    private void sendEnd() {
        isSending = false;
        CommonUtil.showToast(this, "谢谢你的反馈", 0);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mContextEt.getWindowToken(), 0);
        }
        finish();
    }

}
