/*
 * Runs phone-number registration. The user requests an SMS code, then fills in phone, code,
 * password and invite code, and the screen posts them to the register endpoint. A code request
 * goes straight to VerifyCodeRequestWrapper, or, when the sp_flag_check_ticket preference is set,
 * first goes through VerifyPopupActivity, whose returned ticket is kept in mTicket and sent with
 * both the code request and the registration. A successful code request starts a VerifyTimerTask
 * countdown that rewrites the get-code button every second. A successful registration logs the
 * user into Session and ends in bindSuccess, sometimes after a bind dialog, which returns
 * RESULT_OK to the caller; network callbacks reach the screen only through weak references and
 * skip UI work once it is finishing.
 */
package com.jx.android.elephant.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.UserInfoContent;
import com.jx.android.elephant.dialog.CommonDialog;
import com.jx.android.elephant.push.task.PushBindTask;
import com.jx.android.elephant.task.ServiceConfigTask;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.jx.android.elephant.utils.ShortcutsUtil;
import com.jx.android.elephant.utils.UIUtils;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.lib.JSONObjectRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.CoreUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import unnamed.RequestError;

/**
 * 注册页面
 */
public class UserRegistActivity extends BaseActivity implements View.OnClickListener, ServiceConfigTask.GetContentResultListener {

    /**
     * Seconds the get-code button stays locked after a code is sent; the countdown shows 59s down
     * to 1s before the button is re-enabled.
     */
    private static final int AUTO_CODE_COUNT_DOWN = 60;

    private ImageView mBackIv;
    private TextView mLoginTv;
    private TextView mLoginPhoneEdt;
    private TextView mValidateCodeEdt;
    private TextView mInviteCodeEdt;

    /**
     * Progress dialog shared by registration and invite-group loading; showProDialog replaces the
     * reference each time and hideProDialog dismisses the current one.
     */
    private ProgressDialog mLoginProBar;

    private Timer mVerifyCodeTimer;
    /**
     * Remaining countdown seconds, set by VerifyCodeRequestWrapper.onSuccess and decremented only
     * on the UI thread by VerifyTimerTask.
     */
    private int mLimitTime = 0;
    private TextView mGetValidateCodeTv;
    /**
     * Ticket returned by VerifyPopupActivity; only onActivityResult gives it a value, and
     * registration leaves it out when it is null.
     */
    private String mTicket;

    private TextView mGetInviteCodeTv;
    //邀请码组群引导
    private TextView mQQGoupTv;
    private TextView mWXGoupTv;
    private TextView mCopyQqTv;
    private TextView mCopyWxTv;
    /**
     * Hidden until the group numbers are known; once it is visible, tapping the get-invite-code
     * text again does nothing.
     */
    private LinearLayout mGuideInviteCodeLayout;

    private EditText mSetPwdEdt;
    private EditText mSurePwdEdt;

    /**
     * Built on first need and then reused, so repeated calls never stack dialogs.
     */
    private CommonDialog mBindDialog;


    /**
     * Starts this screen for a result under request code 158; the caller gets RESULT_OK only after
     * bindSuccess runs.
     */
    public static void invoke(Activity activity) {
        Intent intent = new Intent(activity, UserRegistActivity.class);
        activity.startActivityForResult(intent, 158);
    }

    @Override
    public String getRefer() {
        return "regist";
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_user_regist);
        fullScreenWithText();

        ImageLoaderUtil.loadImage(R.mipmap.bg_login,(ImageView) findViewById(R.id.iv_bg));

        initView();

        registerListeners();

        BullApplication.getInstance().checkSuSpect();

