/*
 * Drives QQ login through the Tencent SDK and stores the result in common preferences. auth
 * creates the shared static Tencent client if needed, keeps the caller's OnAuthListener and starts
 * an SDK login whose result arrives in AuthListener. The host Activity must forward its
 * onActivityResult here so the SDK can deliver that result. On a usable login response the open
 * id, token and expiry are saved, and getUserInfo asks for the profile. RequestListener saves
 * nickname and avatar from that reply, then reports success or failure from the stored values.
 * unAuth logs the client out and deletes every stored QQ key.
 */
package com.jx.android.elephant.account.auth.thirdparty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.jx.android.elephant.account.auth.AuthUserInfo;
import com.jx.android.elephant.account.auth.IAuth;
import com.jx.android.elephant.account.auth.OnAuthListener;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import org.json.JSONObject;

/**
 * 腾讯授权登陆实现类
 */
public class TencentAuth implements IAuth {
    private final static String APP_ID = "YOUR_QQ_APP_ID";//本应用的id
    private static final String SCOPE = "all";//授权范围,可通过"," 连接授权范围
    /**
     * Single process-wide instance; its listener fields are overwritten by each auth call, so only
     * the latest caller is notified.
     */
    private static TencentAuth mInstance = null;
    public static final String SAVE_TENCNET_ACCESS_TOKEN = "save_tencent_login_access_token";
    public static final String SAVE_TENCNET_EXPIRES = "save_tencent_login_expires";
    public static final String SAVE_TENCENT_OPEN_ID = "save_tencent_login_open_id";
    public static final String SAVE_TENCENT_USER_LOGO = "save_tencent_user_logo";
    public static final String SAVE_TENCENT_NICKNAME = "save_tencent_user_nickname";

    private Activity mContext;
    /**
     * Static so that isSupportSSOLogin, auth and the static initOpenidAndToken share one client;
     * it is created lazily by whichever of the first two runs first.
     */
    private static Tencent mTencent;
    private AuthListener mAuthListener;
    private RequestListener mRequestListener;
    private OnAuthListener mLoginListener;

    private TencentAuth() {
    }

    public static synchronized TencentAuth getInstance() {
        if (mInstance == null) {
            mInstance = new TencentAuth();
        }
        return mInstance;
    }

    /**
     * Expiry is stored as epoch milliseconds, and dividing the difference by 1000 demands at least
     * one whole second left: 1500 ms remaining gives 1 (valid), 800 ms gives 0 (invalid). A
     * missing expiry reads as 0 and is therefore already past.
     */
    private boolean isTokenValid() {
        return (PrefsUtil.getCommonLongPrefs(SAVE_TENCNET_EXPIRES, 0L) - System.currentTimeMillis()) / 1000 > 0 && !TextUtils.isEmpty(PrefsUtil.getCommonStringPrefs(SAVE_TENCNET_ACCESS_TOKEN, ""));
    }

    public boolean isSupportSSOLogin(Activity activity) {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(APP_ID, activity);
        }

