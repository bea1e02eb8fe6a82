/*
 * Serializable transaction: type RS or XQ, amount, RMB equivalent (meaningful for XQ only), time
 * as a long, remark, a transaction id that must be unique, and a target user.
 */
package com.jx.android.elephant.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.UserInfo;

import java.io.Serializable;

/**
 * 交易信息.
 */
public class Transaction implements Serializable {


    private static final long serialVersionUID = -1227939717518142102L;

    /**
     * 交易类型：RS-热度,XQ-干饭人.
     */
    @Expose
    public String type;

    /**
     * 交易金额：RS单位为1热度=1人民币,XQ单位为1干饭人=1RMB*货币比例.
     */
    @Expose
    public double amount;

    /**
     * 交易转为人民比,干饭人时有效.
     */
    @Expose
    public double amountToRMB;

    /**
     * 交易时间.
     */
    @Expose
    public long createTime;

    /**
     * RS 为充值点数，XQ为礼品名称.
     */
    @Expose
    public String remark;

    /**
     * 交易流水号:必须确保唯一，时间戳的话有可能重复，最好用UUID等类似的.
     */
    @Expose
    public String txid;

    /**
     * 交易目标对象，现在为null.
     */
    @Expose
    public UserInfo toUser;
}
