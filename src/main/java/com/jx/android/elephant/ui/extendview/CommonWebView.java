/*
 * Configures a WebView at construction (JavaScript and DOM storage on, file access and zoom off,
 * an app tag and version added to the user agent) and adds helpers for talking to pages.
 * loadWebUrl adds device, app and, for non-sid users, account query parameters through
 * contactUserInfoUrl, which calls getWapUrl once per key; the final URL is kept for getLoadUrl.
 * nativeCallBackJs builds a javascript: call, escaping any argument into one quoted string, and
 * loads it on the UI thread of the Activity the view was built with. getShareBridgeData returns a
 * script that reads six meta tags and passes them to the page's bridge object.
 */
package com.jx.android.elephant.ui.extendview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.utils.SdkLevelUtil;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.net.URLEncoder;

public class CommonWebView extends WebView {
    /**
     * 挖去webview对象
     */
    public static final String WAQU_BRIDGE = "waqubridge";

    /**
     * The last URL loaded through loadWebUrl, with its added parameters.
     */
    private String mLoadUrl;
    private Context mContext;

    public CommonWebView(Context context) {
        super(context);
        init(context);
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        initWebSettings();
    }

    private void initWebSettings() {
        // Any exception while applying settings is swallowed, so construction still completes with
        // whatever settings were applied before it.
        try {
            WebSettings webSettings = getSettings();
            if (webSettings != null) {
                webSettings.setSupportZoom(false);
                webSettings.setSavePassword(false);
                webSettings.setAllowFileAccess(false);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setJavaScriptEnabled(true);// 启用JS
                webSettings.setDomStorageEnabled(true);
                webSettings.setBlockNetworkImage(false);
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                // 取消警告
                if (SdkLevelUtil.isLollipop()) {
                    // Mixed content is never loaded on secure pages.
                    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                }
                // 设置UA
                webSettings.setUserAgentString(new StringBuilder(webSettings.getUserAgentString()).append(" ").append("Waqu/android Version/").append(Application.getInstance().getVersionName()).toString());
            }
        } catch (Exception e) {
        }
    }

    public void loadWebUrl(String url) {
        if (!StringUtil.isNull(url)) {
            mLoadUrl = contactUserInfoUrl(url);
            this.loadUrl(mLoadUrl);
            LogUtil.d("request url ------> wap : " + mLoadUrl);
        }
    }

    public String getLoadUrl() {
        // Returns an empty string before any loadWebUrl call, never null.
        return StringUtil.isNotNull(mLoadUrl) ? mLoadUrl : "";
    }

    /**
     * native调用处理其他Schema
     */
    public void notifyOtherSchema(String url) {
        // An Intent with only data set; any failure to start it, such as no matching activity, is
        // logged instead of thrown.
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse(url));
            mContext.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * 获取页面分享数据的js
     */
    public String getShareBridgeData() {
        // The caller must load the returned javascript: URL; each of the six values is the meta
        // tag's content, or an empty string when the tag is missing.
        return "javascript:window.waqubridge.onGetShareData(" +
                "document.querySelector('meta[name=\"webview-title\"]')?document.querySelector('meta[name=\"webview-title\"]').getAttribute('content'):''," +
                "document.querySelector('meta[name=\"share-url\"]')?document.querySelector('meta[name=\"share-url\"]').getAttribute('content'):''," +
                "document.querySelector('meta[name=\"share-icon\"]')?document.querySelector('meta[name=\"share-icon\"]').getAttribute('content'):''," +
                "document.querySelector('meta[name=\"share-title\"]')?document.querySelector('meta[name=\"share-title\"]').getAttribute('content'):''," +
                "document.querySelector('meta[name=\"share-desc\"]')?document.querySelector('meta[name=\"share-desc\"]').getAttribute('content'):''," +
                "document.querySelector('meta[name=\"share-callback\"]')?document.querySelector('meta[name=\"share-callback\"]').getAttribute('content'):''" + ");";
    }

