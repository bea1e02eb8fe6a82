// Written for the missing web page base that listens for pay results (Alipay / WeChat local broadcasts).
package com.jx.android.elephant.ui.abs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.jx.android.elephant.config.Constants;

/**
 * 带支付结果广播接收的WebView基类: 页面内发起的支付成功后标记 paySuccess 并刷新页面.
 */
public abstract class BaseReceiverWebviewActivity extends BaseWebviewActivity {

    /**
     * Registered in onCreate and unregistered and nulled in onDestroy; the null check keeps a
     * second onDestroy from unregistering twice.
     */
    private PayResultReceiver mPayReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPayReceiver = new PayResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_ALIPAY_SUCCESS);
        filter.addAction(Constants.ACTION_WX_PAY_SUCCESS);
        // LocalBroadcastManager delivers only broadcasts sent inside this app process, and only
        // the two pay-success actions pass the filter.
        LocalBroadcastManager.getInstance(this).registerReceiver(mPayReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        if (mPayReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mPayReceiver);
            mPayReceiver = null;
        }
        super.onDestroy();
    }

    private class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the screen is finishing are ignored, as are null
            // intents.
            if (intent == null || isFinishing()) {
                return;
            }
            String action = intent.getAction();
            // 只处理成功: 标记后 finish 时回传 RESULT_OK, 并刷新页面显示新状态
            if (Constants.ACTION_ALIPAY_SUCCESS.equals(action) || Constants.ACTION_WX_PAY_SUCCESS.equals(action)) {
                // paySuccess is set even when there is no web view to reload; mClearHistory is set
                // before reLoad is called.
                paySuccess = true;
                if (mWebView != null) {
                    mClearHistory = true;
                    reLoad(mWebView.getLoadUrl());
                }
            }
        }
    }
}
