/*
 * Sends an order to a payment channel chosen by a type string. Alipay and WeChat get their own Pay
 * class, and every other value goes to BankPay.
 */
package com.jx.android.elephant.pay.task;

import android.app.Activity;

import com.jx.android.elephant.pay.AliPay;
import com.jx.android.elephant.pay.BankPay;
import com.jx.android.elephant.pay.Pay;
import com.jx.android.elephant.pay.WXPay;
import com.jx.android.elephant.pay.content.Order;

/**
 * Description: 支持下单 、 充值功能 <p>
 */
public class PayTask {

    public static final String TYPE_YIBAO = "yeepay";                  // 易宝
    public static final String TYPE_ALIPAY = "alipay";                  // 支付宝支付
    public static final String TYPE_WXPAY = "wechat";                    // 微信支付
    public static final String TYPE_BUY_WACOIN = "wacoin";        // 购买孔+
    public static final String TYPE_BUY_DIAMOND = "wadiamond";   // 购买钻石
    public static final String TYPE_KUBAO = "kuPay";                      // 酷宝支付

    /**
     * A null type does not throw, because equals is called on the constants; it goes to BankPay.
     */
    public void startPay(Activity activity, String type, Order order) {
        Pay pay;
        if (TYPE_ALIPAY.equals(type)) {
            pay = new AliPay();
        } else if (TYPE_WXPAY.equals(type)) {
            pay = new WXPay();
        } else {
            // Changes the caller's Order; for example, type yeepay sets order.payType to yeepay
            // before BankPay reads it.
            order.payType = type;
            pay = new BankPay();
        }
        pay.startPay(activity, order);
    }
}