    /**
     * native回调js方法
     *
     * @param jsMethod js方法
     */
    public void nativeCallBackJs(String jsMethod, Object... var) {
        if (StringUtil.isNull(jsMethod)) {
            return;
        }
        StringBuilder sb = new StringBuilder("");
        // Joins each argument's toString() with commas; for ("f", 1, "a") the value is "1,a" and
        // the page receives f('1,a') as one string. With no arguments the value is empty and the
        // call becomes f().
        for (int i = 0; i <= var.length - 1; i++) {
            sb.append(var[i].toString());
            if (i != var.length - 1) {
                sb.append(",");
            }
        }
        nativeCallBackJs(jsMethod, sb.toString());
    }

    /**
     * native回调js方法，在UI线程执行
     *
     * @param jsMethod js方法
     */
    public void nativeCallBackJs(String jsMethod, final String value) {
        // The stored context must be an Activity, since it is cast for runOnUiThread; an empty
        // method name does nothing.
        if (StringUtil.isNotNull(jsMethod) && mContext != null) {
            String url;
            if (StringUtil.isNotNull(value)) {
                // The value is escaped and placed inside single quotes as one JavaScript string.
                url = "javascript: " + jsMethod + "('" + escapeJsString(value) + "')";
            } else {
                url = "javascript: " + jsMethod + "()";
            }
            LogUtil.d("-------url= " + url);
            final String finalUrl = url;
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadUrl(finalUrl);
                }
            });
        }
    }

    /**
     * 拼接用户数据
     */
    public String contactUserInfoUrl(String wapUrl) {
        // Parameters are added in a fixed order, and any key already in the URL keeps its value.
        if (StringUtil.isNull(wapUrl)) {
            return "";
        } else {
            wapUrl = getWapUrl(wapUrl, "sid", DeviceUtil.getMacAddress());
            wapUrl = getWapUrl(wapUrl, "time", String.valueOf(System.currentTimeMillis()));
            wapUrl = getWapUrl(wapUrl, "appName", Config.CLIENT_TAG);
            wapUrl = getWapUrl(wapUrl, "appVersion", BullApplication.getInstance().getVersionName());
            wapUrl = getWapUrl(wapUrl, "brand", Build.BRAND);
            wapUrl = getWapUrl(wapUrl, "mobileInfo", URLEncoder.encode(Build.MODEL));
            wapUrl = getWapUrl(wapUrl, "platform", Config.PLATFORM);
            wapUrl = getWapUrl(wapUrl, "osVersion", String.valueOf(Build.VERSION.SDK_INT));

            UserInfo userInfo = Session.getInstance().getCurUserInfo();
            // Account values are added only for a user who is not a sid user, and bindMobile only
            // when it is set.
            if (userInfo != null && !userInfo.isSidUser()) {
                if (StringUtil.isNotNull(userInfo.bindMobile)) {
                    wapUrl = getWapUrl(wapUrl, "bindMobile", userInfo.bindMobile);
                }
                wapUrl = getWapUrl(wapUrl, "uid", userInfo.uid);
            }
        }
        return wapUrl;
    }

    private String getWapUrl(String wapUrl, String key, String val) {
        if (StringUtil.isNull(wapUrl)) {
            return wapUrl;
        }
        // This checks for "?key=" and "&key=". For "a?x=1" and key "t", the result is "a?x=1&t=v",
        // and for "a" it is "a?t=v". Any fragment is kept at the end.
        int hashIndex = wapUrl.indexOf('#');
        String fragment = hashIndex >= 0 ? wapUrl.substring(hashIndex) : "";
        // For "a#f" with key t the result is "a?t=v#f".
        if (hashIndex >= 0) {
            wapUrl = wapUrl.substring(0, hashIndex);
        }
        // A key already present is kept; for example "a?sid=1" with key sid comes back unchanged.
        if (!wapUrl.contains("&" + key + "=") && !wapUrl.contains("?" + key + "=")) {
            if (wapUrl.contains("?")) {
                // A URL ending in "?" or "&" gets no extra separator, so "a?" becomes "a?t=v".
                if (wapUrl.endsWith("?") || wapUrl.endsWith("&")) {
                    wapUrl += key + "=" + val;
                } else {
                    wapUrl += "&" + key + "=" + val;
                }
            } else {
                wapUrl += "?" + key + "=" + val;
            }
        }
        return wapUrl + fragment;
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>' || c == 0x2028 || c == 0x2029) {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

}
