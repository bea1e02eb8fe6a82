/*
 * Wallet response: the coin balance, the cash balance as text, the coin-to-cash rates, the
 * withdrawable amount and its tip. Fields are mapped from JSON through their @Expose marks.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;

public class WalletContent extends CardContent {
    /** 金币 */
    @Expose
    public double balance;

    /** 返回信息 */
    @Expose
    public String msg;
    /** 现金 */
    @Expose
    public String balanceInRMB;
    /** 金币兑换现金的比率 */
    @Expose
    public double balanceToRMB;
    /**1现金=n金币*/
    @Expose
    public double fbPrice;
    /**可提现金*/
    @Expose
    public double coldBalance;
    /**可提现提示(开始的时间)*/
    @Expose
    public String coldTip;
}
