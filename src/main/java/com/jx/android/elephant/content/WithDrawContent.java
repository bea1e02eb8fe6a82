/*
 * Response to a withdrawal request: the success flag, messages, whether a password is set, and
 * account details for the WeChat, Alipay and bank channels. Unlike its neighbours, cashCount has
 * no @Expose, so a Gson instance that reads only exposed fields leaves it at 0.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.jx.android.elephant.model.WithDrawInfo;
import com.belvilor.android.framework.lib.data.DataContent;

/**
 * 提现成功返回信息
 */
public class WithDrawContent extends DataContent {
    /** 成功提示 */
    @Expose
    public String msg;
    /**是否设置了密码*/
    @Expose
    public boolean havePasswd;
    /** 微信 */
    @Expose
    public WithDrawInfo wechat;
    /** 支付宝 */
    @Expose
    public WithDrawInfo alipay;
    /** 银行 */
    @Expose
    public WithDrawInfo bank;
    @Expose
    public String source;
    /** 提现成功返回的金额 */
    public double cashCount;
    /**
     * 执行状态，成功：true,失败false
     */
    @Expose
    public boolean success;
    /**
     * 提示信息
     */
    @Expose
    public String tip;
    /**
     * 提现 微信、支付宝或者银行的标识
     */
    @Expose
    public String withdrawType;
    @Expose
    public String bankType;
}
