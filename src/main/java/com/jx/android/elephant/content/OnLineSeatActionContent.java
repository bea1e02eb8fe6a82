/*
 * Reply to a seat action in a live room, with success, message, showType and the affected
 * SeatMember; the TYPE constants name the approve, revoke, mute and unmute actions as strings.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.jx.android.elephant.live.model.SeatMember;
import com.belvilor.android.framework.lib.data.DataContent;

public class OnLineSeatActionContent extends DataContent {
	/**
	 * 批准 
	 */
	public final static String TYPE_ONMIC = "onMic";
	/**
	 * 取消批准
	 */
	public final static String TYPE_OFFMIC = "offMic";
	/**
	 * 禁言
	 */
	public final static String TYPE_BAN = "ban";
	/**
	 * 解禁
	 */
	public final static String TYPE_UNBAN = "unban";
	
	@Expose
	public boolean success;
	
	@Expose
	public String msg;
	
	@Expose
	public String showType;
	
	@Expose
	public SeatMember info;
}
