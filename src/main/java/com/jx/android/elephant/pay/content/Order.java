/*
 * Order data returned by the create-order request and passed to a Pay subclass. Alipay reads
 * alipayOrderInfo; the bank path reads redirectUrl and payType; appid through timestamp are the
 * fields listed by toString together with sign.
 */
package com.jx.android.elephant.pay.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

/**
 * Description: 订单  <p>
 */
public class Order extends DataContent {

    @Expose
    public boolean success;                                                     // 是否获取订单信息成功
    @Expose
    public String redirectUrl;                                               // 银行卡支付跳转的地址
    @Expose
    public String appid;
    @Expose
    public String sign;
    @Expose
    public String noncestr;
    @Expose
    public String packageValue;
    @Expose
    public String partnerid;
    @Expose
    public String prepayid;
    @Expose
    public String timestamp;
    @Expose
    public String alipayOrderInfo;                                      // 支付宝订单详情
    /**
     * PayTask.startPay overwrites this with the requested type before BankPay runs, so the server
     * value is lost on that path.
     */
    @Expose
    public String payType;                                              // 支付业务类型
    @Expose
    public String msg;
    @Expose
    public String requestId;
    @Expose
    public String orderId;
    @Expose
    public String referUrl;


    /**
     * Prints the payment parameters, including sign, but leaves out success, redirectUrl, payType,
     * msg, requestId, orderId and referUrl.
     */
    @Override
    public String toString() {
        return "appid = " + appid + "," + "partnerid = " + partnerid + "," + "prepayid = "
                + prepayid + "," + "noncestr = " + noncestr + "," + "timestamp = " + timestamp + ","
                + "packageValue = " + packageValue + "," + "sign = " + sign + ","
                + "alipayOrderInfo = " + alipayOrderInfo;
    }
}
