/*
 * Resets the account password by phone: the user requests an SMS code, then submits the phone, the
 * code and a new password. When the "sp_flag_check_ticket" pref is set, the code request first
 * goes through VerifyPopupActivity, and the ticket it returns is added to the request. GetCodeTask
 * and ChangePwdTask hold the activity only through weak references, so callbacks after the screen
 * closes do nothing. A code response starts a daemon Timer running VerifyTimerTask, which counts
 * mLimitTime down once a second and re-enables the code button at the end. A successful reset
 * shows a toast and closes the screen.
 */
package com.jx.android.elephant.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.components.SimpleGsonRequestWrapper;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.ResultInfoContent;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.jx.android.elephant.utils.UIUtils;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.CoreUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import android.support.annotation.NonNull;
import unnamed.RequestError;

public class ReSetPwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Length of the resend countdown, in seconds.
     */
    private static final int AUTO_CODE_COUNT_DOWN = 60;
    private ImageView mBackIv;
    private ProgressDialog mProBar;
    private EditText mPhoneEdt, mValidateCodeEdt, mRePwdEdt, mSurePwdEdt;
    private TextView mGetCodeTv, mSubmitTv;
    private Timer mVerifyCodeTimer;
    /**
     * Seconds left on the countdown. GetCodeTask.onSuccess sets it, and VerifyTimerTask decrements
     * it on the UI thread.
     */
    private int mLimitTime = 0;
    /**
     * Ticket returned by VerifyPopupActivity; getJsUrl clears it before each popup.
     */
    private String mTicket;


    public static void invoke(Activity act) {
        Intent intent = new Intent(act, ReSetPwdActivity.class);
        act.startActivity(intent);
    }

    @Override
    public String getRefer() {
        return "set_pwd";
    }

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_re_set_pwd);
        fullScreenWithText();
        ImageLoaderUtil.loadImage(R.mipmap.bg_login, (ImageView) findViewById(R.id.iv_bg));
        initView();
        registerListener();
    }

    @Override
    protected void onDestroy() {
        if (mVerifyCodeTimer != null) {
            mVerifyCodeTimer.cancel();
        }
        super.onDestroy();
    }

    private void initView() {
        mPhoneEdt = (EditText) findViewById(R.id.edt_user_phone);
        mValidateCodeEdt = (EditText) findViewById(R.id.edt_validate_code);
        mGetCodeTv = (TextView) findViewById(R.id.tv_get_code);
        mRePwdEdt = (EditText) findViewById(R.id.edt_re_set_pwd);
        mSurePwdEdt = (EditText) findViewById(R.id.edt_sure_pwd);
        mSubmitTv = (TextView) findViewById(R.id.tv_submit);
        mBackIv = (ImageView) findViewById(R.id.iv_back);
    }

    private void registerListener() {
        mBackIv.setOnClickListener(this);
        mGetCodeTv.setOnClickListener(this);
        mSubmitTv.setOnClickListener(this);
    }

    private void hideProDialog() {
        // showProDialog may have skipped creating a dialog, for example when the activity was
        // finishing, so each condition is checked before dismissing.
        if (mProBar != null && !isFinishing() && mProBar.isShowing()) {
            mProBar.dismiss();
        }
    }

    private void showProDialog(String msg) {
        if (!isFinishing() && StringUtil.isNotNull(msg)) {
            // Created as not cancelable, so only hideProDialog closes it.
            mProBar = ProgressDialog.show(this, null, msg, false, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one getJsUrl uses. On RESULT_OK the returned ticket goes into the
        // code request; otherwise the button that getJsUrl disabled is restored and a failure
        // message is shown.
        if(requestCode == 1) {
            if(resultCode == Activity.RESULT_OK) {
                mTicket = data.getStringExtra("ticket");
                getVerifyCode(mTicket);
            } else {
                mGetCodeTv.setEnabled(true);
                mGetCodeTv.setText(getString(R.string.login_get_validate_code));
                UIUtils.INSTANCE.showShortMessage(this, R.string.login_phone_verify_fail);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mSubmitTv) {
            checkPwd();
        } else if (v == mBackIv) {
            finish();
        } else if (v == mGetCodeTv) {
            // The pref decides whether the verification popup runs before the code is requested.
            if(PrefsUtil.getCommonBooleanPrefs("sp_flag_check_ticket", false)) {
                getJsUrl();
            } else {
                getVerifyCode(null);
            }
        }

    }

    //获取js url
    private void getJsUrl() {
        String mUserPhone = checkoutPhone();
        if (mUserPhone == null)
            return;
        mTicket = null;
        mValidateCodeEdt.requestFocus();
        mGetCodeTv.setEnabled(false);
        mGetCodeTv.setText(getString(R.string.login_getting_code));
        // The outcome arrives in onActivityResult with request code 1.
        startActivityForResult(new Intent(mContext, VerifyPopupActivity.class), 1);
    }

    //获取验证码
    private void getVerifyCode(String ticket) {
        String mUserPhone = checkoutPhone();
        if (mUserPhone == null)
            return;
        mValidateCodeEdt.requestFocus();
        mGetCodeTv.setEnabled(false);
        mGetCodeTv.setText(getString(R.string.login_getting_code));
        // The ticket may be null; generalUrl then leaves it out of the query.
        new GetCodeTask(this, mUserPhone, ticket).start(ResultInfoContent.class);
    }

    /**
     * Returns the trimmed phone, or null after a toast when offline or when the field is empty;
     * callers stop on null. The number's format is not checked.
     */
    private String checkoutPhone() {
        if (!NetworkUtil.isConnected(this)) {
            UIUtils.INSTANCE.showShortMessage(this, R.string.no_net_error);
            return null;
        }
        String mUserPhone = mPhoneEdt.getText().toString().trim();
        if (StringUtil.isNull(mUserPhone)) {
            UIUtils.INSTANCE.showShortMessage(this, R.string.login_phone_empty_tip);
            return null;
        }
        return mUserPhone;
    }

    /**
     * Checks run in order and the first failure shows a toast and stops: phone, code, password
     * present, length at least 6, character pattern, confirmation present and equal. Both password
     * fields are trimmed before they are compared.
     */
    private void checkPwd() {
        String mUserPhone = mPhoneEdt.getText().toString().trim();
        if(StringUtil.isNull(mUserPhone)) {
            CommonUtil.showToast("请输入手机号");
            return;
        }
        String mValidateCode = mValidateCodeEdt.getText().toString().trim();
        if (StringUtil.isNull(mValidateCode)) {
            CommonUtil.showToast("请输入验证码");
            return;
        }
        String mPwd = mRePwdEdt.getText().toString().trim();
        if (StringUtil.isNull(mPwd)) {
            CommonUtil.showToast("请设置密码");
            return;
        }
        if (mPwd.length() < 6) {
            CommonUtil.showToast("密码设置6—20位");
            return;
        }
        // The password must be 6 to 20 letters or digits, and neither all digits nor all letters.
        // "abc123" passes; "123456" and "abcdef" each fail a lookahead; "abc_12" fails the
        // character class; a 21-character mix fails the length.
        Pattern p = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$");
        if(!p.matcher(mPwd).matches()) {
            CommonUtil.showToast("密码需要包含数字和字母");
            return;
        }
        String mSurePwd = mSurePwdEdt.getText().toString().trim();
        if (StringUtil.isNull(mSurePwd)) {
            CommonUtil.showToast("请确认密码");
            return;
        }
        if (!mPwd.equals(mSurePwd)) {
            CommonUtil.showToast("密码需保持一致");
            return;
        }
        // The trimmed password is sent, so surrounding spaces never reach the server.
        new ChangePwdTask(this, mUserPhone, mValidateCode, mPwd).start(1, ResultInfoContent.class);
    }

    /**
     * Runs on the Timer thread once a second. All UI work and the mLimitTime decrement are posted
     * to the UI thread.
     */
    private static class VerifyTimerTask extends TimerTask {

        private WeakReference<ReSetPwdActivity> mOwner;
        private String mLoadStr;

        private VerifyTimerTask(ReSetPwdActivity activity) {
            mOwner = new WeakReference<>(activity);
            // Formats the remaining count, so 59 becomes "59s".
            mLoadStr = "%1$ds";
        }

        @Override
        public void run() {
            ReSetPwdActivity activity = mOwner.get();
            // Cancels itself once the activity has been collected or is finishing.
            if (activity == null || activity.isFinishing()) {
                cancelSelf();
                return;
            }
            activity.runOnUiThread(() -> {
                // Starting from 60, the first tick shows "59s" and the tick at 2 shows "1s". At 1
                // the button is re-enabled with the resend text and the task cancels itself.
                if (activity.mLimitTime > 1) {
                    activity.mGetCodeTv.setEnabled(false);
                    activity.mGetCodeTv.setText(String.format(mLoadStr, --activity.mLimitTime));
                } else {
                    activity.mGetCodeTv.setEnabled(true);
                    activity.mGetCodeTv.setText(activity.getString(R.string.login_re_get_pwd_code));
                    cancelSelf();
                }
            });
        }

        private void cancelSelf() {
            cancel();
        }
    }

    /**
     * Requests the SMS code for the reset scene. Each callback first checks that the activity is
     * still alive.
     */
    private static class GetCodeTask extends SimpleGsonRequestWrapper<ResultInfoContent> {


        private WeakReference<ReSetPwdActivity> mWeak;
        private String phone, ticket;

        private GetCodeTask(ReSetPwdActivity activity, String phone, String ticket) {
            mWeak = new WeakReference<>(activity);
            this.phone = phone;
            this.ticket = ticket;
        }

        @Override
        protected void onPreExecute() {
            if (mWeak == null || mWeak.get() == null
                    || mWeak.get().isFinishing()) {
                return;
            }
            ReSetPwdActivity act = mWeak.get();
            act.showProDialog(act.getString(R.string.login_getting_code));
            act.mGetCodeTv.setEnabled(false);
        }

        @Override
        protected String generalUrl() {
            ParamBuilder params = new ParamBuilder();
            params.append("phone", phone);
            // The scene is fixed to resetPwd, and the ticket is appended only when non-empty.
            params.append("scene", "resetPwd");
            if(StringUtil.isNotNull(ticket)) {
                params.append("ticket", ticket);
            }
            return WaquAPI.getInstance().parseGetUrl(params.getParamList(), WaquAPI.getInstance().USER_GET_LOGIN_CODE);
        }

        @Override
        protected void onAuthFailure(int failedCode) {
            showErrorMsg();
            // Any auth failure resets the button; a 403 also logs the session out.
            if(failedCode == 403) {
                BullApplication.getInstance().logout("");
            }
        }

        @Override
        protected void onError(int errorCode, RequestError error) {
            showErrorMsg();
        }

        @Override
        protected void onSuccess(ResultInfoContent info) {
            if (mWeak == null || mWeak.get() == null
                    || mWeak.get().isFinishing()) {
                return;
            }
            ReSetPwdActivity act = mWeak.get();
            act.hideProDialog();
            // The countdown starts for every response, including one whose success flag is false.
            // The toast shows the default failure text, the sending text on success, or the
            // server's msg when one is given.
            act.mLimitTime = AUTO_CODE_COUNT_DOWN;
            if (act.mVerifyCodeTimer != null) {
                act.mVerifyCodeTimer.cancel();
            }
            act.mVerifyCodeTimer = new Timer(true);
            act.mVerifyCodeTimer.schedule(new VerifyTimerTask(act), 0, 1000);
            act.mGetCodeTv.setEnabled(false);
            String message = act.getString(R.string.login_send_code_fail);
            if (info != null) {
                if (info.success) {
                    message = act.getString(R.string.login_sending_code);
                } else if (StringUtil.isNotNull(info.msg)) {
                    message = info.msg;
                }
            }
            CommonUtil.showToast(message);
        }

        private void showErrorMsg() {
            if (mWeak == null || mWeak.get() == null
                    || mWeak.get().isFinishing()) {
                return;
            }
            ReSetPwdActivity act = mWeak.get();
            act.hideProDialog();
            act.mGetCodeTv.setEnabled(true);
            act.mGetCodeTv.setText(act.getString(R.string.login_get_validate_code));
            CommonUtil.showToast(act.getString(R.string.login_send_code_fail));
        }
    }

    /**
     * Submits the phone, the code and the new password. Success closes the activity; every other
     * outcome leaves the form as entered.
     */
    private static class ChangePwdTask extends SimpleGsonRequestWrapper<ResultInfoContent> {

        private WeakReference<ReSetPwdActivity> mWeak;
        private String mUserPhone, mPwd, mValidateCode;

        private ChangePwdTask(ReSetPwdActivity activity, String mUserPhone, String mValidateCode, String mPwd) {
            mWeak = new WeakReference<>(activity);
            this.mUserPhone = mUserPhone;
            this.mValidateCode = mValidateCode;
            this.mPwd = mPwd;
        }

        @Override
        protected void onPreExecute() {
            if (mWeak == null || mWeak.get() == null
                    || mWeak.get().isFinishing()) {
                return;
            }
            ReSetPwdActivity act = mWeak.get();
            act.showProDialog(act.getString(R.string.s_changing_pwd));
        }

        @Override
        protected String generalUrl() {
            return WaquAPI.getInstance().USER_RESET_PWD;
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            // Starts from PostParams' base parameters for this URL. The password passes through
            // CoreUtil.ms before it is put in.
            ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
            params.put("phone", mUserPhone);
            params.put("passwd", CoreUtil.ms(mPwd, ""));
            params.put("checkCode", mValidateCode);
            return params;
        }

        @Override
        protected void onAuthFailure(int failedCode) {
            showErrorMsg();
            if(failedCode == 403) {
                BullApplication.getInstance().logout("");
            }
        }

        @Override
        protected void onError(int errorCode, RequestError error) {
            showErrorMsg();
        }

        @Override
        protected void onSuccess(ResultInfoContent result) {
            if (mWeak == null || mWeak.get() == null
                    || mWeak.get().isFinishing()) {
                return;
            }
            ReSetPwdActivity act = mWeak.get();
            act.hideProDialog();
            String toast = act.getString(R.string.s_changing_pwd_fail);
            // A null result counts as a failure and keeps the screen open.
            if (result == null) {
                CommonUtil.showToast(toast);
                return;
            }
            // Success toasts and closes; a rejection shows the server's msg, or the default
            // failure text when msg is empty.
            if (result.success) {
                toast = act.getString(R.string.s_changing_pwd_success);
                CommonUtil.showToast(toast);
                act.finish();
            } else {
                if (StringUtil.isNotNull(result.msg)) {
                    toast = result.msg;
                }
                CommonUtil.showToast(toast);
            }
        }

        /**
         * The error path only closes the dialog and toasts, so the user can resubmit without
         * retyping anything.
         */
        private void showErrorMsg() {
            if (mWeak == null || mWeak.get() == null
                    || mWeak.get().isFinishing()) {
                return;
            }
            ReSetPwdActivity act = mWeak.get();
            act.hideProDialog();
            String toast = act.getString(R.string.s_changing_pwd_fail);
            CommonUtil.showToast(toast);
        }
    }

}
