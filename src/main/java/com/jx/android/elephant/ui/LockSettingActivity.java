/*
 * Lets the user draw a new unlock pattern and saves it on the server, either as a first setting or
 * as a replacement when opened with isUpdate and a verification code. Each drawn pattern is
 * checked by PatternHelper, whose message and ok state drive the prompt and its colour. The helper
 * is built with this activity as its listener, and this activity's lockPwdSetting and
 * updateLockPwd hooks start SetLockPwdTask. A saved pattern is returned under flag_lock_pwd with
 * RESULT_OK, while any failure resets the helper so drawing starts over.
 */
package com.jx.android.elephant.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.widget.TextView;

import com.github.ihsg.patternlocker.PatternLockerView;
import com.github.ihsg.patternlocker.OnPatternChangeListener;
import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.components.SimpleGsonRequestWrapper;
import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.ResultInfoContent;
import com.jx.android.elephant.ui.abs.BaseTitleBarActivity;
import com.jx.android.elephant.utils.PatternHelper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import android.support.annotation.NonNull;
import unnamed.RequestError;

public class LockSettingActivity extends BaseTitleBarActivity implements PatternHelper.LockSettingListener {

    private PatternHelper patternHelper;
    private PatternLockerView patternLockerView;
    private TextView mLockMsgTv;

    /**
     * Read once from the launching intent and false when absent. It selects the update endpoint
     * and decides whether code is posted.
     */
    private boolean isUpdate;

    private ProgressDialog mProBar;

    /**
     * Verification code from LockPwdIdentifyActivity; null when the activity is launched through
     * the one-argument invoke.
     */
    private String mCode;

    public static void invoke(Activity activity) {
        Intent reIntent = new Intent(activity, LockSettingActivity.class);
        // Both entry points use request code 154, which LockPwdIdentifyActivity matches to relay
        // the result.
        activity.startActivityForResult(reIntent, 154);
    }

