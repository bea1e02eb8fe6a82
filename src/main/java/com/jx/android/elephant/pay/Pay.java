/*
 * Base type for payment channels; PayTask chooses the subclass and calls startPay.
 */
package com.jx.android.elephant.pay;

import android.app.Activity;

import com.jx.android.elephant.pay.content.Order;

/**
 * Description: 支付方式抽象类 <p>
 */
public abstract class Pay {

    public abstract void startPay(Activity activity, Order order);

}
