/*
 * Lets the user prove they know the existing unlock pattern, and returns the verified pattern to
 * the caller as the activity result. Each drawn pattern is checked locally by PatternHelper, and
 * the helper's message and ok state drive the prompt text and colour. The server check runs in
 * CheckLockPwdTask, started from checkLockPwd, and its callbacks lead back into checkSuccess or
 * checkPwdFail. Tapping the reset link starts LockPwdIdentifyActivity. If that chain ends with
 * RESULT_OK, its data is passed straight through to this activity's own caller.
 */
package com.jx.android.elephant.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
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

import unnamed.RequestError;

public class LockCheckingActivity extends BaseTitleBarActivity implements View.OnClickListener, PatternHelper.LockSettingListener {

    private PatternHelper patternHelper;
    private PatternLockerView patternLockerView;
    private TextView mLockMsgTv;

    /**
     * Last result of local validation, set only by isPatternOk.
     */
    private boolean isCheckOk;

    /**
     * Current progress dialog. It is null until the first request shows one and is replaced on
     * each showProDialog call.
     */
    private ProgressDialog mProBar;

    private TextView mReSetPwdTv;

    public static void invoke(Activity activity) {
        Intent reIntent = new Intent(activity, LockCheckingActivity.class);
        // Started for a result with request code 155, so the caller receives the RESULT_OK intent
        // carrying flag_lock_pwd when the check passes.
        activity.startActivityForResult(reIntent, 155);
    }

    @Override
    public String getRefer() {
        return "p_lock_check";
    }

