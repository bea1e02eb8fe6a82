/*
 * Serializable settlement entry: amount as a string, arrival time as a long and a remark.
 */
package com.jx.android.elephant.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 商品汇总.
 */
public class ProductRecord implements Serializable {


    private static final long serialVersionUID = -1227939717518142102L;

    /**
     * 成交待金额.
     */
    @Expose
    public String amount;

    /**
     * 到账时间.
     */
    @Expose
    public long createTime;

    /**
     * 备注.
     */
    @Expose
    public String remark;
}
