/*
 * Lets the logged-in user set or change a password using an SMS verification code sent to their
 * bound mobile number. Tapping the get-code control runs GetCodeTask. Its success callback starts
 * a one-second VerifyTimerTask that counts mLimitTime down on the UI thread and then re-enables
 * the control. Submit runs local checks in a fixed order, then ChangePwdTask posts the code and
 * password and closes the screen when the server reports success. Both tasks and the timer hold
 * the activity weakly and share the progress dialog and the countdown field.
 */
package com.jx.android.elephant.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.components.SimpleGsonRequestWrapper;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.ResultInfoContent;
import com.jx.android.elephant.ui.abs.BaseTitleBarActivity;
import com.jx.android.elephant.utils.UIUtils;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.CoreUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.support.annotation.NonNull;
import unnamed.RequestError;

/**
 * 修改密码界面
 */
public class SetPwdActivity extends BaseTitleBarActivity implements View.OnClickListener {
    /**
     * Countdown length in seconds; the timer ticks once per second.
     */
    private static final int AUTO_CODE_COUNT_DOWN = 60;

    private TextView mPhoneTv;
    private EditText mRePwdEdt, mSurePwdEdt, mValidateCodeEdt;
    private TextView mSubmitTv, mGetCodeTv;
    private Timer mVerifyCodeTimer;
    private ProgressDialog mProBar;
    /**
     * Remaining seconds before the code can be requested again. GetCodeTask.onSuccess sets it, and
     * VerifyTimerTask decrements it on the UI thread.
     */
    private int mLimitTime = 0;


