// Stand-in for the Weibo SDK's SsoHandler: sign-in completes with a uid and token derived from the request.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the Weibo SDK's SsoHandler, without the Weibo app: authorize() completes on the main looper with a
 * uid and an access token derived from the request (app key, redirect URL, scope and the app's package), so the
 * app's own sign-in continues.
 */
public class SsoHandler {

    private static final String EXPIRES_IN_SECONDS = "157679999";

    private final AuthInfo mAuthInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        mAuthInfo = authInfo;
    }

    public void authorize(final WeiboAuthListener listener) {
        String user = digest(mAuthInfo.getAppKey() + "|" + mAuthInfo.getPackageName());
        String uid = String.valueOf(Long.parseLong(user.substring(0, 12), 16) % 9000000000L + 1000000000L);
        final Bundle values = new Bundle();
        values.putString("uid", uid);
        values.putString("access_token", "2.00" + digest(uid + "|" + mAuthInfo.getAppKey() + "|"
                + mAuthInfo.getRedirectUrl() + "|" + mAuthInfo.getScope()));
        values.putString("expires_in", EXPIRES_IN_SECONDS);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    private static String digest(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
