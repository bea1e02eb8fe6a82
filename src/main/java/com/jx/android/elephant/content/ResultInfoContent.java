/*
 * Generic action result with success and message, remaining fire, votes and times, a before value,
 * the bound Alipay and WeChat names and a tk_check flag.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class ResultInfoContent extends DataContent {
	@Expose
	public boolean success;
	@Expose
	public String msg;
	
	@Expose
	public int remainFire;
	
	@Expose
	public int remainVotes;
	
	@Expose
	public int remainTimes;
	
	@Expose
	public String before;
	
	@Expose
	public String bindAliName;
	
	@Expose
	public String bindWechatName;
	
	@Expose
	public boolean tk_check;
}
