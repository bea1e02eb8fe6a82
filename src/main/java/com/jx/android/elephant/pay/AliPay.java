/*
 * Runs an Alipay payment on an IO worker thread and reports the outcome as a local broadcast. The
 * SDK call passes the order's alipayOrderInfo and returns a raw result string, which AliPayResult
 * parses for its status code; receivers must listen on the local broadcast manager for the action
 * chosen below.
 */
package com.jx.android.elephant.pay;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.jx.android.elephant.components.PoolManager;
import com.jx.android.elephant.pay.content.AliPayResult;
import com.jx.android.elephant.pay.content.Order;

/**
 * Description: 支付宝支付 <p>
 */
public class AliPay extends Pay {

    @Override
    public void startPay(Activity activity, final Order order) {
        // The Alipay SDK pay call blocks until the user finishes, so it runs off the main thread.
        PoolManager.executeIO(() -> {
            PayTask alipay = new PayTask(activity);
            String orderInfo = order.alipayOrderInfo;
            String result = alipay.pay(orderInfo, true);
            AliPayResult payResult = new AliPayResult(result);
            Intent intent = new Intent();
            // Scoping the intent to this app's package keeps the broadcast inside the app.
            intent.setPackage(activity.getPackageName());
            String resultInfo = payResult.getResultStatus();
            // Exactly one action is sent: 9000 gives success, 8000 waiting, 6001 cancel, and any
            // other status, including null, gives fail.
            if (TextUtils.equals(resultInfo, "9000")) {
                intent.setAction("action_alipay_success");
            } else if (TextUtils.equals(resultInfo, "8000")) {
                intent.setAction("action_alipay_waiting");
            } else if (TextUtils.equals(resultInfo, "6001")) {
                intent.setAction("action_alipay_cancel");
            } else {
                intent.setAction("action_alipay_fail");
            }
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        });
    }

}
