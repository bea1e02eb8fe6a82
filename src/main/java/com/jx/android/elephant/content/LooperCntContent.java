/*
 * Polling reply: message counts in indicator, a forced-logout tip, a success flag and an interval
 * value.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.jx.android.elephant.model.UserMsgCount;
import com.belvilor.android.framework.lib.data.DataContent;

public class LooperCntContent extends DataContent {
	@Expose
	public UserMsgCount indicator;
	@Expose
	public String forceLogoutTip;
	@Expose
	public boolean success;
	@Expose
	public int interval;
}
