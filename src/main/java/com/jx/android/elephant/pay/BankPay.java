/*
 * Handles bank-card payment by opening the order's redirectUrl with an ACTION_VIEW intent.
 */
package com.jx.android.elephant.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jx.android.elephant.pay.content.Order;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.belvilor.android.framework.store.model.Message;

/**
 * Description: 银行支付 <p>
 */
public class BankPay extends Pay {

    @Override
    public void startPay(Activity activity, Order order) {
        Message message = new Message();
        message.url = order.redirectUrl;
        message.title = "下单";
        message.refer = order.payType;
        // The activity must be a BaseActivity, or this cast throws ClassCastException.
        message.source = ((BaseActivity)activity).getRefer();
        Uri uri = Uri.parse(order.redirectUrl);
        // No app handler is chosen here; Android resolves the VIEW intent from the URI.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
