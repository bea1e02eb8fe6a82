package com.jx.android.elephant.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

/**
 * 用户红利信息.
 */
public class DividendInfo extends DataContent {

    /**
     * 可兑换金额
     */
    @Expose
    public double minCashCount;

    /**
     * 分钱后金额
     */
    @Expose
    public double dividendCount;

    /**
     * 待收入点数
     */
    @Expose
    public double pendingCount;

    /**
     * 红利类型：[XQ:干饭人ById , FT：飞票ById, CNY：人民币, FFT：提现的飞票]
     */
    @Expose
    public String dividendType;

    /**
     * 0 1 为打开
     */
    @Expose
    public boolean exchangeOn;

    /**
     * 分红后是否分红的提示文案
     */
    @Expose
    public String dividendTip;

    /**
     * 提示文案
     */
    @Expose
    public String tip;


    /****************** dividendType **************/

    /**
     * 干饭人
     */
    public static final String TYPE_FB = "XQ";
    /**
     * 飞票
     */
    public static final String TYPE_TICKET = "FT";
    /**
     * 人民币
     */
    public static final String TYPE_CNY = "CNY";
    /**
     * 飞票收入
     */
    public static final String TYPE_INCOME_TICKET = "FTI";
}
