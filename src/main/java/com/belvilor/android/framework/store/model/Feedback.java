/*
 * A feedback submission converted to JSON through JsonUtil, with optional details of the video it
 * concerns.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

/**
 * 意见反馈
 */
public class Feedback implements Serializable {

	public long id;
	@Expose
	public String sessId;
	@Expose
	public String messageId;
	@Expose
	public int feedbackType;
	@Expose
	public String info;
	@Expose
	public String contact;
	@Expose
	public String preInfoIds;
	@Expose
	public String pageSource;
	@Expose
	public String videoWid;
	@Expose
	public String videoTitle;
	@Expose
	public String videoUrl;

}