        // The flag is cleared before the dialog is shown, so the logout notice appears on one
        // launch only.
        if (PrefsUtil.getCommonBooleanPrefs("sp_force_account", false)) {
            PrefsUtil.saveCommonBooleanPrefs("sp_force_account", false);

            UIUtils.INSTANCE.showYesNoDialog(this, getString(R.string.live_account_logout), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    private void initView() {

        mBackIv = (ImageView) findViewById(R.id.iv_back);
        mLoginTv = (TextView) findViewById(R.id.tv_login);
        mLoginPhoneEdt = (TextView) findViewById(R.id.edt_login_phone);
        mValidateCodeEdt = (TextView) findViewById(R.id.edt_login_validate_code);
        mInviteCodeEdt = (TextView) findViewById(R.id.edt_login_invite_code);
        mGetInviteCodeTv = (TextView) findViewById(R.id.tv_get_invite_code);
        mGetValidateCodeTv = (TextView) findViewById(R.id.tv_get_code);
        mSetPwdEdt = (EditText) findViewById(R.id.edt_set_pwd);
        mSurePwdEdt = (EditText) findViewById(R.id.edt_sure_pwd);

        mGuideInviteCodeLayout = (LinearLayout) findViewById(R.id.ll_guide_get_invite_code);
        mQQGoupTv = (TextView) findViewById(R.id.tv_qq_num);
        mWXGoupTv = (TextView) findViewById(R.id.tv_wx_num);
        mCopyQqTv = (TextView) findViewById(R.id.tv_copy_qq_num);
        mCopyWxTv = (TextView) findViewById(R.id.tv_copy_wx_num);

        // Prefills the invite code; the user can still edit it before registering.
        if (!TextUtils.isEmpty(Config.MASTER_ROOM_ID)) {
            // 设置邀请码
            mInviteCodeEdt.setText(Config.MASTER_ROOM_ID);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Request code 1 is the one getJsUrl uses to start VerifyPopupActivity.
        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {
                // The ticket is kept for doUserRegist and also passed at once to the code request.
                mTicket = resultData.getStringExtra("ticket");
                getVerifyCode(mTicket);
            } else {
                // A cancelled or failed verification undoes the disabled getting-code state that
                // getJsUrl set.
                mGetValidateCodeTv.setEnabled(true);
                mGetValidateCodeTv.setText(getString(R.string.login_get_validate_code));
                UIUtils.INSTANCE.showShortMessage(this,R.string.login_phone_verify_fail);
            }

        }
    }

    private void registerListeners() {
        mBackIv.setOnClickListener(this);
        mCopyQqTv.setOnClickListener(this);
        mCopyWxTv.setOnClickListener(this);
        mLoginTv.setOnClickListener(this);
        mGetInviteCodeTv.setOnClickListener(this);
        mGetValidateCodeTv.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        if (mVerifyCodeTimer != null) {
            mVerifyCodeTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View viewTag) {
        // Registration passes mTicket, which stays null unless the popup returned a ticket.
        if (viewTag == mLoginTv) {
            doUserRegist(mTicket);
        } else if (mGetValidateCodeTv == viewTag) {
            // The preference chooses between a popup check that first yields a ticket and a direct
            // code request without one.
            if (PrefsUtil.getCommonBooleanPrefs("sp_flag_check_ticket", false)) {
                // 弹窗验证
                getJsUrl();
            } else {
                // 本地验证码
                getVerifyCode(null);
            }
        } else if (viewTag == mGetInviteCodeTv) {
            if (mGuideInviteCodeLayout.getVisibility() != View.VISIBLE) {
                String qqGroup = PrefsUtil.getCommonStringPrefs("flag_qq_group", "");
                String wxGroup = PrefsUtil.getCommonStringPrefs("flag_wx_group", "");

                // Both group numbers must be cached; if either is missing, ServiceConfigTask runs
                // with this screen as listener, and handlerContentResult finishes the job.
                if (StringUtil.isNull(qqGroup) || StringUtil.isNull(wxGroup)) {
                    showProDialog(getString(R.string.s_getting_invite_code));
                    ServiceConfigTask task = new ServiceConfigTask(this);
                    task.start();
                } else {
                    showGuideInviteView(qqGroup, wxGroup);
                }
            }
        } else if (viewTag == mCopyQqTv) {
            ShortcutsUtil.copy2Clipboard(mQQGoupTv.getText().toString());
        } else if (viewTag == mCopyWxTv) {
            ShortcutsUtil.copy2Clipboard(mWXGoupTv.getText().toString());
        } else if (viewTag == mBackIv) {
            finish();
        }
    }

    private void showGuideInviteView(String qqGroup, String wxGroup) {
        mQQGoupTv.setText(qqGroup);
        mWXGoupTv.setText(wxGroup);
        mGuideInviteCodeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 验证手机号码
     */
    private String checkoutPhone() {
        // Returns the trimmed phone number, or null after a toast when offline or blank; callers
        // treat null as a signal to stop.
        String loginPhone = null;
        if (!NetworkUtil.isConnected(this)) {
            UIUtils.INSTANCE.showShortMessage(this,R.string.no_net_error);
        } else {
            String phone = mLoginPhoneEdt.getText().toString();
            phone = phone.trim();
            if (StringUtil.isNull(phone)) {
                UIUtils.INSTANCE.showShortMessage(this,R.string.login_phone_empty_tip);
            } else {
                loginPhone = phone;
            }
        }
        return loginPhone;
    }


    private void getJsUrl() {
        String phone = checkoutPhone();
        if (phone != null) {
            // Clears any earlier ticket so that a failed or cancelled popup cannot leave an old
            // one for registration.
            mTicket = null;
            mValidateCodeEdt.requestFocus();
            // The button stays disabled until onActivityResult or the code request's callbacks
            // change it again.
            mGetValidateCodeTv.setEnabled(false);
            mGetValidateCodeTv.setText(getString(R.string.login_getting_code));

            Intent intent = new Intent(mContext, VerifyPopupActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    private void getVerifyCode(String ticket) {
        String phone = checkoutPhone();
        if (phone != null) {
            mValidateCodeEdt.requestFocus();
            mGetValidateCodeTv.setEnabled(false);
            mGetValidateCodeTv.setText(getString(R.string.login_getting_code));


            // The failure callbacks re-enable the button; on success the countdown takes over the
            // button.
            VerifyCodeRequestWrapper requestWrapper = new VerifyCodeRequestWrapper(this, phone, ticket);
            requestWrapper.start();
        }
    }

    @Override
    public void handlerContentResult(boolean isSuccess) {
        // Called back by ServiceConfigTask; the callback carries only a success flag, so the group
        // values are read again from preferences.
        hideProDialog();
        if (isSuccess) {
            showGuideInviteView(PrefsUtil.getCommonStringPrefs("flag_qq_group", ""), PrefsUtil.getCommonStringPrefs("flag_wx_group", ""));
        } else {
            UIUtils.INSTANCE.showShortMessage(this,getString(R.string.s_get_invite_code_fail_tip));
        }
    }


    private void doUserRegist(String ticket) {

        // Unlike the code request, registration does not check connectivity first; a failed
        // request ends in errorTip.
        String loginPhone = mLoginPhoneEdt.getText().toString();
        String validateCode = mValidateCodeEdt.getText().toString();
        String inviteCode = mInviteCodeEdt.getText().toString();

        loginPhone = loginPhone.trim();
        validateCode = validateCode.trim();
        inviteCode = inviteCode.trim();

        if (StringUtil.isNull(loginPhone)) {
            UIUtils.INSTANCE.showShortMessage(mLoginPhoneEdt,R.string.login_phone_empty_tip);
            return;
        }

        if (StringUtil.isNull(validateCode)) {
            UIUtils.INSTANCE.showShortMessage(mLoginPhoneEdt,R.string.login_code_empty_tip);
            return;
        }

        String pwd = mSetPwdEdt.getText().toString().trim();
        if(StringUtil.isNull(pwd)){
            CommonUtil.showToast(getString(R.string.s_set_pwd_tip));
            return ;
        }else if(pwd.length()<6){
            CommonUtil.showToast(getString(R.string.s_set_pwd_num_tip));
            return ;
        }else{
            // Requires 6 to 20 letters or digits, not all digits and not all letters: abc123
            // passes; 123456 and abcdef fail; abc_123 fails because of the underscore; a
            // 21-character mix fails with the same tip.
            Pattern p = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$");
            Matcher m = p.matcher(pwd);
            boolean isRight = m.matches();
            if(!isRight){
                CommonUtil.showToast(getString(R.string.s_pwd_contain_text_tip));
                return ;
            }
        }
        // The confirmation is compared after both values are trimmed, so trailing spaces in either
        // field do not cause a mismatch.
        String surePwd = mSurePwdEdt.getText().toString().trim();
        if(StringUtil.isNull(surePwd)){
            CommonUtil.showToast(getString(R.string.s_sure_pwd_tip));
            return ;
        }else if(!pwd.equals(surePwd)){
            CommonUtil.showToast(getString(R.string.s_sure_pwd_equal_tip));
            return ;
        }

        // With a blank invite code, a four-character partner id is used and shown in the field;
        // otherwise a blank code means the request carries no invitationCode.
        if (StringUtil.isNull(inviteCode) && Config.PARTNER_ID.length() == 4) {
            inviteCode = Config.PARTNER_ID;
            mInviteCodeEdt.setText(Config.PARTNER_ID);
        }

        showProDialog(getString(R.string.login_phone_ing));
        RegisterRequestWrapper requestWrapper = new RegisterRequestWrapper(this, loginPhone, validateCode, pwd,inviteCode, ticket);
        // The reply is parsed as UserInfoContent and delivered to onSuccess; auth and other
        // failures go to errorTip.
        requestWrapper.start(1, UserInfoContent.class);
    }

    /**
     * Posts the registration form; every outcome comes back through the weakly held screen.
     */
    private static class RegisterRequestWrapper extends GsonRequestWrapper<UserInfoContent> {

        /**
         * Weak so that a pending request does not keep a closed screen alive.
         */
        private WeakReference<UserRegistActivity> mOwner;
        private String loginPhone;
        private String validateCode;
        private String pwd;
        private String inviteCode;
        private String ticket;

        private RegisterRequestWrapper(UserRegistActivity activity, String phone, String validateCode,String pwd, String inviteCode, String ticket) {
            mOwner = new WeakReference<>(activity);
            this.pwd = pwd;
            this.ticket = ticket;
            this.loginPhone = phone;
            this.inviteCode = inviteCode;
            this.validateCode = validateCode;
        }

        @Override
        protected String generalUrl() {
            return WaquAPI.getInstance().USER_REGIST_LOGIN;
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            // Starts from the common parameters for this URL and adds the form fields; ticket and
            // invitation code are added only when non-empty.
            ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
            params.put("phone", loginPhone);
            params.put("checkCode", validateCode);
            // The password is sent as the result of CoreUtil.ms, not as typed.
            params.put("passwd", CoreUtil.ms(pwd,""));

            if (StringUtil.isNotNull(ticket)) {
                params.put("ticket", ticket);
            }

            if (StringUtil.isNotNull(inviteCode)) {
                params.put("invitationCode", inviteCode);
            }
            return params;
        }

        @Override
        protected int getTimeOutMs() {
            return 10000;
        }

        @Override
        protected void onAuthFailure(int statusCode) {
            errorTip(statusCode);
        }

        @Override
        protected void onError(int statusCode, RequestError error) {
            errorTip(statusCode);
        }

        /**
         * Auth and network failures both show the generic failure text; the status code is not
         * used.
         */
        private void errorTip(int statusCode) {
            UserRegistActivity activity = mOwner.get();
            if (activity != null && !activity.isFinishing()) {
                activity.hideProDialog();
                UIUtils.INSTANCE.showShortMessage(activity,R.string.login_register_fail_msg);
            }
        }

        @Override
        protected void onSuccess(UserInfoContent content) {
            UserRegistActivity activity = mOwner.get();
            if (activity != null && !activity.isFinishing()) {
                activity.hideProDialog();
                // Success needs both the success flag and a user; a successful reply without a
                // user still shows the failure message.
                if (content != null && content.success) {
                    if (content.user != null) {
                        // The local profile from preferences is attached before the user is stored
                        // in the session.
                        content.user.profile = PrefsUtil.getProfile();
                        Session.getInstance().login(content.user);
                        BullApplication.getInstance().initAVLiveApp();
                        // 初始化赠送剩余次数
                        PrefsUtil.saveCommonIntPrefs("flag_remain_vote_count", content.user.remainVotes);

                        // Source "02" or "04" leads to the bind dialog; any other source goes
                        // straight to bindSuccess with an empty source.
                        if (content.user != null && StringUtil.isNotNull(content.user.source) && ("04".equals(content.user.source) || "02".equals(content.user.source))) {
                            activity.showBindSNSDialog(content.user.source);
                        } else {
                            activity.bindSuccess("");
                        }
                    } else {
                        UIUtils.INSTANCE.showShortMessage(activity,R.string.login_register_fail_msg);
                    }
                } else {
                    // A failure reply shows the server's msg; a null body shows the generic text.
                    String error;
                    if (null == content) {
                        error = activity.getString(R.string.login_register_fail_msg);
                    } else {
                        error = content.msg;
                    }
                    UIUtils.INSTANCE.showShortMessage(activity,error);
                }
            }
        }
    }


    /**
     * Requests the SMS code by GET; on any failure the button returns to its idle text.
     */
    private static class VerifyCodeRequestWrapper extends JSONObjectRequestWrapper {

        private WeakReference<UserRegistActivity> mOwner;
        private String phone, ticket;

        private VerifyCodeRequestWrapper(UserRegistActivity activity, String phone, String ticket) {
            mOwner = new WeakReference<>(activity);

            this.phone = phone;
            this.ticket = ticket;
        }

        @Override
        protected String generalUrl() {
            // The query carries the phone, the ticket (possibly null) and a fixed register scene.
            ParamBuilder params = new ParamBuilder();
            params.append("phone", phone);
            params.append("ticket", ticket);
            params.append("scene", "register");

            return WaquAPI.getInstance().parseGetUrl(params.getParamList(), WaquAPI.getInstance().USER_GET_LOGIN_CODE);
        }

        @Override
        protected int getTimeOutMs() {
            return 10000;
        }

        @Override
        protected void onAuthFailure(int statusCode) {
            UserRegistActivity activity = mOwner.get();
            if (activity != null && !activity.isFinishing()) {
                UIUtils.INSTANCE.showShortMessage(activity,R.string.login_check_code_fail);

                activity.mGetValidateCodeTv.setEnabled(true);
                activity.mGetValidateCodeTv.setText(activity.getString(R.string.login_get_validate_code));
            }
        }

        @Override
        protected void onError(int statusCode, RequestError error) {
            UserRegistActivity activity = mOwner.get();
            if (activity != null && !activity.isFinishing()) {
                // Status codes of 600 and above get the timeout message; lower ones get the
                // generic failure.
                if (statusCode >= 600) {
                    // 验证超时
                    UIUtils.INSTANCE.showShortMessage(activity,R.string.login_check_code_timeout);


                } else {
                    UIUtils.INSTANCE.showShortMessage(activity,R.string.login_check_code_fail);
                }

                activity.mGetValidateCodeTv.setEnabled(true);
                activity.mGetValidateCodeTv.setText(activity.getString(R.string.login_get_validate_code));
            }
        }

        @Override
        protected void onSuccess(JSONObject response) {
            UserRegistActivity activity = mOwner.get();
            if (activity != null && !activity.isFinishing()) {
                LogUtil.d("-----> getVerifyCode : " + response);
                // The countdown starts on any successful HTTP reply, even one whose body reports
                // failure; only the toast text depends on the body.
                activity.mLimitTime = AUTO_CODE_COUNT_DOWN;
                // A daemon timer that fires at once and then every second; its task cancels itself
                // when the count runs out.
                if (activity.mVerifyCodeTimer != null) {
                    activity.mVerifyCodeTimer.cancel();
                }
                activity.mVerifyCodeTimer = new Timer(true);
                activity.mVerifyCodeTimer.schedule(new VerifyTimerTask(activity), 0, 1000);

                activity.mGetValidateCodeTv.setEnabled(false);
                // The default text covers a null body; success shows the sending text, and
                // otherwise the server's msg is shown if present.
                String error = activity.getString(R.string.login_send_code_fail);
                if (response != null) {
                    if (response.optBoolean("success")) {
                        error = activity.getString(R.string.login_sending_code);
                    } else if (response.has("msg")) {
                        error = response.optString("msg");
                    }
                }
                UIUtils.INSTANCE.showShortMessage(activity,error);
            }
        }
    }

    /**
     * Runs on the timer thread, weakly holding the screen, and applies each tick on the UI thread.
     */
    private static class VerifyTimerTask extends TimerTask {
        private WeakReference<UserRegistActivity> mOwner;
        private String mLoadStr;

        private VerifyTimerTask(UserRegistActivity activity) {
            mOwner = new WeakReference<>(activity);
            // Formats the remaining seconds, so 42 becomes "42s".
            mLoadStr = "%1$ds";
        }

        @Override
        public void run() {
            UserRegistActivity activity = mOwner.get();
            if (activity != null && !activity.isFinishing()) {
                // Views may only be changed on the UI thread, so each tick is posted there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Trace from 60: the first tick shows 59s, the tick at 2 shows 1s, and the
                        // next tick re-enables the button and cancels the task.
                        if (activity.mLimitTime > 1) {
                            activity.mGetValidateCodeTv.setEnabled(false);
                            activity.mGetValidateCodeTv.setText(String.format(mLoadStr, --activity.mLimitTime));
                        } else {
                            activity.mGetValidateCodeTv.setEnabled(true);
                            activity.mGetValidateCodeTv.setText(activity.getString(R.string.login_re_get_code));
                            cancelSelf();
                        }
                    }
                });
            }
        }

        private void cancelSelf() {
            // Cancels this task so that run is not scheduled again.
            cancel();
        }
    }

    private void hideProDialog() {
        // Does nothing when no dialog was shown yet, when it is already hidden, or when the screen
        // is finishing.
        if (null != mLoginProBar && !isFinishing()) {
            if (mLoginProBar.isShowing()) {
                mLoginProBar.dismiss();
            }
        }
    }

    private void showProDialog(String msg) {
        // An empty message shows no dialog and leaves the previous reference in place.
        if (!isFinishing() && StringUtil.isNotNull(msg)) {
            mLoginProBar = ProgressDialog.show(this, null, msg, false, false);
        }
    }

    private void showBindSNSDialog(final String source) {
        if (mBindDialog == null) {
            String message;
            // "02" selects the diamond_collect_bind_wx text; every other source, "04" included,
            // gets the diamond_collect_bind_ali text.
            if ("02".equals(source)) {
                message = getString(R.string.diamond_collect_bind_wx);
            } else {
                message = getString(R.string.diamond_collect_bind_ali);
            }

            mBindDialog = new CommonDialog(this);
            mBindDialog.setMessage(message);
            mBindDialog.setPositiveListener(R.string.app_bind_action, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // bindThirdSNS belongs to BaseActivity and receives the same source code.
                    bindThirdSNS(source);
                }
            });
        }


        // Keeps the reused dialog from being shown a second time.
        if (!mBindDialog.isShowing()) {
            mBindDialog.showDialog();
        }
    }

    @Override
    protected void bindSuccess(String source) {
        // Called from registration with an empty source; a non-empty source also clears the
        // session user's source and saves that user back.
        if (mBindDialog != null) {
            mBindDialog.hideDialog();
        }
        if (StringUtil.isNotNull(source)) {
            UserInfo userInfo = Session.getInstance().getCurUserInfo();
            if (userInfo != null) {
                userInfo.source = "";
                Session.getInstance().updateUserinfo(userInfo);
            }
        }
        // 触发上传pushid
        PrefsUtil.deleteCommonKey("push_identifier_binded");
        //登录成功以后执行
        new ServiceConfigTask(null).start();

        // Started right after the config refresh; neither task is waited for before the screen
        // closes.
        new PushBindTask().start();
        // RESULT_OK goes back to the activity that used invoke.
        setResult(RESULT_OK);
        finish();
    }
}
