/*
 * Base for fragments that host a CommonWebView on a live-room screen. reLoad installs a JavaScript
 * bridge named "waqubridge" and the page clients on the first load, then loads the URL. Through
 * the bridge the page can push a title, share data and anchor-view requests, and these are applied
 * on the UI thread through the activity. Non-http URLs are handed to the web view's schema
 * handling, gated on login when mIsShouldLoginOverrideUrl is set. A RESULT_OK from another screen
 * reloads the current page and clears its history. Subclasses supply the title and share-button
 * UI.
 */
package com.jx.android.elephant.live.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.jx.android.elephant.ui.extendview.CommonWebView;
import com.jx.android.elephant.ui.extendview.SSLWebViewClient;
import com.jx.android.elephant.ui.fragments.BaseFragment;
import com.jx.android.elephant.utils.WaquBridge;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.jx.android.elephant.model.CommonShare;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import unnamed.ErrorLog;

public abstract class BaseWebViewFragment extends BaseFragment {


    /**
     * Set in onAttach. The bridge needs it for runOnUiThread, so it must be set before page
     * callbacks arrive.
     */
    protected BaseActivity mActivity;
    /**
     * 分享的数据
     */
    protected CommonShare mShareContent;
    /**
     * H5的交互对象
     */
    private CommonBridge mCommonBridge;

    protected CommonWebView mWebView;
    protected ProgressBar mPBar;
    /**
     * 地址是否需要登录的
     */
    protected boolean mIsShouldLoginOverrideUrl;
    /**
     * 加载后清空历史
     */
    protected boolean mClearHistory;

    /**
     * 加载地址，首次调用时挂上交互对象和客户端
     */
    protected void reLoad(String url) {
        // A null mCommonBridge marks the first load, so the bridge and clients are installed once
        // and not on every reload.
        if (mCommonBridge == null) {
            mCommonBridge = new CommonBridge();
            mWebView.addJavascriptInterface(mCommonBridge, "waqubridge");
            mWebView.setWebViewClient(new MyWebViewClient());
            mWebView.setWebChromeClient(new MyWebChromeClient());
        }
        mWebView.loadWebUrl(url);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = (BaseActivity) activity;
    }

    @Override
    public boolean onBackPressed() {
        // Returns false when in-page navigation consumed the back press, and true to let the
        // caller handle it.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For example, after a login screen returns RESULT_OK with a user in session, the same URL
        // is reloaded. onPageFinished then clears the history, so going back cannot reach the page
        // as it was before.
        if (Activity.RESULT_OK == resultCode) {
            try {
                if (Session.getInstance().getUserInfo() != null) {
                    if (mWebView != null) {
                        mClearHistory = true;
                        reLoad(mWebView.getLoadUrl());
                    }
                }
            } catch (IllegalUserException e) {
                ErrorLog.printError(e);
            }
        }
    }

    /**
     * Called when a non-http link needs login but no user is logged in. It does nothing here, and
     * subclasses may override it.
     */
    public void reStartAvLive() {

    }

    /**
     * 显示分享按钮
     */
    protected abstract void showShareButton();

    /**
     * 设置webview title
     */
    public abstract void setWebViewTitle(String title);

    /**
     * 交互对象
     */
    private class CommonBridge extends WaquBridge {
        @Override
        @JavascriptInterface
        public void login() {//call back for login.

        }


        @Override
        @JavascriptInterface
        public void onGetShareData(final String webviewTitle, String shareUrl,
                                   String shareIcon, String shareTitle, String shareDesc,
                                   String shareType) {

            // JavaScript interface methods run off the UI thread, so UI changes are posted to it.
            if (StringUtil.isNotNull(webviewTitle)) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setWebViewTitle(webviewTitle);
                    }
                });
            }
            // Without a share URL, nothing is stored and no share button is shown.
            if (StringUtil.isNull(shareUrl)) {
                return;
            }
            // Any field the page leaves empty keeps CommonShare's default value.
            mShareContent = new CommonShare();
            if (StringUtil.isNotNull(shareUrl))
                mShareContent.shareUrl = shareUrl;
            if (StringUtil.isNotNull(shareIcon))
                mShareContent.shareIcon = shareIcon;
            if (StringUtil.isNotNull(shareTitle))
                mShareContent.shareTitle = shareTitle;
            if (StringUtil.isNotNull(shareDesc))
                mShareContent.shareDesc = shareDesc;
            if (StringUtil.isNotNull(shareType)) {
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showShareButton();
                }
            });
        }

        @Override
        @JavascriptInterface
        public void openAnchorView(final String anchorId) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only an AvLiveActivity host opens the anchor view, and other hosts ignore
                    // the request.
                    if(mActivity instanceof AvLiveActivity){
                        ((AvLiveActivity) mActivity).getLiveGiftHelper().showLiveAnchorView(anchorId);
                    }
                }
            });

        }

    }

    /**
     * 监听loadUrl过程
     */
    private class MyWebViewClient extends SSLWebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d("----load url = " + url);
            // Links starting with "http" get the normal SSLWebViewClient handling, and anything
            // else is treated as an app schema.
            if (url.startsWith("http")) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            // When login is required and no user is logged in, loading stops and reStartAvLive
            // runs instead of handing off the schema.
            if (mIsShouldLoginOverrideUrl) {
                if (Session.getInstance().isLogined()) {
                    mWebView.notifyOtherSchema(url);
                    mWebView.stopLoading();
                } else {
                    mWebView.stopLoading();
                    reStartAvLive();
                }
            } else {
                mWebView.notifyOtherSchema(url);
                mWebView.stopLoading();
            }
            // Returning true stops the WebView from trying to load the non-http URL itself.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            LogUtil.d("------loadUrl = " + url);
            // One-shot flag set by onActivityResult and cleared on the first finished page after
            // it.
            if (mClearHistory) {
                mClearHistory = false;
                mWebView.clearHistory();
            }
            if (url.startsWith("http")) {
                super.onPageFinished(view, url);
            } else {
                mWebView.stopLoading();
            }
        }

    }

    private class MyWebChromeClient extends WebChromeClient {
        /**
         * The last tenth of progress at which share data was requested. It starts at 1.
         */
        private int mProgressStep = 1;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mPBar != null) {
                mPBar.setVisibility(View.VISIBLE);
                mPBar.setProgress(newProgress);
            }

            // Injects the share-bridge script each time progress reaches a higher tenth. For
            // example, 25 gives 2 > 1, so it injects and the step becomes 2. Then 28 still gives 2
            // and does nothing, while 47 gives 4 and injects again. Progress below 20 never
            // injects.
            if (newProgress / 10 > mProgressStep) {
                view.loadUrl(mWebView.getShareBridgeData());
                mProgressStep = newProgress / 10;
            }

            // Resetting the step to 1 lets the next page load inject again.
            if (newProgress == 100) {
                if (mPBar != null) {
                    mPBar.setVisibility(View.GONE);
                }
                mProgressStep = 1;
            }
        }
    }

}
