/*
 * Copies each field of a server-created Order into a PayReq and sends it through the shared
 * WXAgent API. If the send itself fails, ACTION_WX_PAY_FAIL goes at once over
 * LocalBroadcastManager, the same channel PayActivity listens on, so the screen still goes on to
 * check the order with the server.
 */
package com.jx.android.elephant.pay;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.jx.android.elephant.config.Constants;
import com.jx.android.elephant.pay.content.Order;
import com.jx.android.elephant.wxapi.WXAgent;
import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * Description: 微信支付，结果由 WXPayEntryActivity 以本地广播送回 <p>
 */
public class WXPay extends Pay {

    @Override
    public void startPay(Activity activity, Order order) {
        PayReq req = new PayReq();
        req.appId = order.appid;
        req.partnerId = order.partnerid;
        req.prepayId = order.prepayid;
        req.nonceStr = order.noncestr;
        req.timeStamp = order.timestamp;
        req.packageValue = order.packageValue;
        req.sign = order.sign;
        // 请求没能交给微信时（如未安装微信）不会有回应，直接按失败处理
        if (!WXAgent.getWXAPI().sendReq(req)) {
            Intent intent = new Intent(Constants.ACTION_WX_PAY_FAIL);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }
}
