/*
 * Reply to a ticket exchange: a success flag, the exchangeable amount, a rate, a message and tip,
 * and whether the user has set a password.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

/**
 * 兑换电券返回bean
 *
 */
public class ExchangeTicketContent extends DataContent {

	@Expose
	public boolean success;
	
	@Expose
	public double cashAmount;//能兑换的电量
	
	@Expose
	public double rate;//按百分比算兑换电量
	
	@Expose
	public String msg;
	
	@Expose
	public String tip;
	
	@Expose
	public boolean havePasswd;
}
