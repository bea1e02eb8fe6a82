/*
 * Reply to a mic request: success flag, message, an integer minimum diamond amount and an
 * ImExtUserInfo message payload.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.jx.android.elephant.im.model.ImExtUserInfo;
import com.belvilor.android.framework.lib.data.DataContent;

public class OnLineMicContent extends DataContent {

	@Expose
	public boolean success;
	
	@Expose
	public String msg;
	
	@Expose
	public int minWadiamond;
	
	@Expose
	public ImExtUserInfo imMsg;
}
