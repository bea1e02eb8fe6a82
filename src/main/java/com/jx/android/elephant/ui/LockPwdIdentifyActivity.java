/*
 * Verifies the user with a one-time code sent to their bound mobile number before a new unlock
 * pattern may be set. GetCodeTask requests the code, and any response that reaches onSuccess
 * starts a 60-second VerifyTimerTask countdown that keeps the get-code button disabled. The two
 * share mLimitTime as their counter. Submitting a non-empty code opens LockSettingActivity in
 * update mode with that code. Its RESULT_OK is forwarded to this activity's caller, which lets
 * LockCheckingActivity finish in turn.
 */
package com.jx.android.elephant.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.components.SimpleGsonRequestWrapper;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.ResultInfoContent;
import com.jx.android.elephant.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.RequestError;

public class LockPwdIdentifyActivity extends BaseTitleBarActivity implements View.OnClickListener {

    /**
     * Seconds to wait before the code may be requested again; copied into mLimitTime on each
     * response that reaches onSuccess.
     */
    private static final int AUTO_CODE_COUNT_DOWN = 60;

    /**
     * 手机验证码输入框
     */
    private TextView mCodeEdt;

    private TextView mGetCodeTv;

    /**
     * Remaining countdown seconds. GetCodeTask.onSuccess writes it, and VerifyTimerTask decrements
     * it on the UI thread.
     */
    private int mLimitTime = 0;

    private TextView mCodeStatusTv;

    private TextView mSubmitTv;

    /**
     * At most one timer is live: a new response cancels the previous timer before replacing it,
     * and onDestroy cancels the last one.
     */
    private Timer mVerifyCodeTimer;

    private ProgressDialog mProBar;

    public static void invoke(Activity activity) {
        Intent reIntent = new Intent(activity, LockPwdIdentifyActivity.class);
        // LockCheckingActivity.onActivityResult matches request code 156 to forward the reset
        // result.
        activity.startActivityForResult(reIntent, 156);
    }

    @Override
    public String getRefer() {
        return "p_indetify_code";
    }

