// Stand-in for the QQ connect SDK (not served): user info of the signed-in openid, made from that openid.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * onComplete gets ret, msg, nickname, figureurl_qq_1 and figureurl_qq_2; onError when no openid is set.
     */
    public void getUserInfo(final IUiListener listener) {
        final String openId = token == null ? null : token.getOpenId();
        final String appId = token == null ? null : token.getAppId();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (openId == null || openId.length() == 0 || token.getAccessToken() == null) {
                listener.onError(new UiError(-1, "openid or access token missing", null));
                return;
            }
            try {
                JSONObject json = new JSONObject();
                json.put("ret", 0);
                json.put("msg", "");
                // The nickname and the avatar addresses are built from the openid in this stub,
                // unlike the real QQ connect SDK, which fetches the user's profile from the QQ
                // server.
                json.put("nickname", "QQ" + openId.substring(0, Math.min(8, openId.length())));
                String figure = "http://thirdqq.qlogo.cn/qqapp/" + appId + "/" + openId;
                json.put("figureurl_qq_1", figure + "/40");
                json.put("figureurl_qq_2", figure + "/100");
                listener.onComplete(json);
            } catch (JSONException e) {
                listener.onError(new UiError(-4, e.getMessage(), null));
            }
        });
    }
}
