/*
 * Hosts a web page inside an activity and connects it to native features through a JavaScript
 * bridge registered as "waqubridge". A subclass supplies mWebView (and optionally mPBar) and calls
 * reLoad, which installs the bridge, the page and progress clients and a download handler once,
 * then loads the URL. Bridge calls from the page set shared fields (share content, refresh and
 * payment flags) that back presses, finish and the empty hook methods later act on. Login and
 * activity results reload the current URL, and mClearHistory makes the next finished page drop the
 * earlier history.
 */
package com.jx.android.elephant.ui.abs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.jx.android.elephant.R;
import com.jx.android.elephant.model.CommonShare;
import com.jx.android.elephant.ui.CommonWebviewActivity;
import com.jx.android.elephant.ui.UserInfoActivity;
import com.jx.android.elephant.ui.extendview.CommonWebView;
import com.jx.android.elephant.ui.extendview.SSLWebViewClient;
import com.jx.android.elephant.utils.ShortcutsUtil;
import com.jx.android.elephant.utils.UIUtils;
import com.jx.android.elephant.utils.WaquBridge;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import unnamed.ErrorHandler;

/**
 * WebView的基类.
 *
 *
 */
public abstract class BaseWebviewActivity extends BaseTitleBarActivity implements View.OnClickListener {

    /**
     * Must be assigned by the subclass before reLoad is first called, since reLoad uses it without
     * a null check.
     */
    protected CommonWebView mWebView;
    protected ProgressBar mPBar;
    protected CommonShare mShareContent;
    /**
     * Created lazily in reLoad; while it is null the clients and bridge have not been installed,
     * so its null state keeps them from being added twice.
     */
    private CommonBridge mWaquBridge;
    /**
     * Set just before a reload and consumed by MyWebViewClient.onPageFinished, which clears
     * history once and resets it.
     */
    protected boolean mClearHistory;
    /**
     * Either this or paySuccess makes finish return RESULT_OK to the calling activity.
     */
    protected boolean needRefreshPrePage;
    protected Message message;
    /**
     * When non-empty, a back press closes the activity instead of stepping back through web
     * history.
     */
    protected String payType;
    protected boolean paySuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The first call wires the bridge and clients; later calls only load the URL, so repeated
     * reloads keep a single bridge instance.
     */
    protected void reLoad(String url) {
        if (mWaquBridge == null) {
            mWaquBridge = new CommonBridge();
            mWebView.addJavascriptInterface(mWaquBridge, "waqubridge");
            mWebView.setWebViewClient(new MyWebViewClient());
            mWebView.setWebChromeClient(new MyWebChromeClient());
            setDownloadListener();
        }
        mWebView.loadWebUrl(url);
    }

    @Override
    protected void onDestroy() {
        // Calls cancelLongPress and clearHistory before destroy, because the view must not be used
        // after destroy.
        if (mWebView != null) {
            mWebView.cancelLongPress();
            mWebView.clearHistory();
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (StringUtil.isNull(payType) && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // setResult has to be called before super.finish for the result to reach the caller.
        if (needRefreshPrePage || paySuccess)
            setResult(RESULT_OK);
        super.finish();
    }

    protected void setDownloadListener() {
        // Downloads are not handled in-app; the URL is handed to any activity that can view it,
        // and a failure (for example, no matching app) is only logged.
        mWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            try {
                Uri uri = Uri.parse(url);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e) {
                LogUtil.e(e);
            }
        });
    }

    public abstract void setWebViewTitle(String title);

    /**
     * Methods here are called from page JavaScript, not on the UI thread, which is why view and
     * activity work is posted with runOnUiThread.
     */
    public class CommonBridge extends WaquBridge {
        public CommonBridge() {
            LogUtil.d("构造函数");
        }

        @Override
        @JavascriptInterface
        public void bindPhone() {

        }

        @Override
        @JavascriptInterface
        public void jumpJingpin() {
        }

        @Override
        @JavascriptInterface
        public void share(int[] ids, int type, String title, String content, String url, String icon) {
            showShareButton();
        }

