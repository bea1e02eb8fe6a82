/*
 * Signs a user in with Sina Weibo and posts text statuses to it through one shared instance. For
 * sign-in, auth starts SSO authorization with UserAuthListener. A valid token starts an HTTP GET
 * for the user profile and stores uid, token and expiry in preferences, and RequestInfoListener
 * then builds an AuthUserInfo from those preferences. For sharing, sendMsgToSinaWeibo uses the
 * stored token if still valid or first authorizes through ShareAuthListener, then doSend posts the
 * status and RequestInfoListener checks the reply. isShareAuth picks which branch
 * RequestInfoListener takes, and the hosting activity must forward onActivityResult so the
 * SsoHandler receives the authorization result.
 */
package com.jx.android.elephant.account.auth.thirdparty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.gson.annotations.Expose;
import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.account.auth.AuthUserInfo;
import com.jx.android.elephant.account.auth.IAuth;
import com.jx.android.elephant.account.auth.OnAuthListener;
import com.jx.android.elephant.account.auth.SimpleHttpClient;
import com.jx.android.elephant.task.ShareLiveTask;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class SinaAuth implements IAuth {

    private static final String SHARE_LOCAL_IMAGE_URL = "https://api.weibo.com/2/statuses/upload.json";
    private static final String SHARE_TEXT_URL = "https://api.weibo.com/2/statuses/share.json";
    /**
     * Preference keys for the signed-in account's uid, nickname, avatar URL, token and expiry in
     * epoch milliseconds; unAuth deletes all five.
     */
    private static final String SAVE_SINA_USER_ID = "save_sina_login_user_id";
    private static final String SAVE_SINA_NICKNAME = "save_sina_user_nickname";
    private static final String SAVE_SINA_USER_LOGO = "save_sina_user_logo";
    private static final String SAVE_SINA_ACCESS_TOKEN = "save_sina_login_access_token";
    private static final String SAVE_SINA_EXPIRES = "save_sina_login_expires";
    private static final String REDIRECT_URI = "https://sns.whalecloud.com/sina2/callback";
    private static final String SCOPE = "all";

    private static final String USER_INFO_URL = "https://api.weibo.com/2/users/show.json";

    private static SinaAuth instance;
    /**
     * Static and replaced on every sign-in and every share that needs authorization;
     * onActivityResult forwards to whichever handler was created last.
     */
    private static SsoHandler mSsoHandler;

    private Activity mActivity;
    private UserAuthListener mAuthListener;
    private RequestInfoListener mRequestListener;
    private OnAuthListener mLoginListener;
    /**
     * Set true by sendMsgToSinaWeibo and false by auth; RequestInfoListener reads it when a
     * response arrives, not when the request was made.
     */
    private boolean isShareAuth;

    private SinaAuth() {
    }

    /**
     * Lazily creates the single instance under the class lock; the private constructor leaves this
     * as the only way to obtain one.
     */
    public static synchronized SinaAuth getInstance() {
        if (instance == null) {
            instance = new SinaAuth();
        }

        return instance;
    }

    /**
     * Before the first auth or share, mSsoHandler is null and this call does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, intent);
        }
    }

    @Override
    public void auth(Activity mActivity, OnAuthListener loginListener) {
        try {
            this.isShareAuth = false;
            this.mActivity = mActivity;
            this.mAuthListener = new UserAuthListener();
            this.mRequestListener = new RequestInfoListener();
            this.mLoginListener = loginListener;

            AuthInfo authInfo = new AuthInfo(this.mActivity, "YOUR_SINA_APP_KEY", REDIRECT_URI, SCOPE);
            mSsoHandler = new SsoHandler(this.mActivity, authInfo);

            // Both branches start a fresh authorization; a still-valid stored session is first
            // cleared with unAuth, so sign-in never reuses stored credentials.
            if (!isTokenValid()) {
                mSsoHandler.authorize(mAuthListener);
            } else {
                unAuth();
                mSsoHandler.authorize(mAuthListener);
            }
        } catch (Exception e) {
            // Setup exceptions are only toasted and logged; the login listener is not notified in
            // this case.
            CommonUtil.showToast(this.mActivity, "新浪微博出错了", 0);
            LogUtil.e(e);
        }
    }

    @Override
    public void unAuth() {
        PrefsUtil.deleteCommonKey(SAVE_SINA_NICKNAME);
        PrefsUtil.deleteCommonKey(SAVE_SINA_USER_LOGO);
        PrefsUtil.deleteCommonKey(SAVE_SINA_USER_ID);
        PrefsUtil.deleteCommonKey(SAVE_SINA_ACCESS_TOKEN);
        PrefsUtil.deleteCommonKey(SAVE_SINA_EXPIRES);
    }

    private boolean isTokenValid() {
        // Integer division of milliseconds: expiry 1,500 ms ahead gives 1 and counts as valid,
        // while 999 ms ahead gives 0 and does not; an unset key defaults to 0, which gives a large
        // negative result.
        return (PrefsUtil.getCommonLongPrefs(SAVE_SINA_EXPIRES, 0) - System.currentTimeMillis()) / 1000 > 0;
    }

    /**
     * Each failure path reports 100 and also calls handleShareResult(false), which records
     * nothing.
     */
    private class UserAuthListener implements WeiboAuthListener {

        @Override
        public void onWeiboException(WeiboException e) {
            if (mLoginListener != null) {
                mLoginListener.authFail(100);
            }
            handleShareResult(false);
        }

        @Override
        public void onCancel() {
            if (mLoginListener != null) {
                mLoginListener.authFail(100);
            }
            handleShareResult(false);
        }

        @Override
        public void onComplete(Bundle values) {
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);

            if (mAccessToken.isSessionValid()) {

                String accessToken = values.getString("access_token");
                String uid = values.getString("uid");

                // The profile request runs asynchronously, while saveInfo stores uid, token and
                // expiry at once; RequestInfoListener later reads these back from preferences to
                // build its result.
                getUserInfo(accessToken, uid, mRequestListener);
                saveInfo(values);

            } else {
                handleShareResult(false);
                if (mLoginListener != null) {
                    mLoginListener.authFail(100);
                }
            }
        }

        private void saveInfo(Bundle values) {
            PrefsUtil.saveCommonStringPrefs(SAVE_SINA_USER_ID, values.getString("uid"));
            PrefsUtil.saveCommonStringPrefs(SAVE_SINA_ACCESS_TOKEN, values.getString("access_token"));
            // Expiry is stored as absolute epoch milliseconds: expires_in "7200" gives now plus
            // 7,200,000; Long.parseLong throws NumberFormatException if expires_in is absent or
            // not a number.
            PrefsUtil.saveCommonLongPrefs(SAVE_SINA_EXPIRES, System.currentTimeMillis()
                    + Long.parseLong(values.getString("expires_in")) * 1000l);
        }
    }

    /**
     * Handles both profile and share responses; sign-in uses the mRequestListener created in auth,
     * while doSend creates a fresh instance for each post.
     */
    private class RequestInfoListener implements RequestListener {
        @Override
        public void onComplete(String response) {
            // In share mode only a response containing "created_at" counts as success; other
            // responses report a failure.
            if (isShareAuth) {
                if (response != null && response.contains("created_at")) {
                    handleShareResult(true);
                    CommonUtil.showToast(BullApplication.getInstance(), "分享成功,好东西齐分享!", 0);
                } else {
                    handleShareResult(false);
                    CommonUtil.showToast(BullApplication.getInstance(), "分享失败", 0);
                }
            } else {
                // Sign-in branch: an empty response, a response containing "error_code", or JSON
                // that parses to null each report 102.
                if (!StringUtil.isNull(response)) {
                    if (!response.contains("error_code")) {
                        User user = JsonUtil.fromJson(response, User.class);
                        if (user == null) {
                            if (mLoginListener != null) {
                                mLoginListener.authFail(102);
                            }
                            return;
                        }
                        // A missing nickname or avatar is stored as an empty string, so the reads
                        // below never return null.
                        PrefsUtil.saveCommonStringPrefs(SAVE_SINA_NICKNAME,
                                StringUtil.isNull(user.screen_name) ? "" : user.screen_name);
                        PrefsUtil.saveCommonStringPrefs(SAVE_SINA_USER_LOGO,
                                StringUtil.isNull(user.profile_image_url) ? "" : user.profile_image_url);
                        LogUtil.d("----------------userinfoStr = " + response);
                        if (mLoginListener != null) {
                            // Success needs the uid that saveInfo stored earlier; if it is empty,
                            // the listener receives 101 instead.
                            if (StringUtil.isNull(PrefsUtil.getCommonStringPrefs(SAVE_SINA_USER_ID, ""))) {
                                mLoginListener.authFail(101);
                            } else {
                                // Every value except the literal "03" and the two empty strings is
                                // read from preferences rather than from the parsed User.
                                mLoginListener.authSuccess(new AuthUserInfo("03",
                                        PrefsUtil.getCommonStringPrefs(SAVE_SINA_USER_ID, ""),
                                        PrefsUtil.getCommonStringPrefs(SAVE_SINA_NICKNAME, ""),
                                        PrefsUtil.getCommonStringPrefs(SAVE_SINA_USER_LOGO, ""),
                                        PrefsUtil.getCommonStringPrefs(SAVE_SINA_ACCESS_TOKEN, ""), "", "",
                                        PrefsUtil.getCommonLongPrefs(SAVE_SINA_EXPIRES, 0)));
                            }
                        }
                    } else {
                        if (mLoginListener != null) {
                            mLoginListener.authFail(102);
                        }
                    }
                } else {
                    if (mLoginListener != null) {
                        mLoginListener.authFail(102);
                    }
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // getUserInfo routes a null HTTP result here: share mode shows a failure toast,
            // sign-in mode reports 102.
            if (isShareAuth) {
                handleShareResult(false);
                CommonUtil.showToast(BullApplication.getInstance(), "分享失败", 0);
            } else {
                if (mLoginListener != null) {
                    mLoginListener.authFail(102);
                }
            }
        }
    }

    private void getUserInfo(String accessToken, String uid, RequestInfoListener requestListener) {
        // A new client is built for each call, and its connection manager is shut down in the
        // finally block.
        final DefaultHttpClient client = new SimpleHttpClient().prepare();

        // Parameters are appended as given: token "abc" and uid "42" produce
        // USER_INFO_URL?access_token=abc&uid=42.
        StringBuilder url = new StringBuilder(USER_INFO_URL);
        url.append("?access_token=").append(accessToken);
        url.append("&uid=").append(uid);

        final HttpGet get = new HttpGet(url.toString());

        new AsyncTask<Void, Void, String>() {
            ProgressDialog pd = null;

            @Override
            protected void onPreExecute() {
                pd = new ProgressDialog(mActivity);
                pd.setMessage("正在获取用户信息");
                if(!mActivity.isFinishing()){
                    pd.show();
                }
            }

            @Override
            protected String doInBackground(Void... params) {
                String result = null;
                try {
                    HttpResponse httpResponse = client.execute(get);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    // An IOException leaves result null, which onPostExecute turns into
                    // onWeiboException; other exception types are not caught here.
                    result = EntityUtils.toString(httpEntity);
                } catch (IOException e) {
                    LogUtil.e(e);
                } finally {
                    client.getConnectionManager().shutdown();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // The dialog may have been created without being shown if the activity was already
                // finishing; dismiss runs only when it is showing and its activity is not destroyed.
                if (pd != null && pd.isShowing() && !mActivity.isDestroyed()) {
                    pd.dismiss();
                    pd = null;
                }

                // Any non-null body, including an error payload, goes to onComplete, which
                // inspects the content itself.
                if (result != null) {
                    requestListener.onComplete(result);
                } else {
                    requestListener.onWeiboException(new WeiboException());
                }
            }
        }.execute();
    }

    /**
     * Used only by the share path; it holds the status text until a token is obtained and then
     * posts it.
     */
    private class ShareAuthListener implements WeiboAuthListener {
        private String mContent;

        public ShareAuthListener(String content) {
            this.mContent = content;
        }

        public void send() {
            doSend(mContent);
        }

        @Override
        public void onWeiboException(WeiboException arg0) {
            handleShareResult(false);
        }

        @Override
        public void onComplete(Bundle bundle) {
            Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(bundle);
            if (token.isSessionValid()) {
                // Only token and expiry are saved here, not the uid; expires_in is parsed under
                // the same rule as in saveInfo.
                PrefsUtil.saveCommonStringPrefs(SAVE_SINA_ACCESS_TOKEN, bundle.getString("access_token"));
                PrefsUtil.saveCommonLongPrefs(SAVE_SINA_EXPIRES, System.currentTimeMillis()
                        + Long.parseLong(bundle.getString("expires_in")) * 1000l);
                // Posting starts only after the new token is in preferences, because doSend reads
                // it from there.
                this.send();
            } else {
                handleShareResult(false);
                CommonUtil.showToast(BullApplication.getInstance(), "授权失败", 0);
            }
        }

        @Override
        public void onCancel() {
            handleShareResult(false);
        }
    }

    private void doSend(String content) {
        final HttpClient client = new SimpleHttpClient().prepare();
        final HttpPost post = new HttpPost(SHARE_TEXT_URL);

        // Form fields access_token and status, encoded as UTF-8 inside doInBackground.
        final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // The token is read at call time; if none is stored, an empty string is sent.
        nvps.add(new BasicNameValuePair("access_token", PrefsUtil.getCommonStringPrefs(SAVE_SINA_ACCESS_TOKEN, "")));
        nvps.add(new BasicNameValuePair("status", content));

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String result = null;
                try {
                    post.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
                    HttpResponse response = client.execute(post);
                    result = EntityUtils.toString(response.getEntity());
                } catch (Exception e) {
                    // Any exception leaves result null.
                    LogUtil.e(e);
                } finally {
                    client.getConnectionManager().shutdown();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // A null result reaches the share branch and counts as failure, because only a
                // reply containing "created_at" succeeds.
                RequestInfoListener listener = new RequestInfoListener();
                listener.onComplete(result);
            }
        }.execute();
    }

    public void sendMsgToSinaWeibo(Activity context, String msg) {
        try {
            // Set before any request, so the response that follows goes through
            // RequestInfoListener's share branch.
            isShareAuth = true;
            this.mActivity = context;
            if (!isTokenValid()) {
                AuthInfo authInfo = new AuthInfo(context, "YOUR_SINA_APP_KEY", REDIRECT_URI, SCOPE);
                mSsoHandler = new SsoHandler(context, authInfo);
                mSsoHandler.authorize(new ShareAuthListener(msg));
            } else {
                doSend(msg);
            }
        } catch (Exception e) {
            // Setup exceptions are toasted and logged; the handleShareResult(false) call that
            // follows has no effect.
            CommonUtil.showToast(this.mActivity, "新浪微博分享出错了", 0);
            handleShareResult(false);
            LogUtil.e(e);
        }
    }

    /**
     * Only a successful share does anything: it logs a "share_suc" event using type and target
     * values read from preferences, each defaulting to -1.
     */
    private void handleShareResult(boolean share) {
        if (share) {
            int lastShareType = PrefsUtil.getCommonIntPrefs("flag_share_type", -1);
            int shareTarget = PrefsUtil.getCommonIntPrefs("flag_share_target", -1);
            // Type 6 also starts a ShareLiveTask and reports the stored live id; every other type,
            // including -1 when unset, takes the else branch.
            if (lastShareType == 6) {
                // 记录对于的分享的直播。
                ShareLiveTask shareLiveTask = new ShareLiveTask();
                shareLiveTask.start();

                String lid = PrefsUtil.getCommonStringPrefs("flag_share_live_lsid", "");
                Analytics.getInstance().event("share_suc", "info:" + lid, "type:" + lastShareType,
                        "target:" + shareTarget);
            } else {
                String wid = PrefsUtil.getCommonStringPrefs("flag_share_video_wid", "");
                // The stored video id is reported only for type 1; type 3, for example, logs
                // "info:" with no id.
                wid = lastShareType == 1 ? wid : "";
                Analytics.getInstance().event("share_suc", "info:" + wid, "type:" + lastShareType,
                        "target:" + shareTarget);
            }
        }
    }

    /**
     * Target of JsonUtil.fromJson for the profile response; RequestInfoListener reads only these
     * two fields and stores each in preferences.
     */
    public class User {
        @Expose
        public String screen_name;
        @Expose
        public String profile_image_url;

    }
}
