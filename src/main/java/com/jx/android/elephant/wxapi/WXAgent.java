/*
 * Keeps one IWXAPI for the app, created and registered on first use, and builds the login and
 * share requests sent through it. A share goes to the timeline only when the installed WeChat's
 * supported API level reaches TIMELINE_SUPPORTED_VERSION; otherwise it goes to a chat.
 */
package com.jx.android.elephant.wxapi;

import android.graphics.Bitmap;

import com.jx.android.elephant.BullApplication;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信开放平台管理类：登录授权、分享、支付请求都经由此处的 IWXAPI 发给微信，
 * 微信的回应由 WXEntryActivity / WXPayEntryActivity 接收
 */
public class WXAgent {

    /** 参数为app的APP ID */
    public static final String APP_ID = "YOUR_WX_APP_ID";

    /** 分享到朋友圈需要的微信版本 */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    private static IWXAPI sApi;

    /**
     * Synchronized, so concurrent first calls create and register only one instance.
     */
    public static synchronized IWXAPI getWXAPI() {
        if (sApi == null) {
            sApi = WXAPIFactory.createWXAPI(BullApplication.getInstance(), APP_ID, true);
            sApi.registerApp(APP_ID);
        }
        return sApi;
    }

    public static boolean isWXInstallAndSupport() {
        IWXAPI api = getWXAPI();
        // True only when WeChat is installed and reports a positive supported API level.
        return api.isWXAppInstalled() && api.getWXAppSupportAPI() > 0;
    }

    /**
     * 请求微信登录授权，结果由 WXEntryActivity 以本地广播送回
     */
    public static boolean sendRequestAuth() {
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for access to the user's profile; WeChat returns state with the
        // response so the receiver can match it.
        req.scope = "snsapi_userinfo";
        req.state = "wx_login";
        return getWXAPI().sendReq(req);
    }

    /**
     * 分享网页
     *
     * @param isTimeline true 分享到朋友圈，false 分享给好友
     */
    public static boolean sendMsgToWx(String title, Bitmap thumb, String desc, String url, boolean isTimeline) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        if (thumb != null) {
            // 缩略图不能超过 32K
            msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 120, 120, true));
        }
        return send(msg, "webpage", isTimeline);
    }

    /**
     * 分享文字
     */
    public static boolean sendMsgTextToWx(String text, boolean isTimeline) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        WXMediaMessage msg = new WXMediaMessage(textObject);
        // The text is repeated as the description, which WeChat shows in the message preview.
        msg.description = text;
        return send(msg, "text", isTimeline);
    }

    private static boolean send(WXMediaMessage msg, String type, boolean isTimeline) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The type plus the current time in ms tags each request so that its response can be
        // matched.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        // A timeline share on an older WeChat falls back to the session scene, so it still goes to
        // a chat.
        req.scene = isTimeline && getWXAPI().getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION
                ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // sendReq only tells whether the request reached WeChat, not whether the user completed
        // the share.
        return getWXAPI().sendReq(req);
    }
}
