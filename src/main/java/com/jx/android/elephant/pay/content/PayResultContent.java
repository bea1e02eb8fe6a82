/*
 * Payment result parsed by Gson: success flag, order id, the user's new level and new ticket
 * count.
 */
package com.jx.android.elephant.pay.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class PayResultContent extends DataContent {
    @Expose
    public int level;                                               // 新等级
    @Expose
    public boolean paySuccess;                            // 是否成功
    @Expose
    public String orderId;                                       // 订单id
    @Expose
    public double ticketNum;                             // 新门票数
}
