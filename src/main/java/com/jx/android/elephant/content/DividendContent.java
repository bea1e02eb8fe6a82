/*
 * Dividend summary from the server: a success flag and message, three DividendInfo blocks under
 * the keys ft, cash and fti, and double amounts for total dividends, today's dividend, balance and
 * the amount still pending payout.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.jx.android.elephant.model.DividendInfo;
import com.belvilor.android.framework.lib.data.DataContent;

/**
 * 视窗分红传输
 *
 */
public class DividendContent extends DataContent{
	/** 是否成功 */
	@Expose
	public boolean success;
	
	@Expose
	public String msg;
	
	@Expose
    public DividendInfo ft;
	@Expose
    public DividendInfo cash;
	@Expose
    public DividendInfo fti;
	
	/** 分红总额 */
	@Expose
    public double dividendAmount;
	/** 今日分红 */
	@Expose
    public double currentDividend;
	/** 账户余额 */
	@Expose
    public double balance;
	/** 待发放 */
	@Expose
    public double freezeAmount;
}