    public static void invoke(Activity activity, boolean isUpdate, String code) {
        Intent reIntent = new Intent(activity, LockSettingActivity.class);
        reIntent.putExtra("isUpdate", isUpdate);
        reIntent.putExtra("code", code);
        activity.startActivityForResult(reIntent, 154);
    }

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_lock_setting);
        initView();
    }

    private void initView() {
        initTitleBar().setTitle(getString(R.string.s_lock_setting));
        isUpdate = getIntent().getBooleanExtra("isUpdate", false);
        mCode = getIntent().getStringExtra("code");
        patternLockerView = (PatternLockerView) findViewById(R.id.pattern_lock_view);
        mLockMsgTv = (TextView) findViewById(R.id.tv_lock_msg);
        patternLockerView.setOnPatternChangedListener(new OnPatternChangeListener() {
            @Override
            public void onStart(PatternLockerView p) {

            }

            @Override
            public void onChange(PatternLockerView p, List<Integer> ids) {

            }

            @Override
            public void onComplete(PatternLockerView p, List<Integer> ids) {
                // The view's a method receives true when the pattern was not accepted and false
                // when it was.
                p.a(!isPatternOk(ids));
                updateMsg();
            }

            @Override
            public void onClear(PatternLockerView p) {

            }
        });
        mLockMsgTv.setText("设置解锁图案");
        // Unlike LockCheckingActivity, this helper receives the intent's isUpdate flag.
        patternHelper = new PatternHelper(this, isUpdate);
    }

    /**
     * Applies the setting rule instead of the checking rule used by LockCheckingActivity; the
     * result is not cached.
     */
    private boolean isPatternOk(List<Integer> ids) {
        this.patternHelper.validateForSetting(ids);
        return this.patternHelper.isOk();
    }

    private void updateMsg() {
        mLockMsgTv.setText(this.patternHelper.getMessage());
        int color = this.patternHelper.isOk() ? getResources().getColor(R.color.dark_blue) : getResources().getColor(R.color.red_normal);
        mLockMsgTv.setTextColor(color);
    }

    private void hideProDialog() {
        if (mProBar != null && !isFinishing() && mProBar.isShowing()) {
            mProBar.dismiss();
        }
    }

    private void showProDialog(String msg) {
        if (!isFinishing() && StringUtil.isNotNull(msg)) {
            // The dialog cannot be cancelled by the user, and it is skipped for a null or empty
            // message.
            mProBar = ProgressDialog.show(this, null, msg, false, false);
        }
    }

    @Override
    public String getRefer() {
        return "p_lock";
    }

    @Override
    public void lockPwdSetting(String pwd) {
        // Null or empty patterns are ignored. The empty code string is posted only if isUpdate is
        // true.
        if (!StringUtil.isNull(pwd)) {
            new SetLockPwdTask(this, isUpdate, pwd,"").start();
        }
    }

    @Override
    public void updateLockPwd(String pwd) {
        // No emptiness check here. mCode is posted as the code parameter when isUpdate is true,
        // and it is null on the one-argument launch path.
        new SetLockPwdTask(this, isUpdate, pwd,mCode).start();
    }

    @Override
    public void checkLockPwd(String pwd) {

    }

    private static class SetLockPwdTask extends SimpleGsonRequestWrapper<ResultInfoContent> {
        private WeakReference<LockSettingActivity> mWeak;
        private boolean isUpdate;
        private String pwd;
        private String code;

        private SetLockPwdTask(LockSettingActivity activity, boolean isUpdate, String pwd,String code) {
            mWeak = new WeakReference<>(activity);
            this.isUpdate = isUpdate;
            this.pwd = pwd;
            this.code = code;
        }

        @Override
        protected void onPreExecute() {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                LockSettingActivity activity = mWeak.get();
                activity.showProDialog(activity.getString(R.string.s_lock_pwd_setting));
            }
        }

        public void start() {
            start(1, ResultInfoContent.class);
        }

        @Override
        protected String generalUrl() {
            // Example: launched from LockPwdIdentifyActivity with isUpdate true, this uses
            // UPDATE_LOCK_PWD_URL and posts passwd and code; otherwise it uses SET_LOCK_PWD_URL
            // with passwd only.
            return this.isUpdate ? WaquAPI.getInstance().UPDATE_LOCK_PWD_URL : WaquAPI.getInstance().SET_LOCK_PWD_URL;
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            ArrayMap<String, String> paramsArray = PostParams.getPostParams(generalUrl());
            paramsArray.put("passwd", pwd);
            if(isUpdate){
                paramsArray.put("code",code);
            }
            return paramsArray;
        }

        @Override
        protected void onAuthFailure(int errorNo) {
            showErrorMsg();
            // Error number 403 also logs the user out, after the failure handling.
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
                LockSettingActivity activity = mWeak.get();
                activity.hideProDialog();
                if (content != null && content.success) {
                    activity.setPwdSuccess(pwd);
                } else {
                    // A non-empty server msg replaces the generic failure toast; either way the
                    // helper is reset.
                    String errorMsg = activity.getString(R.string.s_lock_pwd_setting_fail);
                    if(content != null && StringUtil.isNotNull(content.msg)){
                        errorMsg = content.msg;
                    }
                    CommonUtil.showToast(errorMsg);
                    activity.setPwdFail();
                }
            }
        }

        /**
         * Transport and auth failures also reset the helper, so the next drawing begins a fresh
         * setting.
         */
        private void showErrorMsg() {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                LockSettingActivity activity = mWeak.get();
                activity.hideProDialog();
                activity.setPwdFail();
                CommonUtil.showToast(activity.getString(R.string.s_lock_pwd_setting_fail));
            }
        }
    }

    /**
     * Returns the saved pattern under flag_lock_pwd with RESULT_OK. Through
     * LockPwdIdentifyActivity, that data reaches LockCheckingActivity's caller unchanged.
     */
    private void setPwdSuccess(String pwd) {
        hideProDialog();
        Intent data = new Intent();
        data.putExtra("flag_lock_pwd", pwd);
        setResult(Activity.RESULT_OK, data);
        finish();
        CommonUtil.showToast("密码验证成功");
    }

    /**
     * Restarts the helper's setting sequence and shows its fresh prompt.
     */
    private void setPwdFail() {
        this.patternHelper.initPwdSetting();
        updateMsg();
    }

}
