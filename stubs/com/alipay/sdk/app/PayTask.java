// Stand-in for the Alipay SDK's PayTask (billing): always answers unpaid, resultStatus 6001 (user cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (billing): a payment is never made; pay() always answers resultStatus
 * 6001, the user cancelled.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    public synchronized String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
