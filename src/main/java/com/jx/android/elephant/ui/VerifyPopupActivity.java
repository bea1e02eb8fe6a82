/*
 * Hosts a captcha check in a popup-sized window. onCreate sizes the window from the screen width,
 * then JSURLRequestWrapper asks the server for the captcha page URL. On success loadData has
 * CaptchaVerifier build a WebView for that URL, which stays hidden behind a progress bar until the
 * page reports it has loaded. The listener resizes the window as the frame changes and finishes
 * with RESULT_OK carrying ticket and randstr, or with RESULT_CANCELED; with a nonzero Verify
 * extra, success is also posted through EventHandler. Any failure to get the URL shows a message
 * and closes the popup.
 */
package com.jx.android.elephant.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.components.EventHandler;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.utils.UIUtils;
import com.belvilor.android.framework.lib.JSONObjectRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import unnamed.CaptchaVerifier;
import unnamed.RequestError;

public class VerifyPopupActivity extends Activity{

    public static final int REQUEST_FLAG = 0x1;

    private WebView mWebView;

    private ProgressBar mProgressBar;
    
    private RelativeLayout mContainer;

    private String mVerifyKey;

    /**
     * Read from the Verify extra. The default 0 means success only sets the activity result and
     * posts no event.
     */
    private int mVerifyType;

    private CaptchaVerifier mVerifyCoder;	

    /**
     * Default popup width as a fraction of the screen width.
     */
    private float mScale = 0.7f;

    private float mDensity;

    /**
     * Base frame width in dp; the popup never starts wider than F_MAX_IFRAME_WIDTH_SCALE times
     * this, i.e. 608 dp.
     */
    private final float F_DEFAULT_POPUP_IFRAME_WIDTH = 304;

    private final int F_MAX_IFRAME_WIDTH_SCALE = 2;

    private final int F_CAP_TYPE_NEW_SLIDE_PUZZLE = 9;

    @Override
    public Resources getResources(){
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_verify_popup);
        mContainer = (RelativeLayout) findViewById(R.id.container);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mVerifyKey = getIntent().getStringExtra("VerifyKey");
        mVerifyType = getIntent().getIntExtra("Verify",0);
        WindowManager mWindowManager = getWindowManager();
        DisplayMetrics display = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(display);
        mDensity = display.density;//dp转px接口
        int fwidth = (int)(display.widthPixels * mScale); // 默认为屏幕宽度的 0.7, px
        int fwidthDp = (int)(fwidth / mDensity);//dp 宽度
        // Example: a 1080 px screen at density 3 gives 756 px, or 252 dp, which is below the cap.
        // A 2560 px screen at density 2 gives 1792 px, or 896 dp, so it is cut to 608 dp and 1216
        // px.
        if (fwidthDp >= F_DEFAULT_POPUP_IFRAME_WIDTH * F_MAX_IFRAME_WIDTH_SCALE) {
            //fwidth如果过大则设成最大的 2 倍
            fwidth = (int)(F_DEFAULT_POPUP_IFRAME_WIDTH * F_MAX_IFRAME_WIDTH_SCALE * mDensity);// px
            fwidthDp = (int)(F_DEFAULT_POPUP_IFRAME_WIDTH * F_MAX_IFRAME_WIDTH_SCALE);
        }
        // iframe 的高度是会动态变化的
        int fheight = (int)(CaptchaVerifier.getIframeHeight(fwidthDp, F_CAP_TYPE_NEW_SLIDE_PUZZLE)*mDensity);

        mVerifyCoder = CaptchaVerifier.getInstance();
        // The same dp width drives both init and the height lookup above, so the page and the
        // window start at matching sizes.
        mVerifyCoder.init("themeColor:'ff0000',type:'popup',fwidth:"+fwidthDp);
        WindowManager.LayoutParams params=getWindow().getAttributes();
        // Initial size only; onIFrameResize replaces it whenever the frame changes.
        params.width = fwidth;
        params.height =fheight;
        getWindow().setAttributes(params);

