/*
 * Base for web panels in the live room. It inflates a layout with a CommonWebView and a
 * LoadStatusView, exposes a "waqubridge" JavaScript object, and mirrors page loading in the status
 * view. showView(url, forceReload) either loads the URL after a 200 ms delay or asks the loaded
 * page to refresh through a JS callback. A click delivered to the container itself slides the
 * panel out and hides it. Subclasses supply getRefer(), which is passed along with every status
 * change.
 */
package com.jx.android.elephant.live.txy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.ui.extendview.CommonWebView;
import com.jx.android.elephant.ui.extendview.SSLWebViewClient;
import com.jx.android.elephant.ui.widget.LoadStatusView;
import com.jx.android.elephant.utils.WaquBridge;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 直播间网页视图基类
 */

public abstract class AbsLiveWebView extends AbsBaseLiveView implements View.OnClickListener, LoadStatusView.OnLoadErrorListener {

    protected CommonWebView mWebView;
    protected LoadStatusView mLoadStatusView;
    /**
     * This field hides the parent's mAvLiveActivity. It is assigned by the cast in init, and code
     * in this class reads this one.
     */
    protected AvLiveActivity mAvLiveActivity;
    protected String urlType;

    public AbsLiveWebView(Context context,String type) {
        super(context);
        // Only this constructor sets urlType. With the attribute-set constructors it stays null,
        // and showView(url, forceReload) returns at once.
        urlType = type;
        init();
    }

    public AbsLiveWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AbsLiveWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        // Throws ClassCastException unless the host is an AvLiveActivity. The parent's initView
        // has already run by this point.
        mAvLiveActivity = (AvLiveActivity) getContext();
        inflate(getContext(), R.layout.include_live_pay_turn_view, this);

        mWebView = (CommonWebView) findViewById(R.id.webview_pay_turn);
        mLoadStatusView = (LoadStatusView) findViewById(R.id.view_load_status);
        registerListener();
    }

    private void registerListener(){
        mLoadStatusView.setLoadErrorListener(this);
        setOnClickListener(this);
        mWebView.setWebViewClient(new MyWebViewClient());
        // Pages call these methods on the "waqubridge" object. JavaScript interface calls arrive
        // off the UI thread, which is why each method posts its work with runOnUiThread.
        mWebView.addJavascriptInterface(new CommonBridge(), "waqubridge");
    }

    public class CommonBridge extends WaquBridge {

        @JavascriptInterface
        @Override
        protected void login() {

        }

        @JavascriptInterface
        @Override
        protected void onGetShareData(String shareUrl, String shareTitle, String shareContent, String sharePic, String shareChannel, String refer) {

        }

        @JavascriptInterface
        @Override
        public void consumeDiamond(int count) {
            mAvLiveActivity.runOnUiThread(()->{
                // Checked inside the posted runnable because the activity can finish between the
                // JS call and the UI-thread run.
                if (mAvLiveActivity == null || mAvLiveActivity.isFinishing()) {
                    return;
                }
                UserInfo user = Session.getInstance().getCurUserInfo();
                // Users for which isSidUser is true keep their count unchanged.
                if (user == null || user.isSidUser()) {
                    return;
                }
                // The count is clamped at zero: ticketCount 5 minus count 8 becomes 0, not -3.
                long ticket = user.ticketCount - count >= 0 ? user.ticketCount - count : 0;
                user.ticketCount = ticket;

                // The local count is changed first; then the gift helper is asked to update its
                // ticket count.
                mAvLiveActivity.getLiveGiftHelper().updateTicketCount();
            });
        }

        @JavascriptInterface
        @Override
        public void openGiftPackage() {
            mAvLiveActivity.runOnUiThread(()->{
                if (mAvLiveActivity == null || mAvLiveActivity.isFinishing()) {
                    return;
                }

                // The web panel is hidden before the gift board opens with "pack".
                hideView();
                mAvLiveActivity.getLiveGiftHelper().showGiftBoardView("pack");
            });
        }
    }

    public void refreshWebView(){
        if(mWebView != null){
            mWebView.nativeCallBackJs("refresh");
        }
    }

    @Override
    public void hideView() {
        // No animation here; onClick starts the slide-out before it calls hideView.
        super.hideView();
    }

    @Override
    public void showView() {
        //显示动画
        Animation anim = getAnimation(R.anim.slide_in_bottom);
        showViewAnim(this, anim);
        super.showView();
    }

    /**
     * 展示网页
     * @param forceReload 是否强制刷新
     */
    public void showView(final String wapUrl, boolean forceReload) {
        // An empty urlType means nothing is shown or loaded.
        if(StringUtil.isNull(urlType)){
            return;
        }
        // Without forceReload, the panel is shown at once and the current page is told to refresh.
        // With forceReload, the status is set to 0, and 200 ms later the URL is loaded and the
        // panel is shown. If wapUrl is empty, forceReload shows nothing at all.
        if(!forceReload){
            showView();
        }
        if(mWebView != null && StringUtil.isNotNull(wapUrl)){
            if(forceReload){
                setLoadStatus(0);
                // The handler is bound to the main looper, so the load and showView run on the UI
                // thread even when the caller is on another thread.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadWebUrl(wapUrl);
                        showView();
                    }
                }, 200);
            }else{
                mWebView.nativeCallBackJs("refresh");
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v == this){
            Animation anim = getAnimation(R.anim.slide_out_bottom);
            showViewAnim(this, anim);
            hideView();
        }
    }

    private class MyWebViewClient extends SSLWebViewClient {
        private boolean mHasError;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Reset on each page start, so an error from an earlier load cannot block status 3 for
            // this one.
            mHasError = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // URLs that do not start with "http" go to notifyOtherSchema, and loading stops.
            // Returning true keeps the WebView from trying to load them itself.
            if(url.startsWith("http")){
                return super.shouldOverrideUrlLoading(view, url);
            }else{
                mWebView.notifyOtherSchema(url);
                mWebView.stopLoading();
                return true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Status 3 is set on page finish unless a load error status was set for this load.
            if (!mHasError) {
                setLoadStatus(3);
            }
            LogUtil.d("------loadUrl = " + url);
            // For a URL that does not start with "http", the superclass hook is skipped and
            // loading is stopped.
            if(url.startsWith("http")){
                super.onPageFinished(view, url);
            }else{
                mWebView.stopLoading();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Set so that the onPageFinished for the same load keeps the error status instead of
            // overwriting it with 3.
            mHasError = true;
            // Status 4 is set when the device is connected and status 2 when it is offline.
            if(NetworkUtil.isConnected(mAvLiveActivity)){
                setLoadStatus(4);
            }else{
                setLoadStatus(2);
            }
        }
    }

    /**
     * 设置加载状态
     *
     * @param status
     */
    private void setLoadStatus(int status) {
        if (mLoadStatusView != null) {
            mLoadStatusView.setStatus(status, getRefer());
        }
    }

    /**
     * 刷新页面
     */
    @Override
    public void onError() {
        // Retry from the status view: sets the status back to 0 and reloads the current page.
        if (mWebView != null) {
            mLoadStatusView.setStatus(0, getRefer());
            mWebView.reload();
        }
    }

    public abstract String getRefer();

    @Override
    public void onEmptyError() {

    }
}