    @Override
    public long getReferSeq() {
        return super.getReferSeq();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_indetify_code);
        initView();
        registerListener();
    }

    @Override
    protected void onDestroy() {
        // Stops further ticks once the activity is destroyed; each tick also checks isFinishing.
        if (mVerifyCodeTimer != null) {
            mVerifyCodeTimer.cancel();
        }
        super.onDestroy();
    }

    private void initView() {
        initTitleBar().setTitle("手机验证");
        mCodeEdt = (TextView) findViewById(R.id.edt_validate_code);
        mCodeStatusTv = (TextView) findViewById(R.id.tv_send_code_status);
        mGetCodeTv = (TextView) findViewById(R.id.tv_get_code);
        mSubmitTv = (TextView) findViewById(R.id.tv_submit);
        // Shows the bound mobile number of the session's current user.
        mCodeStatusTv.setText("发送验证码到手机:" + Session.getInstance().getCurUserInfo().bindMobile);
    }

    private void registerListener() {
        mGetCodeTv.setOnClickListener(this);
        mSubmitTv.setOnClickListener(this);
        mCodeEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Submit is enabled and shown in red only while the trimmed code is non-empty; a
                // code of only spaces counts as empty.
                if (StringUtil.isNull(mCodeEdt.getText().toString().trim())) {
                    mSubmitTv.setEnabled(false);
                    mSubmitTv.setBackgroundResource(R.drawable.bg_corner_8c_5);
                } else {
                    mSubmitTv.setEnabled(true);
                    mSubmitTv.setBackgroundResource(R.drawable.bg_corner_red_main_5);
                }
            }
        });
    }

    private void hideProDialog() {
        if (mProBar != null && !isFinishing() && mProBar.isShowing()) {
            mProBar.dismiss();
        }
    }

    private void showProDialog(String msg) {
        if (!isFinishing() && StringUtil.isNotNull(msg)) {
            mProBar = ProgressDialog.show(this, null, msg, false, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 154: result of LockSettingActivity
        if (requestCode == 154 && resultCode == Activity.RESULT_OK) {
            // Relays LockSettingActivity's result intent, which carries the new pattern under
            // flag_lock_pwd.
            setResult(Activity.RESULT_OK,data);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mGetCodeTv) {
            // Any view other than the get-code button is the submit button, since only these two
            // are given this listener.
            new GetCodeTask(this).start(ResultInfoContent.class);
        } else {
            if (StringUtil.isNull(mCodeEdt.getText().toString().trim())) {
                CommonUtil.showToast("请填写验证码");
            } else {
                // With isUpdate true, LockSettingActivity calls the update endpoint and sends this
                // trimmed code along with the new pattern.
                LockSettingActivity.invoke(this, true, mCodeEdt.getText().toString().trim());
            }
        }
    }

    private static class GetCodeTask extends SimpleGsonRequestWrapper<ResultInfoContent> {
        private WeakReference<LockPwdIdentifyActivity> mWeak;

        private GetCodeTask(LockPwdIdentifyActivity activity) {
            mWeak = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                LockPwdIdentifyActivity activity = mWeak.get();
                activity.showProDialog(activity.getString(R.string.login_getting_code));
                // Disabled at once so repeated taps cannot send several requests. Only
                // showErrorMsg or the end of the countdown enables it again.
                activity.mGetCodeTv.setEnabled(false);
            }
        }

        @Override
        protected String generalUrl() {
            ParamBuilder paramBuilder = new ParamBuilder();
            paramBuilder.append("scene", "passwd");
            // Builds a GET URL for the login-code endpoint with scene=passwd.
            return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().USER_GET_LOGIN_CODE);
        }

        @Override
        protected void onAuthFailure(int errorNo) {
            showErrorMsg();
            if (errorNo == 403) {
                BullApplication.getInstance().logout("");
            }
        }

        @Override
        protected void onError(int errorNo, RequestError re) {
            showErrorMsg();
        }

        @Override
        protected void onSuccess(ResultInfoContent content) {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                LockPwdIdentifyActivity activity = mWeak.get();
                activity.hideProDialog();
                // The countdown starts for every response that reaches here, including ones with
                // success false, so the button stays locked for 60 seconds either way.
                activity.mLimitTime = (AUTO_CODE_COUNT_DOWN);
                if (activity.mVerifyCodeTimer != null) {
                    activity.mVerifyCodeTimer.cancel();
                }
                // A daemon timer that fires at once and then every second, so the first tick
                // already shows 59s.
                activity.mVerifyCodeTimer = new Timer(true);
                activity.mVerifyCodeTimer.schedule(new VerifyTimerTask(activity), 0, 1000);
                activity.mGetCodeTv.setBackgroundResource(R.drawable.bg_corner_gray38_5);
                // The toast defaults to the send-failure text. It becomes the sending text on
                // success, or the server's non-empty msg on a rejected request.
                String subMsg = activity.getString(R.string.login_send_code_fail);
                if (content != null) {
                    if (content.success) {
                        activity.mCodeStatusTv.setText("已发送验证码到手机:" + Session.getInstance().getCurUserInfo().bindMobile);
                        subMsg = activity.getString(R.string.login_sending_code);
                    } else {
                        if (StringUtil.isNotNull(content.msg)) {
                            subMsg = content.msg;
                        }
                    }
                }
                CommonUtil.showToast(subMsg);
            }
        }

        /**
         * Restores the status line to its pre-send wording and re-enables the button so the user
         * can retry at once.
         */
        private void showErrorMsg() {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                LockPwdIdentifyActivity activity = mWeak.get();
                activity.hideProDialog();
                activity.mCodeStatusTv.setText("发送验证码到手机:" + Session.getInstance().getCurUserInfo().bindMobile);
                activity.mGetCodeTv.setEnabled(true);
                CommonUtil.showToast(activity.getString(R.string.login_send_code_fail));
            }
        }
    }

    /**
     * 验证码发送计时器
     */
    private static class VerifyTimerTask extends TimerTask {
        /**
         * Format pattern for the countdown label, filled in with the remaining seconds.
         */
        private String mLoadStr;
        private WeakReference<LockPwdIdentifyActivity> mOwner;

        private VerifyTimerTask(LockPwdIdentifyActivity activity) {
            mOwner = new WeakReference<>(activity);
            mLoadStr = "%1$ds";
        }

        @Override
        public void run() {
            LockPwdIdentifyActivity activity = mOwner.get();
            if (null != activity && !activity.isFinishing()) {
                // Timer ticks run on the timer's background thread, so changes to views are posted
                // to the UI thread.
                activity.runOnUiThread(() -> {
                    // Trace from 60: each tick pre-decrements and shows 59s, 58s, down to 1s. The
                    // next tick sees 1, restores the re-get label and red background, and cancels
                    // the task.
                    if (activity.mLimitTime > 1) {
                        activity.mGetCodeTv.setEnabled(false);
                        activity.mGetCodeTv.setText(String.format(mLoadStr, --activity.mLimitTime));
                        activity.mGetCodeTv.setBackgroundResource(R.drawable.bg_corner_8c_5);
                    } else {
                        activity.mGetCodeTv.setEnabled(true);
                        activity.mGetCodeTv.setText(activity.getString(R.string.login_re_get_pwd_code));
                        activity.mGetCodeTv.setBackgroundResource(R.drawable.bg_corner_red_main_5);
                        cancelSelf();
                    }
                });
            }
        }

        /**
         * Stops only this task's future runs. The owning Timer is left for onDestroy or the next
         * request to cancel.
         */
        private void cancelSelf() {
            this.cancel();
        }
    }
}
