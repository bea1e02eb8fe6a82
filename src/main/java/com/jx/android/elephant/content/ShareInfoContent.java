/*
 * Share information reply: success and message, a CommonShare object, a video description, and
 * host strings for general, WeChat, Sina and QQ sharing.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.jx.android.elephant.model.CommonShare;
import com.belvilor.android.framework.lib.data.DataContent;

/**
 * 获取分享信息
 *
 */
public class ShareInfoContent extends DataContent{
	@Expose
	public boolean success;
	@Expose
	public CommonShare commonShare;
	@Expose
	public String videoDesc;
	@Expose
	public String msg;
	@Expose
	public String host;
	@Expose
	public String wechatHost;
	@Expose
	public String sinaHost;
	@Expose
	public String qqHost;
}