    public static void invoke(Activity activity) {
        Intent intent = new Intent(activity, SetPwdActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public String getRefer() {
        return "set_pwd";
    }


    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_set_pwd);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVerifyCodeTimer != null) {
            mVerifyCodeTimer.cancel();
        }
    }

    private void initView() {
        initTitleBar().setTitle("设置/修改密码");
        mPhoneTv = (TextView) findViewById(R.id.tv_user_phone);
        mValidateCodeEdt = (EditText) findViewById(R.id.edt_validate_code);
        mGetCodeTv = (TextView) findViewById(R.id.tv_get_code);
        mRePwdEdt = (EditText) findViewById(R.id.edt_re_set_pwd);
        mSurePwdEdt = (EditText) findViewById(R.id.edt_sure_pwd);
        mSubmitTv = (TextView) findViewById(R.id.tv_submit);

        mPhoneTv.setText(Session.getInstance().getCurUserInfo().bindMobile);
        mSubmitTv.setOnClickListener(this);
        mGetCodeTv.setOnClickListener(this);
    }

    private void hideProDialog() {
        // Safe to call when no dialog was ever shown, or after the activity started finishing.
        if (mProBar != null && !isFinishing() && mProBar.isShowing()) {
            mProBar.dismiss();
        }
    }

    private void showProDialog(String message) {
        if (!isFinishing() && StringUtil.isNotNull(message)) {
            // The dialog cannot be cancelled by the user, so it stays until hideProDialog runs. An
            // empty message shows nothing.
            mProBar = ProgressDialog.show(this, null, message, false, false);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mSubmitTv) {
            checkPwd();
        } else if (view == mGetCodeTv) {
            // The offline check comes before disabling the control, so an offline tap leaves it
            // usable.
            if (!NetworkUtil.isConnected(this)) {
                UIUtils.INSTANCE.showShortMessage(this, R.string.no_net_error);
                return;
            }
            mValidateCodeEdt.requestFocus();
            mGetCodeTv.setEnabled(false);
            mGetCodeTv.setText(getString(R.string.login_getting_code));
            new GetCodeTask(this).start(ResultInfoContent.class);
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: code present, password
     * present, minimum length, composition, confirmation present, match.
     */
    private void checkPwd() {
        String code = mValidateCodeEdt.getText().toString().trim();
        if (StringUtil.isNull(code)) {
            CommonUtil.showToast("请输入验证码");
            return;
        }
        String pwd = mRePwdEdt.getText().toString().trim();
        if (StringUtil.isNull(pwd)) {
            CommonUtil.showToast("请设置密码");
            return;
        }
        // Only the lower bound is checked here. A password over 20 characters passes this step and
        // is rejected by the pattern below with the letters-and-digits message instead.
        if (pwd.length() < 6) {
            CommonUtil.showToast("密码设置6—20位");
            return;
        }
        // 6-20 letters and digits, not all digits and not all letters
        Pattern p = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$");
        // Examples: "abc123" matches, "123456" fails the all-digits lookahead, "abcdef" fails the
        // all-letters lookahead, and "abc_12" fails because "_" is outside the character class.
        Matcher m = p.matcher(pwd);
        if (!m.matches()) {
            CommonUtil.showToast("密码需要包含数字和字母");
            return;
        }
        String surePwd = mSurePwdEdt.getText().toString().trim();
        if (StringUtil.isNull(surePwd)) {
            CommonUtil.showToast("请确认密码");
            return;
        }
        // Both values are trimmed before comparing, so surrounding spaces do not cause a mismatch.
        if (!pwd.equals(surePwd)) {
            CommonUtil.showToast("密码需保持一致");
            return;
        }
        // The code and password are captured now, so later edits to the fields do not affect the
        // request already started.
        new ChangePwdTask(this, code, pwd).start(1, ResultInfoContent.class);
    }

    /**
     * Runs on the Timer's background thread and moves all view work onto the UI thread. It stops
     * doing anything once the activity is gone or finishing.
     */
    private static class VerifyTimerTask extends TimerTask {
        private WeakReference<SetPwdActivity> mOwner;
        private String mLoadStr;

        private VerifyTimerTask(SetPwdActivity owner) {
            this.mOwner = new WeakReference<>(owner);
            mLoadStr = "%1$ds";
        }

        @Override
        public void run() {
            final SetPwdActivity owner = mOwner.get();
            if (owner != null && !owner.isFinishing()) {
                owner.runOnUiThread(() -> {
                    // Trace from 60: the first tick decrements to 59 and shows "59s". When the
                    // tick that starts at 2 shows "1s", the next tick sees 1 and re-enables the
                    // control with the re-get text. That is 60 ticks, about 59 seconds.
                    if (owner.mLimitTime > 1) {
                        owner.mGetCodeTv.setEnabled(false);
                        owner.mGetCodeTv.setText(String.format(mLoadStr, --owner.mLimitTime));
                    } else {
                        owner.mGetCodeTv.setEnabled(true);
                        owner.mGetCodeTv.setText(owner.getString(R.string.login_re_get_pwd_code));
                        cancelSelf();
                    }
                });
            }
        }

        /**
         * Cancels this task and the owner's mVerifyCodeTimer.
         */
        private void cancelSelf() {
            this.cancel();
            SetPwdActivity owner = mOwner.get();
            if (owner != null && owner.mVerifyCodeTimer != null) {
                owner.mVerifyCodeTimer.cancel();
            }
        }
    }

    private static class GetCodeTask extends SimpleGsonRequestWrapper<ResultInfoContent> {
        private WeakReference<SetPwdActivity> mWeak;

        private GetCodeTask(SetPwdActivity leader) {
            mWeak = new WeakReference<>(leader);
        }

        @Override
        protected void onPreExecute() {
            // Also disables the get-code control here, in addition to the click handler, while the
            // request is in flight.
            if (mWeak == null || mWeak.get() == null || mWeak.get().isFinishing()) {
                return;
            }
            SetPwdActivity owner = mWeak.get();
            owner.showProDialog(owner.getString(R.string.login_getting_code));
            owner.mGetCodeTv.setEnabled(false);
        }

        @Override
        protected String generalUrl() {
            ParamBuilder builder = new ParamBuilder();
            builder.append("scene", "resetPwd");
            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().USER_GET_LOGIN_CODE);
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            showErrorMsg();
            // A 403 also logs the user out, after the error text has been restored.
            if (errorCode == 403) {
                BullApplication.getInstance().logout("");
            }
        }

        @Override
        protected void onError(int errorCode, RequestError result) {
            showErrorMsg();
        }

        @Override
        protected void onSuccess(ResultInfoContent result) {
            if (mWeak == null || mWeak.get() == null || mWeak.get().isFinishing()) {
                return;
            }
            SetPwdActivity owner = mWeak.get();
            owner.hideProDialog();
            // The countdown starts on any success callback, before result.success is read. The
            // control therefore stays locked for the full 60 seconds even when the server reports
            // that sending failed.
            owner.mLimitTime = AUTO_CODE_COUNT_DOWN;
            // Uses a daemon timer so it cannot keep the process alive. The first tick runs
            // immediately and later ticks run every 1000 ms.
            owner.mVerifyCodeTimer = new Timer(true);
            owner.mVerifyCodeTimer.schedule(new VerifyTimerTask(owner), 0, 1000);
            // The toast defaults to the send-failure text. It becomes the sending text on success,
            // or the server's message when one is given.
            String msg = owner.getString(R.string.login_send_code_fail);
            if (result != null) {
                if (result.success) {
                    msg = owner.getString(R.string.login_sending_code);
                } else if (StringUtil.isNotNull(result.msg)) {
                    msg = result.msg;
                }
            }
            CommonUtil.showToast(msg);
        }

        /**
         * Puts the get-code control back to its initial enabled text, so the user can retry at
         * once without a countdown.
         */
        private void showErrorMsg() {
            if (mWeak == null || mWeak.get() == null || mWeak.get().isFinishing()) {
                return;
            }
            SetPwdActivity owner = mWeak.get();
            owner.hideProDialog();
            owner.mGetCodeTv.setEnabled(true);
            owner.mGetCodeTv.setText(owner.getString(R.string.login_get_validate_code));
            CommonUtil.showToast(owner.getString(R.string.login_send_code_fail));
        }
    }


    private static class ChangePwdTask extends SimpleGsonRequestWrapper<ResultInfoContent> {
        private WeakReference<SetPwdActivity> mWeak;
        private String mPwd;
        private String mValidateCode;

        private ChangePwdTask(SetPwdActivity leader, String code, String pwd) {
            mWeak = new WeakReference<>(leader);
            mValidateCode = code;
            mPwd = pwd;
        }

        @Override
        protected void onPreExecute() {
            if (mWeak == null || mWeak.get() == null || mWeak.get().isFinishing()) {
                return;
            }
            SetPwdActivity owner = mWeak.get();
            owner.showProDialog(owner.getString(R.string.s_changing_pwd));
        }

        @Override
        protected String generalUrl() {
            // No query parameters are added; the password and code go in the body from
            // getPostParams.
            return WaquAPI.getInstance().USER_RESET_PWD;
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
            // The password is passed through CoreUtil.ms with an empty second argument before
            // sending; the code is sent as typed, after trimming.
            params.put("passwd", CoreUtil.ms(mPwd, ""));
            params.put("checkCode", mValidateCode);
            return params;
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            showErrorMsg();
            if (errorCode == 403) {
                BullApplication.getInstance().logout("");
            }
        }

        @Override
        protected void onError(int errorCode, RequestError result) {
            showErrorMsg();
        }

        @Override
        protected void onSuccess(ResultInfoContent result) {
            if (mWeak == null || mWeak.get() == null || mWeak.get().isFinishing()) {
                return;
            }
            SetPwdActivity owner = mWeak.get();
            owner.hideProDialog();
            // Used for a null result or an unsuccessful one that carries no server message.
            String msg = owner.getString(R.string.s_changing_pwd_fail);
            if (result != null) {
                if (result.success) {
                    msg = owner.getString(R.string.s_changing_pwd_success);
                    CommonUtil.showToast(msg);
                    // The screen closes only when the server reports success; on failure the user
                    // stays on the form to retry.
                    owner.finish();
                } else {
                    if (StringUtil.isNotNull(result.msg)) {
                        msg = result.msg;
                    }
                    CommonUtil.showToast(msg);
                }
            } else {
                CommonUtil.showToast(msg);
            }
        }

        /**
         * Unlike GetCodeTask's version, this touches no controls; it only dismisses the dialog and
         * shows the failure toast.
         */
        private void showErrorMsg() {
            if (mWeak == null || mWeak.get() == null || mWeak.get().isFinishing()) {
                return;
            }
            SetPwdActivity owner = mWeak.get();
            owner.hideProDialog();
            CommonUtil.showToast(owner.getString(R.string.s_changing_pwd_fail));
        }
    }
}
