/*
 * Reply to a seat setting change: success flag, message and the single SeatSetting returned.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.jx.android.elephant.live.model.SeatSetting;
import com.belvilor.android.framework.lib.data.DataContent;

public class SeatSettingContent extends DataContent {
	@Expose
	public boolean success;
	
	@Expose
	public String msg;
	
	@Expose
	public SeatSetting single;
}
