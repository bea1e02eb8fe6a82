/*
 * WebView client that keeps http and https navigation inside the WebView, passes other URL schemes
 * to the hosting CommonWebView, and refuses pages that have SSL errors.
 */
package com.jx.android.elephant.ui.extendview;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvilor.android.framework.utils.LogUtil;

public class SSLWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtil.d("----shouldOverrideUrlLoading url = " + url);
        // 此方法表示webview进行跳转
        boolean loadOverride;
        // The "http" prefix also matches https; the cast below requires the WebView to be a
        // CommonWebView.
        if (url.startsWith("http")) {
            loadOverride = super.shouldOverrideUrlLoading(view, url);
        } else {
            // 非http的scheme交给CommonWebView处理，并停止加载
            ((CommonWebView) view).notifyOtherSchema(url);
            view.stopLoading();
            // Returns true after stopLoading, so the non-http URL is not loaded by the WebView.
            loadOverride = true;
        }
        return loadOverride;
    }

    /**
     * Cancelling stops the load of any page whose certificate check failed.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // 此方法表示webview遇到ssl连接错误时调用
        handler.cancel();
    }
}
