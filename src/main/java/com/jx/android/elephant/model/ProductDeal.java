/*
 * Serializable sales record: id, name, price as a double and sales count as a string, plus
 * isSelected, which lacks @Expose and holds only UI state.
 */
package com.jx.android.elephant.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 商品成交记录.
 */
public class ProductDeal implements Serializable {


    private static final long serialVersionUID = -1227939717518142102L;

    /**
     * id.
     */
    @Expose
    public String id;

    /**
     * 商品名称.
     */
    @Expose
    public String name;

    /**
     * 商品价格.
     */
    @Expose
    public double price;

    /**
     * 成交数量.
     */
    @Expose
    public String sales;

    /**
     * 是否选中（界面状态）.
     */
    public boolean isSelected;
}