        @Override
        @JavascriptInterface
        public void shareFriend(String title, String content, String url, String icon, String cmd) {
            super.shareFriend(title, content, url, icon, cmd);
            // A fresh CommonShare replaces any earlier one, so the dialog opened by
            // openShareDialog sees only this call's data.
            mShareContent = new CommonShare();
            mShareContent.shareUrl = url;
            mShareContent.shareTitle = title;
            mShareContent.shareDesc = content;
            mShareContent.shareIcon = icon;
            mShareContent.copyText = cmd;
            openShareDialog();
        }

        @Override
        @JavascriptInterface
        public void updateVipTime(int delayTime) {

        }

        @Override
        @JavascriptInterface
        public void updateTicketNum(int num) {

        }

        @Override
        @JavascriptInterface
        public void withdrawCash() {
        }

        @Override
        @JavascriptInterface
        public void uploadFile(int maxNum, int opt) {
            startUploadFile(maxNum, opt);
        }

        @Override
        @JavascriptInterface
        public void refreshPrePage() {
            // Only records the request; finish turns it into RESULT_OK.
            needRefreshPrePage = true;
        }

        @Override
        @JavascriptInterface
        public void copyContent(String content) {
            if (!StringUtil.isNull(content)) {
                ShortcutsUtil.copy2Clipboard(content);
            }
        }

        @Override
        @JavascriptInterface
        public void joinTelegramOrBiyong() {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            try {
                // Tries the first client package, falls back to the second, and shows a short
                // message only when neither is installed.
                getPackageManager().getApplicationInfo("org.telegram.btcchat", PackageManager.GET_UNINSTALLED_PACKAGES);
                intent.setClassName("org.telegram.btcchat", "org.telegram.ui.LaunchActivity");
                intent.setData(Uri.parse("https://0.plus/examplechannel"));
                mContext.startActivity(intent);
            } catch (PackageManager.NameNotFoundException e) {
                try {
                    getPackageManager().getApplicationInfo("org.telegram.messenger", PackageManager.GET_UNINSTALLED_PACKAGES);
                    intent.setClassName("org.telegram.messenger", "org.telegram.ui.LaunchActivity");
                    intent.setData(Uri.parse("http://t.me/examplechannel"));
                    mContext.startActivity(intent);
                } catch (PackageManager.NameNotFoundException e1) {
                    UIUtils.INSTANCE.showShortMessage(mWebView, R.string.share_not_find_telegram_tip);
                    //warning TELEGRAM NOT FOUND
                }
            }
        }

        @Override
        @JavascriptInterface
        public void downloadApp(String packageName) {

        }

        @Override
        @JavascriptInterface
        public int getAppStatus(String packageName) {
            return 1;
        }

        @Override
        @JavascriptInterface
        public void jumpHome() {

        }

