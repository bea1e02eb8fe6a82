/*
 * Server response for creating an order, read by Gson through its @Expose fields. It carries the
 * product list, the default payment type and bank type, a success flag and a message.
 */
package com.jx.android.elephant.pay.content;

import com.google.gson.annotations.Expose;
import com.jx.android.elephant.model.ProductDeal;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class FireTicketContent extends DataContent {
    @Expose
    public boolean success;                                                                 // 创建订单是否成功
    @Expose
    public List<ProductDeal> productList;                                         // 金币
    @Expose
    public String defaultPayType;                                                  // 默认支付方式
    /**
     * Like defaultPayType, this is a plain string, so its allowed values are not checked here.
     */
    @Expose
    public String bankType;                                                            // 默认银行方式 孔+ 或者支付宝
    @Expose
    public String msg;                                                                    // 消息
}