    @Override
    public long getReferSeq() {
        return super.getReferSeq();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_lock_setting);
        initView();
    }

    private void initView() {
        initTitleBar().setTitle(getString(R.string.s_lock_pwd_check));
        patternLockerView = (PatternLockerView) findViewById(R.id.pattern_lock_view);
        mLockMsgTv = (TextView) findViewById(R.id.tv_lock_msg);
        mReSetPwdTv = (TextView) findViewById(R.id.tv_reset_pwd);
        // The layout layer_lock_setting is shared with LockSettingActivity, which never touches
        // this link; only this activity shows it and wires it to onClick.
        mReSetPwdTv.setVisibility(View.VISIBLE);
        mReSetPwdTv.setOnClickListener(this);
        patternLockerView.setOnPatternChangedListener(new OnPatternChangeListener() {
            @Override
            public void onStart(PatternLockerView p) {

            }

            @Override
            public void onChange(PatternLockerView p, List<Integer> ids) {

            }

            @Override
            public void onComplete(PatternLockerView p, List<Integer> ids) {
                // Validation runs for its side effects on patternHelper and isCheckOk; the message
                // is refreshed whether or not the pattern passed.
                if (!isPatternOk(ids)) {

                }
                updateMsg();
            }

            @Override
            public void onClear(PatternLockerView p) {

            }
        });
        mLockMsgTv.setText("绘制解锁图案");
        // Created with false as its second argument, whereas LockSettingActivity passes its
        // isUpdate flag; this activity is handed in as the listener.
        patternHelper = new PatternHelper(this, false);
    }

    /**
     * Runs the helper's checking rule on the drawn node ids, caches the outcome in isCheckOk and
     * returns it.
     */
    private boolean isPatternOk(List<Integer> ids) {
        this.patternHelper.validateForChecking(ids);
        this.isCheckOk = this.patternHelper.isOk();
        return isCheckOk;
    }

    private void updateMsg() {
        mLockMsgTv.setText(this.patternHelper.getMessage());
        // Dark blue when the helper reports ok and red otherwise, so the prompt colour tracks the
        // latest validation or failure state.
        int color = this.patternHelper.isOk() ? getResources().getColor(R.color.dark_blue) : getResources().getColor(R.color.red_normal);
        mLockMsgTv.setTextColor(color);
    }

    @Override
    public void onClick(View view) {
        // Starts the reset flow: code verification, then a new pattern. Its result returns through
        // onActivityResult with request code 156.
        if (view == mReSetPwdTv) {
            LockPwdIdentifyActivity.invoke(this);
        }
    }

    private void hideProDialog() {
        // Guarded so that nothing is dismissed after finishing has begun or when no dialog was
        // shown.
        if (mProBar != null && !isFinishing() && mProBar.isShowing()) {
            mProBar.dismiss();
        }
    }

    private void showProDialog(String msg) {
        if (!isFinishing() && StringUtil.isNotNull(msg)) {
            // The dialog cannot be cancelled by the user while the request runs. It is skipped for
            // a null or empty message.
            mProBar = ProgressDialog.show(this, null, msg, false, false);
        }
    }

    /**
     * The setting and updating hooks do nothing while checking; only checkLockPwd does work here.
     */
    @Override
    public void lockPwdSetting(String pwd) {

    }

    @Override
    public void updateLockPwd(String pwd) {

    }

    @Override
    public void checkLockPwd(String pwd) {
        // Posts the pattern string to the check endpoint. The outcome arrives in
        // CheckLockPwdTask.onSuccess or in its error callbacks.
        new CheckLockPwdTask(this, pwd).start(1, ResultInfoContent.class);
    }

    private static class CheckLockPwdTask extends SimpleGsonRequestWrapper<ResultInfoContent> {
        /**
         * Held weakly so the pending request does not keep a closed activity alive. Every callback
         * re-checks get() and isFinishing before touching it.
         */
        private WeakReference<LockCheckingActivity> mWeak;
        private String pwd;

        private CheckLockPwdTask(LockCheckingActivity activity, String pwd) {
            mWeak = new WeakReference<>(activity);
            this.pwd = pwd;
        }

        @Override
        protected void onPreExecute() {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                LockCheckingActivity activity = mWeak.get();
                activity.showProDialog(activity.getString(R.string.s_lock_pwd_checking));
            }
        }

        public void start() {
            start(1, ResultInfoContent.class);
        }

        @Override
        protected String generalUrl() {
            return WaquAPI.getInstance().CHECK_LOCK_PWD_URL;
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            ArrayMap<String, String> paramsArray = PostParams.getPostParams(generalUrl());
            // Sends the endpoint's base parameters from PostParams plus the pattern under passwd.
            paramsArray.put("passwd", pwd);
            return paramsArray;
        }

        @Override
        protected void onAuthFailure(int errorNo) {
            showErrorMsg();
            // Error number 403 also logs the user out, after the failure message is shown.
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
                LockCheckingActivity activity = mWeak.get();
                activity.hideProDialog();
                if (content != null && content.success) {
                    activity.checkSuccess(pwd);
                } else {
                    String errorMsg = activity.getString(R.string.s_lock_check_fail);
                    if (content != null && StringUtil.isNotNull(content.msg)) {
                        errorMsg = content.msg;
                    }
                    CommonUtil.showToast(errorMsg);
                    if (content != null)
                        activity.checkPwdFail(content.remainTimes);
                    else
                        activity.checkPwdFail(-1);
                }
            }
        }

        /**
         * Network and auth failures leave the helper's state untouched and only refresh the
         * prompt. A rejected answer goes through checkPwdFail instead.
         */
        private void showErrorMsg() {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                LockCheckingActivity activity = mWeak.get();
                activity.hideProDialog();
                activity.updateMsg();
                CommonUtil.showToast(activity.getString(R.string.s_lock_check_fail));
            }
        }
    }

    /**
     * Hands the verified pattern back under flag_lock_pwd with RESULT_OK, the same key
     * LockSettingActivity uses.
     */
    private void checkSuccess(String pwd) {
        hideProDialog();
        Intent data = new Intent();
        data.putExtra("flag_lock_pwd", pwd);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Lets the helper record the failure, then passes true to the view's a method. Example:
     * remainTimes 2 keeps the screen and shows the helper's updated message; 0 closes it with no
     * result set; -1 from an empty response keeps it open.
     */
    private void checkPwdFail(int remainTimes) {
        this.patternHelper.checkLockPwdFail(remainTimes);
        patternLockerView.a(true);
        if (remainTimes == 0) {
            finish();
        } else {
            updateMsg();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 156: result of LockPwdIdentifyActivity (password reset)
        if (requestCode == 156 && resultCode == Activity.RESULT_OK) {
            // Forwarding the reset chain's data means a newly set pattern satisfies this check
            // without the old one being drawn.
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

}
