/*
 * One reply in a feedback conversation, parsed from JSON: its text, an int owner value and the
 * creation time.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

/**
 * 意见反馈的一条回复
 */
public class FbMessage implements Serializable {

	@Expose
	public String message;
	@Expose
	public int owner;
	@Expose
	public long createTime;

}
