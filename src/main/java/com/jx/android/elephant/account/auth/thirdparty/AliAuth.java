/*
 * Runs an Alipay authorization in three stages and reports the outcome to an OnAuthListener. auth
 * shows a progress dialog and asks the app's server for an authorization URL. A non-empty URL is
 * passed to the Alipay SDK's blocking authV2 on a new thread, and the resulting map is posted to
 * mHandler. authFinish then runs on the thread that constructed this object, turns the map into
 * authSuccess or authFail and dismisses the dialog. Every later stage reads mActivity,
 * mAuthListener and mDialog, so auth must run first.
 */
package com.jx.android.elephant.account.auth.thirdparty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;
import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.account.auth.AliAuthResult;
import com.jx.android.elephant.account.auth.AuthUserInfo;
import com.jx.android.elephant.account.auth.IAuth;
import com.jx.android.elephant.account.auth.OnAuthListener;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.AuthInfoContent;
import com.jx.android.elephant.ui.dialog.MProgressDialog;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.Map;

import unnamed.RequestError;

public class AliAuth implements IAuth {

    /**
     * Tags the SDK result posted from the worker thread; handleMessage ignores any other code.
     */
    private static final int SDK_AUTH_FLAG = 2;
    private Activity mActivity;
    /**
     * user info listener
     */
    private OnAuthListener mAuthListener;

    /**
     * Dismissed either by errorResult or at the end of authFinish, and only while the activity is
     * not finishing.
     */
    private ProgressDialog mDialog;

    @Override
    public void auth(Activity activity, OnAuthListener authListener) {
        this.mActivity = activity;
        this.mAuthListener = authListener;

        // The dialog must exist before the request starts, because every failure and completion
        // path dismisses it.
        mDialog = MProgressDialog.dialog(mActivity, mActivity.getString(R.string.s_get_authorize));

        getAuthInfo();
    }

    @Override
    public void unAuth() {

    }

    /**
     * 获取授权信息
     */
    private void getAuthInfo() {
        GsonRequestWrapper<AuthInfoContent> gsonRequest = new GsonRequestWrapper<AuthInfoContent>() {

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().parseGetUrl(new ParamBuilder().getParamList(), WaquAPI.getInstance().GET_ALIPAY_AUTH_INFO);
            }

            @Override
            protected void onSuccess(AuthInfoContent content) {
                // A null body or an empty alipayAuthUrl counts as failure, so the SDK only ever
                // starts with a usable URL.
                if (content != null && StringUtil.isNotNull(content.alipayAuthUrl)) {
                    getAuthCode(content.alipayAuthUrl);
                } else {
                    errorResult();
                }
            }

            @Override
            protected void onAuthFailure(int error) {
                errorResult();
                // Failure is reported first; an error value of 403 also logs the whole application
                // out.
                if (error == 403) {
                    BullApplication.getInstance().logout("");
                }
            }

            @Override
            protected void onError(int error, RequestError requestError) {
                errorResult();
            }

            // Shared by all three failure paths of the request: closes the dialog and reports code
            // 100.
            private void errorResult() {
                if (!mActivity.isFinishing()) {
                    mDialog.dismiss();
                }
                if (mAuthListener != null)
                    mAuthListener.authFail(100);

            }
        };

        gsonRequest.start(AuthInfoContent.class);
    }

    /**
     * 通过授权信息获取授权码
     *
     * @param authInfoUrl
     */
    private void getAuthCode(final String authInfoUrl) {
        new Thread(() -> {
            // authV2 blocks until the user finishes in Alipay, so it runs on its own thread rather
            // than the caller's.
            AuthTask authTask = new AuthTask(mActivity);
            // 调用授权接口，获取授权结果
            Map<String, String> result = authTask.authV2(authInfoUrl, true);

            // The result map travels to mHandler's thread as msg.obj.
            Message msg = new Message();
            msg.obj = result;
            msg.what = SDK_AUTH_FLAG;

            mHandler.sendMessage(msg);
        }).start();
    }

    /**
     * auth finish
     *
     * @param rawAuthResult
     */
    private void authFinish(Map<String, String> rawAuthResult) {

        AliAuthResult authResult = new AliAuthResult(rawAuthResult, true);

        // 判断resultStatus 为“9000”且result_code
        // 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
        String resultStatus = authResult.getResultStatus();

        // Both values must match; status "9000" with result code "400" falls to the failure branch
        // and reports 100.
        if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
            // 授权成功

            if (mAuthListener != null) {
                AuthUserInfo authUserInfo = new AuthUserInfo();
                authUserInfo.snsId = authResult.getAlipayOpenId();
                authUserInfo.token = authResult.getAuthCode();

                mAuthListener.authSuccess(authUserInfo);
            }

        } else {
            // 其他状态值则为授权失败
            if (TextUtils.equals(resultStatus, "6001")) {
                // Only status "6001" reports 102; any other non-success status, including null,
                // reports 100.
                if (mAuthListener != null) {
                    mAuthListener.authFail(102);
                }
            } else {
                if (mAuthListener != null) {
                    mAuthListener.authFail(100);
                }
            }

        }
        // Runs after either outcome, so the dialog closes on success and failure alike.
        if (!mActivity.isFinishing()) {
            mDialog.dismiss();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The unchecked cast relies on getAuthCode being the only sender of SDK_AUTH_FLAG,
            // always with a Map in obj.
            switch (msg.what) {
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    Map<String, String> authResult = (Map<String, String>) msg.obj;

                    authFinish(authResult);
                    break;
                }
                default:
                    break;
            }
        }

    };

}
