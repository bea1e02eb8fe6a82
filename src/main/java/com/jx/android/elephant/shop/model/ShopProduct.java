/*
 * A product record of title, price and image URL, read by Gson and drawn by the product card. The
 * price is kept as text, not as a number.
 */
package com.jx.android.elephant.shop.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * ================================================
 * <p/>
 * Description:商品详情
 * ================================================
 */
public class ShopProduct implements Serializable {
    private static final long serialVersionUID = -1227939717518142102L;
    @Expose
    public String title;
    @Expose
    public String price;
    @Expose
    public String imgUrl;
}
