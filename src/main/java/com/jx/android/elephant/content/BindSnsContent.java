/*
 * Reply to binding a social account: a success flag and message, plus the bound account's
 * nickname, avatar, account string and an Alipay authorization URL.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class BindSnsContent extends DataContent{
	@Expose
	public boolean success;
	@Expose
	public String msg;
	@Expose
	public String nickName;
	@Expose
	public String avatar;
	@Expose
	public String alipayAuthUrl;
	@Expose
	public String account;
}
