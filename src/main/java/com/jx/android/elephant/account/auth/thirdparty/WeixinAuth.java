/*
 * Drives WeChat login through WXAgent and local broadcasts, and holds helpers that exchange an
 * authorization code for tokens and a profile. auth keeps the Activity and OnAuthListener,
 * registers LoginReceiver for the success and cancel actions, then sends the request. The receiver
 * hands the code back as the token of an AuthUserInfo and unregisters itself after any broadcast.
 * getAccessTokenByCode runs the exchange off the UI thread: getAccessTokenInThread fetches and
 * saves tokens, getUserInfoInThread fetches the profile JSON, and callBack on the UI thread saves
 * the profile and reports to the listener. unAuth deletes stored tokens, expiries, open id,
 * nickname and avatar.
 */
package com.jx.android.elephant.account.auth.thirdparty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.annotations.Expose;
import com.jx.android.elephant.account.auth.AuthUserInfo;
import com.jx.android.elephant.account.auth.IAuth;
import com.jx.android.elephant.account.auth.OnAuthListener;
import com.jx.android.elephant.account.auth.SimpleHttpClient;
import com.jx.android.elephant.ui.dialog.MProgressDialog;
import com.jx.android.elephant.wxapi.WXAgent;
import com.belvilor.android.framework.lib.RequestService;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 微信授权登录实现类
 */
public class WeixinAuth implements IAuth {
    private Activity mActivity;
    /**
     * One shared instance; mActivity and mListener belong to the most recent auth call.
     */
    private static WeixinAuth mInstance = null;
    private LoginReceiver mReceiver;
    private OnAuthListener mListener;

    public static final String SAVE_WX_ACCESS_TOKEN = "save_wx_access_token";
    public static final String SAVE_WX_REFRESH_TOKEN = "save_wx_refresh_token";
    public static final String SAVE_WX_OPEN_ID = "save_wx_open_id";
    public static final String SAVE_WX_NIKE_NAME = "save_wx_nike_name";
    public static final String SAVE_WX_AVATAR = "save_wx_avatar";
    public static final String SAVE_WX_ACCESS_TOKEN_EXPIRE = "save_wx_access_token_expire";
    public static final String SAVE_WX_REFRESH_TOKEN_EXPIRE = "save_wx_refresh_token_expire";
    public static final String SAVE_WX_UNIONID = "save_wx_unionid";

    private static final String TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token?";
    private static final String REFRESH_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/refresh_token?";
    private static final String USER_INFO_URL = "https://api.weixin.qq.com/sns/userinfo?";

    private WeixinAuth() {

    }

    public static synchronized WeixinAuth getInstance() {
        if (mInstance == null) {
            mInstance = new WeixinAuth();
        }
        return mInstance;
    }

    @Override
    public void auth(Activity context, OnAuthListener listener) {
        this.mActivity = context;
        this.mListener = listener;
        // Registration comes before the request so that a result broadcast arriving afterwards
        // finds the receiver.
        registerReceiver();
        WXAgent.sendRequestAuth();
    }