        @Override
        @JavascriptInterface
        public void openAnchorView(String uid) {
            // 防止点自己跳转
            if (!Session.getInstance().isCurrentUser(uid)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UserInfo userInfo = new UserInfo();
                        userInfo.uid = uid;
                        UserInfoActivity.invoke(mContext, userInfo);
                    }
                });
            }
        }

        @Override
        @JavascriptInterface
        public void openShareList() {
            openShareDialog();
        }

        @Override
        @JavascriptInterface
        public void openPage(String url, String title) {
            jumpWebView(url, title);
        }

        @Override
        @JavascriptInterface
        public void closeWebview() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Guards against finishing twice if the page calls this again while the
                    // activity is already closing.
                    if (mContext != null && !mContext.isFinishing()) {
                        mContext.finish();
                    }
                }
            });
        }

        @Override
        @JavascriptInterface
        public void login() {
            // A session error leaves userInfo null, so no reload happens; only a user for whom
            // isSidUser is false triggers the reload.
            UserInfo userInfo = null;
            try {
                userInfo = Session.getInstance().getUserInfo();
            } catch (IllegalUserException e) {
                LogUtil.e(e);
            }
            if (userInfo != null && !userInfo.isSidUser()) {
                // 登录成功之后重新加载html
                if (mWebView != null) {
                    runOnUiThread(() -> reLoad(mWebView.getLoadUrl()));
                }
            }
        }

        @Override
        @JavascriptInterface
        public void bankSuccess(String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Set on the UI thread; finish later reads it to return RESULT_OK.
                    paySuccess = true;
                }
            });
        }

        @Override
        @JavascriptInterface
        public void recomVideoByMaster() {

        }

        @Override
        @JavascriptInterface
        public void onGetShareData(String title, String url, String icon, String shareTitle, String shareDesc, String shareUrl) {
            // A non-empty title updates the title bar even when no share data follows.
            if (StringUtil.isNotNull(title)) {
                runOnUiThread(() -> setWebViewTitle(title));
            }

            // Share content is rebuilt only when url is present; the other fields are copied only
            // when non-empty, and shareUrl is stored as the share callback rather than the shared
            // link.
            if (!StringUtil.isNull(url)) {
                mShareContent = new CommonShare();
                if (StringUtil.isNotNull(url))
                    mShareContent.shareUrl = url;
                if (StringUtil.isNotNull(icon))
                    mShareContent.shareIcon = icon;
                if (StringUtil.isNotNull(shareTitle))
                    mShareContent.shareTitle = shareTitle;
                if (StringUtil.isNotNull(shareDesc))
                    mShareContent.shareDesc = shareDesc;
                if (StringUtil.isNotNull(shareUrl))
                    mShareContent.shareCallback = shareUrl;
                runOnUiThread(() -> showShareButton());
            }
        }

        @Override
        @JavascriptInterface
        public String getAk(long uid) {
            return super.getAk(uid);
        }
    }

    /**
     * Empty hooks; subclasses override them to show sharing UI, open the share dialog, pick files
     * or react to page starts.
     */
    protected void showShareButton() {

    }

    protected void openShareDialog() {

    }

    protected void startUploadFile(int maxNum, int orientation) {

    }

    protected void startPage(String url) {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Opens the target in a new CommonWebviewActivity, tagging it with this page's refer as its
     * source.
     */
    private void jumpWebView(String url, String title) {
        Message message = new Message();
        message.title = title;
        message.source = getRefer();
        message.url = url;
        CommonWebviewActivity.invoke(this, message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result with a session user reloads the current URL and clears history, so back
        // navigation does not return to pages loaded before the result.
        if (resultCode == RESULT_OK) {
            UserInfo userInfo = null;
            try {
                userInfo = Session.getInstance().getUserInfo();
                if (userInfo != null){
                    if (mWebView != null){
                        mClearHistory = true;
                        reLoad(mWebView.getLoadUrl());
                    }
                }
            } catch (IllegalUserException e) {
                ErrorHandler.handle(e);
            }
        }
    }

    /**
     * Uses a contacts query as a probe: returns true only when the query yields a cursor with at
     * least one row, false on any exception, and always closes the cursor.
     */
    private boolean hasContactPermission(Context context) {
        Cursor cursor = null;
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,};
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception ignored) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Shows load progress and injects share data into the page as loading advances.
     */
    private class MyWebChromeClient extends WebChromeClient {

        /**
         * Tens digit of the last progress at which share data was injected; it is reset to 1 after
         * each full load.
         */
        private int progressStep = 1;

        @Override
        public void onProgressChanged(WebView view, int progress) {
            if (mPBar != null) {
                mPBar.setVisibility(View.VISIBLE);
                mPBar.setProgress(progress);
            }
            // 每前进10%注入一次分享数据
            if (progress / 10 > progressStep) {
                view.loadUrl(mWebView.getShareBridgeData());
                progressStep = progress / 10;
            }
            // At 100 the bar is hidden and the step reset so the next page load injects again from
            // 20.
            if (progress == 100) {
                if (mPBar != null)
                    mPBar.setVisibility(View.GONE);
                progressStep = 1;
            }
        }
    }

    private class MyWebViewClient extends SSLWebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            startPage(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.d("------loadUrl = " + url);
            // History is cleared here rather than in reLoad so the newly finished page becomes the
            // only entry.
            if (mClearHistory) {
                mClearHistory = false;
                mWebView.clearHistory();
            }

            // Only http and https pages go through normal completion; any other scheme stops
            // loading.
            if (url.startsWith("http")) {
                LogUtil.d("---------onPageFinished: " + mWebView.getSettings().getUserAgentString());
                super.onPageFinished(view, url);
            } else {
                mWebView.stopLoading();
            }
        }
    }
}