        return mTencent.isSupportSSOLogin(activity);
    }

    @Override
    public void auth(Activity context, OnAuthListener listener) {
        // mContext must be set here before getUserInfo and unAuth run, since both use it.
        this.mContext = context;
        if (mTencent == null) {
            mTencent = Tencent.createInstance(APP_ID, this.mContext);
        }
        mAuthListener = new AuthListener();
        mRequestListener = new RequestListener();
        mLoginListener = listener;
        // Both branches end in a fresh login; the valid-token branch first calls unAuth, which
        // logs out and wipes all stored QQ data.
        if (!isTokenValid()) {
            //是否有token或者token是否过期,登录授权
            mTencent.login(mContext, SCOPE, mAuthListener);
        } else {
            //清空本地token,登录授权
            unAuth();
            mTencent.login(mContext, SCOPE, mAuthListener);
        }
    }

    @Override
    public void unAuth() {
        if (mTencent != null) {
            mTencent.logout(mContext);
        }
        PrefsUtil.deleteCommonKey(SAVE_TENCENT_USER_LOGO);
        PrefsUtil.deleteCommonKey(SAVE_TENCENT_NICKNAME);
        PrefsUtil.deleteCommonKey(SAVE_TENCENT_OPEN_ID);
        PrefsUtil.deleteCommonKey(SAVE_TENCNET_ACCESS_TOKEN);
        PrefsUtil.deleteCommonKey(SAVE_TENCNET_EXPIRES);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mTencent != null) {
            // Routes the result to mAuthListener; the check below also passes the same data to
            // handleResultData for the request and result pair named in the comment.
            Tencent.onActivityResultData(requestCode, resultCode, data, mAuthListener);
            // 10100: SDK API 请求码, 11101: 登录请求码
            if (requestCode == 10100) {
                if (resultCode == 11101) {
                    Tencent.handleResultData(data, mAuthListener);
                }
            }
        }
    }

    /**
     * Requires mTencent to exist already; otherwise the resulting exception is caught and only
     * logged. getString throws on a missing key, so all three values must be present, and the
     * client is updated only when none of them is empty.
     */
    public static void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    private class AuthListener implements IUiListener {
        @Override
        public void onComplete(Object object) {
            // Null or empty responses end the flow with authFail before anything is stored.
            if (object == null) {
                if (mLoginListener != null) {
                    mLoginListener.authFail(100);
                }
                return;
            }
            JSONObject jsonObject = (JSONObject) object;
            if (jsonObject.length() == 0) {
                if (mLoginListener != null) {
                    mLoginListener.authFail(100);
                }
                return;
            }

            try {
                PrefsUtil.saveCommonStringPrefs(SAVE_TENCENT_OPEN_ID, jsonObject.optString("openid"));
                PrefsUtil.saveCommonStringPrefs(SAVE_TENCNET_ACCESS_TOKEN, jsonObject.optString("access_token"));
                // expires_in is in seconds, so "7200" becomes now + 7,200,000 ms. A missing value
                // makes optString return an empty string and parseLong throw. The catch then
                // reports failure through onError(null), after the open id and token were already
                // saved.
                PrefsUtil.saveCommonLongPrefs(SAVE_TENCNET_EXPIRES, System.currentTimeMillis() + Long.parseLong(jsonObject.optString("expires_in")) * 1000);
                initOpenidAndToken(jsonObject);
            } catch (Exception e) {
                onError(null);
                return;
            }

            // 获取用户信息
            getUserInfo();
        }

        @Override
        public void onError(UiError error) {
            if (mLoginListener != null) {
                mLoginListener.authFail(error == null ? 100 : error.errorCode);
            }
        }

        @Override
        public void onCancel() {
            if (mLoginListener != null) {
                mLoginListener.authFail(100);
            }
        }
    }

    public void getUserInfo() {
        new AsyncTask<Void, Void, Void>() {
            // Created in onPreExecute and dismissed in onPostExecute, both of which run on the UI
            // thread.
            ProgressDialog pd = null;

            @Override
            protected void onPreExecute() {
                pd = new ProgressDialog(mContext);
                pd.setMessage("正在获取用户信息");
                // The dialog is shown only while the Activity is still alive.
                if (!mContext.isFinishing()) {
                    pd.show();
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Builds the request from the token the client holds after initOpenidAndToken; the
                // reply goes to mRequestListener, not to this task.
                UserInfo info = new UserInfo(mContext, mTencent.getQQToken());
                info.getUserInfo(mRequestListener);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Dismissal happens once doInBackground returns. It is skipped if the Activity is
                // destroyed or the dialog was never shown.
                if (pd != null && pd.isShowing() && !mContext.isDestroyed()) {
                    pd.dismiss();
                    pd = null;
                }
            }
        }.execute();
    }

    private class RequestListener implements IUiListener {
        @Override
        public void onComplete(Object object) {
            JSONObject userinfo = (JSONObject) object;
            if (userinfo != null) {
                // Nickname and avatar are overwritten only when the response carries them;
                // otherwise previously stored values are reported.
                if (userinfo.has("nickname")) {
                    PrefsUtil.saveCommonStringPrefs(SAVE_TENCENT_NICKNAME, userinfo.optString("nickname"));
                }
                if (userinfo.has("figureurl_qq_2")) {
                    PrefsUtil.saveCommonStringPrefs(SAVE_TENCENT_USER_LOGO, userinfo.optString("figureurl_qq_2"));
                }
                LogUtil.d("----------------userinfoStr = " + userinfo.toString());
                if (mLoginListener != null) {
                    // Success depends on the open id saved in AuthListener, not on this response,
                    // and the AuthUserInfo is assembled entirely from stored preferences.
                    if (StringUtil.isNull(PrefsUtil.getCommonStringPrefs(SAVE_TENCENT_OPEN_ID, ""))) {
                        mLoginListener.authFail(101);
                    } else {
                        mLoginListener.authSuccess(new AuthUserInfo("01"
                                , PrefsUtil.getCommonStringPrefs(SAVE_TENCENT_OPEN_ID, "")
                                , PrefsUtil.getCommonStringPrefs(SAVE_TENCENT_NICKNAME, "")
                                , PrefsUtil.getCommonStringPrefs(SAVE_TENCENT_USER_LOGO, "")
                                , PrefsUtil.getCommonStringPrefs(SAVE_TENCNET_ACCESS_TOKEN, "")
                                , "", "", PrefsUtil.getCommonLongPrefs(SAVE_TENCNET_EXPIRES, 0L)));
                    }
                }
            } else {
                if (mLoginListener != null) {
                    mLoginListener.authFail(102);
                }
            }
        }

        @Override
        public void onError(UiError error) {
            if (mLoginListener != null) {
                // A null error falls back to code 102, the same code used above for a null
                // response.
                mLoginListener.authFail(error == null ? 102 : error.errorCode);
            }
        }

        @Override
        public void onCancel() {
        }
    }
}