    private void registerReceiver() {
        // One receiver object is reused across calls, and each call registers it again for the
        // same two actions.
        if (mReceiver == null) {
            mReceiver = new LoginReceiver();
        }

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_wx_login_success");
        intentFilter.addAction("action_wx_login_cancel");
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mReceiver, intentFilter);
    }

    private void unRegisterReceiver() {
        try {
            if (null != mReceiver) {
                // Uses mActivity from the latest auth call; any exception during unregistering is
                // logged rather than thrown.
                LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the success action produces a callback; a cancel broadcast, or any other, just
            // unregisters the receiver.
            if (intent != null) {
                if ("action_wx_login_success".equals(intent.getAction())) {
                    String code = intent.getStringExtra("code");
                    // 将code作为token回传给调用方
                    if (StringUtil.isNotNull(code)) {
                        if (mListener != null) {
                            AuthUserInfo userInfo = new AuthUserInfo();
                            userInfo.type = "02";
                            userInfo.token = code;
                            mListener.authSuccess(userInfo);
                        }
                    } else {
                        if (mListener != null) {
                            mListener.authFail(100);
                        }
                    }
                }
            }
            unRegisterReceiver();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void getAccessTokenByCode(String code) {
        new AsyncTask<String, Void, String>() {
            ProgressDialog dialog = null;

            @Override
            protected void onPreExecute() {
                // Cancels before any dialog exists if there is no live Activity. A cancelled
                // AsyncTask runs onCancelled instead of onPostExecute, so callBack is not reached
                // and the listener hears nothing.
                if (mActivity == null || mActivity.isFinishing()) {
                    cancel(true);
                    return;
                }
                dialog = MProgressDialog.dialog(mActivity, "正在获取用户信息...");
            }

            @Override
            protected String doInBackground(String... params) {
                // params[0] is the code given to execute.
                return getAccessTokenInThread(getAccessTokenUrl(params[0]));
            }

            /**
             * 通过code获取access_token的接口地址
             */
            private String getAccessTokenUrl(String code) {
                // 通过code获取access token
                String accessTokenUrl = TOKEN_URL;
                // Values are appended without URL encoding, so the code is sent exactly as
                // received.
                accessTokenUrl += "appid=" + "YOUR_WX_APP_ID";
                accessTokenUrl += "&";
                accessTokenUrl += "secret=" + "YOUR_WX_APP_SECRET";
                accessTokenUrl += "&";
                accessTokenUrl += "code=" + code;
                accessTokenUrl += "&";
                accessTokenUrl += "grant_type=authorization_code";
                return accessTokenUrl;
            }

            @Override
            protected void onPostExecute(String result) {
                // callBack runs whether or not the dialog could be dismissed.
                if (dialog != null && mActivity != null && !mActivity.isFinishing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                callBack(result);
            }
        }.execute(code);
    }

    private String getAccessTokenInThread(String accessTokenUrl) {
        String userInfo = null;
        // Runs on the background thread. A response that does not parse, or that lacks
        // access_token, leaves userInfo null, which callBack reports as authFail(102).
        String content = RequestService.getInstance().getSync(accessTokenUrl);
        LogUtil.d("access token ---> response received");
        WXAccessTokenContent accessTokenContent = JsonUtil.fromJson(content, WXAccessTokenContent.class);
        if (accessTokenContent != null && !StringUtil.isNull(accessTokenContent.access_token)) {
            PrefsUtil.saveCommonStringPrefs(SAVE_WX_ACCESS_TOKEN, accessTokenContent.access_token);
            // expires_in is in seconds, so 7200 stores now + 7,200,000 ms.
            PrefsUtil.saveCommonLongPrefs(SAVE_WX_ACCESS_TOKEN_EXPIRE, (accessTokenContent.expires_in * 1000 + System.currentTimeMillis()));
            PrefsUtil.saveCommonStringPrefs(SAVE_WX_REFRESH_TOKEN, accessTokenContent.refresh_token);
            // The refresh expiry is a fixed 30 days, or 2,592,000,000 ms. That exceeds
            // Integer.MAX_VALUE (2,147,483,647), so the 30L literal keeps the product in long
            // arithmetic.
            PrefsUtil.saveCommonLongPrefs(SAVE_WX_REFRESH_TOKEN_EXPIRE, (30L * 24 * 60 * 60 * 1000) + System.currentTimeMillis());
            userInfo = getUserInfoInThread(accessTokenContent.access_token, accessTokenContent.openid);
        }
        return userInfo;
    }

    /**
     * 拉取用户信息
     */
    private String getUserInfoInThread(String accessToken, String openId) {
        // Stays null when the request throws IOException, and the caller treats null as a failed
        // login.
        String content = null;
        String userInfoUrl = USER_INFO_URL;
        userInfoUrl += "access_token" + "=" + accessToken;
        userInfoUrl += "&";
        userInfoUrl += "openid=";
        userInfoUrl += openId;
        DefaultHttpClient client = new SimpleHttpClient().prepare();
        HttpGet httpGet = new HttpGet(userInfoUrl);
        httpGet.setHeader("charset", HTTP.UTF_8);
        HttpResponse response;
        try {
            response = client.execute(httpGet);
            HttpEntity httpEntity = response.getEntity();
            content = EntityUtils.toString(httpEntity, HTTP.UTF_8);
        } catch (IOException e) {
            LogUtil.e(e);
        } finally {
            // In finally so the client's connections are released on both success and failure.
            client.getConnectionManager().shutdown();
        }
        return content;
    }

    private void callBack(String result) {
        LogUtil.d("weixin login result ---> " + result);
        // A null or empty result means either step of the exchange failed.
        if (StringUtil.isNull(result)) {
            if (mListener != null) {
                mListener.authFail(102);
            }
            return;
        }
        WXUser wxUser = JsonUtil.fromJson(result, WXUser.class);
        // A profile without openid is reported as authFail(101).
        if (wxUser != null && !StringUtil.isNull(wxUser.openid)) {
            // Preferences are written only when a listener is set. The token and expiry passed on
            // are read back from the values saved in getAccessTokenInThread.
            if (mListener != null) {
                PrefsUtil.saveCommonStringPrefs(SAVE_WX_OPEN_ID, wxUser.openid);
                PrefsUtil.saveCommonStringPrefs(SAVE_WX_NIKE_NAME, wxUser.nickname);
                PrefsUtil.saveCommonStringPrefs(SAVE_WX_AVATAR, wxUser.headimgurl);
                PrefsUtil.saveCommonStringPrefs(SAVE_WX_UNIONID, wxUser.unionid);
                mListener.authSuccess(new AuthUserInfo("02"
                        , wxUser.openid
                        , wxUser.nickname
                        , wxUser.headimgurl
                        , PrefsUtil.getCommonStringPrefs(SAVE_WX_ACCESS_TOKEN, "")
                        , ""
                        , PrefsUtil.getCommonStringPrefs(SAVE_WX_UNIONID, "")
                        , PrefsUtil.getCommonLongPrefs(SAVE_WX_ACCESS_TOKEN_EXPIRE, 0L)));
            }
        } else {
            if (mListener != null) {
                mListener.authFail(101);
            }
        }
    }

    @Override
    public void unAuth() {
        PrefsUtil.deleteCommonKey(SAVE_WX_NIKE_NAME);
        PrefsUtil.deleteCommonKey(SAVE_WX_AVATAR);
        PrefsUtil.deleteCommonKey(SAVE_WX_OPEN_ID);
        PrefsUtil.deleteCommonKey(SAVE_WX_ACCESS_TOKEN);
        PrefsUtil.deleteCommonKey(SAVE_WX_ACCESS_TOKEN_EXPIRE);
        PrefsUtil.deleteCommonKey(SAVE_WX_REFRESH_TOKEN);
        PrefsUtil.deleteCommonKey(SAVE_WX_REFRESH_TOKEN_EXPIRE);
    }

    /**
     * JSON target for the token response; field names must match the response keys, and expires_in
     * is read as seconds into a long.
     */
    private class WXAccessTokenContent {
        @Expose
        public String access_token;
        @Expose
        public long expires_in;
        @Expose
        public String refresh_token;
        @Expose
        public String openid;
    }

    /**
     * JSON target for the profile response read in callBack; only these four keys are kept.
     */
    private class WXUser {
        @Expose
        public String openid;
        @Expose
        public String nickname;
        @Expose
        public String headimgurl;
        @Expose
        public String unionid;
    }
}