        // The WebView is created only after this URL request succeeds.
        new JSURLRequestWrapper(this).start();
    }

    private void loadData(String url){
        // Built with the application context and left invisible until onIframeLoaded swaps it in
        // for the progress bar.
        mWebView = mVerifyCoder.createWebView(getApplicationContext(),url,mListener);
        mWebView.requestFocus();
        mWebView.forceLayout();
        mWebView.setVisibility(View.INVISIBLE);

        mContainer.addView(mWebView);
    }

    private CaptchaVerifier.Listener mListener = new CaptchaVerifier.Listener() {
        @Override
        public void onVerifySucc(String ticket, String randstr) {
            // Posts ticket, VerifyKey and the verify type only when a type was given; the activity
            // result below is set either way.
            if (mVerifyType != 0) {
                EventHandler.Event event = new EventHandler.Event();
                event.setObj(ticket);
                event.setExtra(mVerifyKey);
                event.setWhat(mVerifyType);
                EventHandler.INSTANCE.postEvent(event);
            }
            Intent intent = new Intent();
            intent.putExtra("ticket", ticket);
            intent.putExtra("randstr", randstr);
            setResult(RESULT_OK, intent);
            finish(); // 校验成功
        }

        @Override
        public void onVerifyFail() {
            setResult(RESULT_CANCELED);
            finish(); // 校验失败

        }

        @Override
        public void onIframeLoaded(int width, String url) {
            mProgressBar.setVisibility(View.INVISIBLE);
            mWebView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onIFrameResize(float width, float height) {
            WindowManager.LayoutParams params=getWindow().getAttributes();
            // Frame sizes arrive in dp and are turned into px with the density saved in onCreate;
            // for example, 304 by 250 at density 3 becomes 912 by 750.
            params.width = (int)(mDensity*width);
            params.height =(int)(mDensity*height);
            getWindow().setAttributes(params);
        }
    };

    private static class JSURLRequestWrapper extends JSONObjectRequestWrapper {

        private WeakReference<VerifyPopupActivity> mOwner;

        private JSURLRequestWrapper(VerifyPopupActivity owner){
            mOwner = new WeakReference<>(owner);
        }

        @Override
        protected int getTimeOutMs() {
            // Ten-second timeout for fetching the captcha URL.
            return 10000;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(),
                    WaquAPI.getInstance().USER_CAPTCHA);
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            VerifyPopupActivity owner = mOwner.get();
            if (owner != null && !owner.isFinishing()) {
                // A 403 logs out with an empty refer; any auth failure then shows the generic
                // message and closes the popup.
                if (errorCode == 403) {
                    BullApplication.getInstance().logout("");
                }
                UIUtils.INSTANCE.showShortMessage(owner, R.string.login_phone_get_verify_fail);
                owner.finish();
            }
        }

        @Override
        protected void onError(int errorCode, RequestError error) {
            VerifyPopupActivity owner = mOwner.get();
            if (owner != null && !owner.isFinishing()) {
                // Codes of 600 or more show the timeout text, and lower ones the generic failure.
                UIUtils.INSTANCE.showShortMessage(owner, errorCode >= 600 ?
                        R.string.login_check_code_timeout : R.string.login_phone_get_verify_fail);
                owner.finish();
            }
        }

        @Override
        protected void onSuccess(JSONObject result) {
            VerifyPopupActivity owner = mOwner.get();
            if (owner != null && !owner.isFinishing()) {
                // Needs both success true and a non-empty url; otherwise the server msg, if any,
                // is shown before closing.
                if (result != null && result.optBoolean("success") && !TextUtils.isEmpty(result.optString("url"))) {
                    owner.loadData(result.optString("url"));
                } else {
                    CommonUtil.showToast(result != null && !TextUtils.isEmpty(result.optString("msg")) ?
                            result.optString("msg") : owner.getString(R.string.login_phone_get_verify_fail) );
                    owner.finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the WebView from its parent before destroying it, then releases the verifier.
        if (mWebView != null) {
            mWebView.clearHistory();
            mWebView.clearCache(true);
            mWebView.freeMemory();
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        if (mVerifyCoder != null) {
            mVerifyCoder.destroy();
        }
    }
}
