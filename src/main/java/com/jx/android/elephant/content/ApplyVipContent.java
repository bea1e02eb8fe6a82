/*
 * Holds the server's reply to a VIP application: a success flag, the user's remaining power
 * balance and the donation it needs, a prompt message, the submitted application and several
 * display texts.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.jx.android.elephant.model.ApplyInfo;
import com.belvilor.android.framework.lib.data.DataContent;

public class ApplyVipContent extends DataContent{
	@Expose
	public boolean success;
	
	@Expose
    public double remainFT;//用户剩余电量
	
	@Expose
    public int vipDonateFt;//所需捐赠的电量
	
	@Expose
    public String msg;//提示文案
	
	@Expose
    public ApplyInfo application;//提交申请内容
	
	@Expose
	public String blueVipDesc;
	
	@Expose
	public String yellowVipDesc;
	
	@Expose
	public String applyTip;
	
	@Expose
	public String vipDesc;
}
