/*
 * One page of system messages with a position value; it has no success flag of its own.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.jx.android.elephant.model.SystemMessage;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class SysMessageContent extends DataContent {
	@Expose
	public List<SystemMessage> messages;
	@Expose
	public int lastPos;
}
