// Written for the missing screen base class, written from what its subclasses and callers use.
package com.jx.android.elephant.ui.abs;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.account.AccountAction;
import com.jx.android.elephant.account.BindSnsListener;
import com.jx.android.elephant.account.auth.AuthHandler;
import com.jx.android.elephant.account.auth.AuthUserInfo;
import com.jx.android.elephant.account.auth.OnAuthListener;
import com.jx.android.elephant.account.auth.thirdparty.SinaAuth;
import com.jx.android.elephant.account.auth.thirdparty.TencentAuth;
import com.jx.android.elephant.content.BindSnsContent;
import com.jx.android.elephant.tencent.TencentAgent;
import com.jx.android.elephant.ui.dialog.MProgressDialog;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 页面基类: 页面栈、统计(refer/rseq/source)、沉浸式状态栏、三方账号绑定、分享回调.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate and null before it; the bind progress dialog is created against it.
     */
    protected BaseActivity mContext;
    /**
     * 来源页面, 由打开方以 "refer" 传入
     */
    protected String mSourceRefer;
    /**
     * 最近一次分享的目标渠道(ShareDialog 写入), 用于分发分享回调
     */
    public int mShareTarget = -1;
    /**
     * True from onPause until the next onResume; it stays false before the first onResume, and
     * other code can read it because it is public.
     */
    public boolean isPause;

    /**
     * Wall-clock milliseconds taken once in onCreate, so every onResume of the same screen
     * instance reports the same rseq value.
     */
    private long mReferSeq;
    /**
     * A subclass turns this off through enableAnalytics(false) to skip the page-start event that
     * onResume sends; the flag is read on each resume.
     */
    private boolean mEnableAnalytics = true;
    /**
     * Created on the first bindThirdSNS call and reused by later calls.
     */
    private AuthHandler mAuthHandler;
    /**
     * Holds the dialog shown while a bind request runs; it is dismissed on the bind result and
     * again in onDestroy, so a screen closed mid-bind does not leave it open.
     */
    private ProgressDialog mBindProDialog;

    /**
     * 页面统计名
     */
    public abstract String getRefer();

    /**
     * 页面打开序号(打开时间)
     */
    public long getReferSeq() {
        return mReferSeq;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: mContext, the open time and the source refer are set before the screen is
        // pushed, so they are ready for anything the push triggers; the refer extra is null when
        // the opener did not pass one.
        super.onCreate(savedInstanceState);
        mContext = this;
        mReferSeq = System.currentTimeMillis();
        if (getIntent() != null) {
            mSourceRefer = getIntent().getStringExtra("refer");
        }
        // Pushing only when both the application and its stack exist matches the same guard in
        // onDestroy, so push and pop stay paired.
        if (BullApplication.getInstance() != null && BullApplication.getInstance().getActivityStack() != null) {
            BullApplication.getInstance().pushActivity(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
        if (mEnableAnalytics) {
            // This runs on every resume, not only the first; a null source is sent as an empty
            // value after the "source:" prefix.
            Analytics.getInstance().onPageStart("refer:" + getRefer(), "rseq:" + getReferSeq(), "source:" + (mSourceRefer == null ? "" : mSourceRefer));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onDestroy() {
        MProgressDialog.dismiss(mBindProDialog);
        if (BullApplication.getInstance() != null && BullApplication.getInstance().getActivityStack() != null) {
            // The screen leaves the stack before super.onDestroy runs.
            BullApplication.getInstance().popActivity(this);
        }
        super.onDestroy();
    }

    /**
     * 关闭基类的页面统计, 由页面自己统计
     */
    protected void enableAnalytics(boolean enable) {
        mEnableAnalytics = enable;
    }

    /**
     * 全屏(内容延伸到状态栏下), 状态栏透明、深色文字
     */
    protected void fullScreenWithText() {
        // On API 21 and later, content is laid out under a transparent status bar, and API 23 adds
        // dark status bar icons; older versions only get a translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            // The translucent flag is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added because
            // setStatusBarColor takes effect only with that combination.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 同 fullScreenWithText, 导航栏也透明
     */
    protected void fullScreenWithTextNavigationTrans() {
        fullScreenWithText();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    /**
     * 沉浸式全屏(隐藏状态栏和导航栏, 滑动边缘临时呼出)
     */
    protected void fullScreenImmersiveSticky() {
        // The status and navigation bars are hidden; with the sticky flag, a swipe from the edge
        // shows them for a moment before they hide again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * 授权并绑定三方账号("02" 微信, "04" 支付宝), 成功后回调 bindSuccess
     */
    public void bindThirdSNS(final String source) {
        // Only success is passed on, to bindSuccess(source); a failure does nothing more here than
        // the toast the two-argument overload already shows for a failed bind.
        bindThirdSNS(source, new BindSnsListener() {
            @Override
            public void onBindSuccess(String snsType, BindSnsContent content) {
                bindSuccess(source);
            }

            @Override
            public void onBindFail(String snsType, String msg) {
            }
        });
    }

    public void bindThirdSNS(final String source, final BindSnsListener listener) {
        if (mAuthHandler == null) {
            mAuthHandler = new AuthHandler();
        }
        // Two stages run: the third-party auth first, and only after it succeeds the bind request
        // with a progress dialog; the listener hears the outcome of whichever stage ends the flow.
        mAuthHandler.auth(this, source, new OnAuthListener() {
            @Override
            public void authSuccess(AuthUserInfo userInfo) {
                // If the screen is already finishing when auth returns, the flow stops here and
                // the listener is never called.
                if (isFinishing()) {
                    return;
                }
                mBindProDialog = MProgressDialog.dialog(mContext, getString(R.string.s_pay_binding));
                AccountAction.getInstance().didBindSNS(source, userInfo, new BindSnsListener() {
                    @Override
                    public void onBindSuccess(String snsType, BindSnsContent content) {
                        MProgressDialog.dismiss(mBindProDialog);
                        CommonUtil.showToast(getString(R.string.s_bind_pay_success));
                        if (listener != null) {
                            listener.onBindSuccess(snsType, content);
                        }
                    }

                    @Override
                    public void onBindFail(String snsType, String msg) {
                        MProgressDialog.dismiss(mBindProDialog);
                        if (StringUtil.isNull(msg)) {
                            // An empty message is replaced by a default that depends on the
                            // source: "02" gets one text and every other source gets the other.
                            msg = getString("02".equals(source) ? R.string.s_bind_wechat_pay_fail : R.string.s_bind_ali_pay_fail);
                        }
                        CommonUtil.showToast(msg);
                        if (listener != null) {
                            listener.onBindFail(snsType, msg);
                        }
                    }
                });
            }

            @Override
            public void authFail(int error) {
                LogUtil.d("bind sns auth fail: " + error);
                if (listener != null) {
                    // An auth failure shows no toast and passes the source as the type, together
                    // with an empty message.
                    listener.onBindFail(source, "");
                }
            }
        });
    }

    /**
     * 三方账号绑定成功
     */
    protected void bindSuccess(String source) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ/QQ空间分享的回调交给 TencentAgent, 其余 QQ 回调是登录授权
        if (mShareTarget == 2 || mShareTarget == 4) {
            // A last share target of 2 or 4 sends the result to the share agent; every other
            // value, including the initial -1, goes to the login auth. The field is not reset
            // here, so the last value set decides the route.
            TencentAgent.getInstance().onActivityResult(requestCode, resultCode, data);
        } else {
            TencentAuth.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        // This auth receives every result, whatever the branch above chose.
        SinaAuth.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
