/*
 * Holds one page of a product list read by Gson: a success flag, the commodities list, a tips
 * string and lastPos. Only its @Expose fields are used when Gson is set to require that
 * annotation.
 */
package com.jx.android.elephant.shop.content;

import com.google.gson.annotations.Expose;
import com.jx.android.elephant.shop.model.ShopProduct;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

/**
 * ================================================
 * <p/>
 * Description:商品列表获取
 * ================================================
 */
public class ShopProductContent extends DataContent {

    @Expose
    public boolean success;
    @Expose
    public int lastPos;
    @Expose
    public List<ShopProduct> commodities;
    @Expose
    public String mallTips;


}
