// Stand-in for the QQ connect SDK (not served): sign-in made from the app id and a counter; shares complete.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicInteger;

public class Tencent {

    private static final AtomicInteger LOGIN_COUNT = new AtomicInteger();

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Sign-in completes in the process, without the QQ app.
     */
    public boolean isSupportSSOLogin(Activity activity) {
        return true;
    }

    /**
     * onComplete gets ret, openid, access_token and expires_in (seconds); the openid comes from the
     * app id and the count of sign-ins in this process. Returns 0, or -1 without a listener.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        if (listener == null) {
            return -1;
        }
        final JSONObject json = new JSONObject();
        try {
            String openId = md5Hex(token.getAppId() + ":" + LOGIN_COUNT.incrementAndGet());
            String accessToken = md5Hex(openId + ":" + token.getAppId());
            json.put("ret", 0);
            json.put("openid", openId);
            json.put("access_token", accessToken);
            json.put("expires_in", 7776000);
            token.setOpenId(openId);
            token.setAccessToken(accessToken);
        } catch (JSONException e) {
            post(() -> listener.onError(new UiError(-4, e.getMessage(), null)));
            return 0;
        }
        post(() -> listener.onComplete(json));
        return 0;
    }

    public void logout(Context context) {
        token.setOpenId(null);
        token.setAccessToken(null);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        completeShare(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        completeShare(listener);
    }

    /**
     * No QQ activity result comes back here; nothing is handled.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    private static void completeShare(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        post(() -> {
            JSONObject json = new JSONObject();
            try {
                json.put("ret", 0);
            } catch (JSONException e) {
                // put of an int under a fixed key does not fail
            }
            listener.onComplete(json);
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
