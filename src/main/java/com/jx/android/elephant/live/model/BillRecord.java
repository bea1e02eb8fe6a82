/*
 * Bill record model read by Gson; the constants hold the recharge, cash and income bill type
 * strings and two recharge currency names.
 */
package com.jx.android.elephant.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 账单流水记录
 *
 */
public class BillRecord implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;
    public static final String BILL_RECHARGE ="recharge";
    public static final String BILL_CASH ="cash";
    public static final String BILL_INCOME ="income";

    public static final String RECHARGE_DIAMOND = "wadiamond";
    public static final String RECHARGE_WACOIN= "wacoin";
    @Expose
    public String billType;
    @Expose
    public String rechargeType;
    @Expose
    public String incomeType;
    @Expose
    public long billTime;
    @Expose
    public long billCount;
    @Expose
    public String billStatus;
    @Expose
    public String clickShow;
    @Expose
    public String showInfo;
    @Expose
    public String sales;
    @Expose
    public String id;
    @Expose
    public int billMoney;
    @Expose
    public String incomeName;
    @Expose
    public int saleCount;

}
