/*
 * Summary of one feedback conversation parsed from JSON: session id, latest message, the chosen
 * preset options and a count of new replies.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

/**
 * 意见反馈的会话
 */
public class FbMessageSession implements Serializable {

	@Expose
	public String sessId;
	@Expose
	public long messageId;
	@Expose
	public String type;
	@Expose
	public String message;
	@Expose
	public String selectedPresets;
	@Expose
	public int newCount;
	@Expose
	public long createTime;

}
