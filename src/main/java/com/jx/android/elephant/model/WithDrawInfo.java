package com.jx.android.elephant.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

/**
 * 提现详情.
 */
public class WithDrawInfo extends DataContent {

    /**
     * 可提现最大金额
     */
    @Expose
    public double maxWithdrawAmount;

    /**
     * 提现最小金额
     */
    @Expose
    public double minWithdrawAmount;

    /**
     * 提现的银行
     */
    @Expose
    public String bankType;

    /**
     * 提现的手续费
     */
    @Expose
    public double fee;

    /**
     * 手续费最小值
     */
    @Expose
    public int minFee;

    /**
     * 手续费最大值
     */
    @Expose
    public int maxFee;

    /**
     * 手续费展示样例
     */
    @Expose
    public String feeTip;

    /**
     * 是否已绑定支付账户
     */
    @Expose
    public boolean bindPay;

    /**
     * 用户余额
     */
    @Expose
    public double balance;

    /**
     * 是否成功
     */
    @Expose
    public boolean success;

    /**
     * 提示语
     */
    @Expose
    public String tip;

    /**
     * 资产的来源，CNY:人民币, FFT：收益 Default：默认CNY
     */
    @Expose
    public String source;
}
