/*
 * Carousel item parsed from JSON: picture and link addresses, a display title and a float height
 * ratio.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

/**
 * 轮播图
 */
public class Banner implements Serializable {

	@Expose
	public String id;
	@Expose
	public String type;
	@Expose
	public String picUrl;
	@Expose
	public String adUrl;
	@Expose
	public String showTitle;
	@Expose
	public float heightRatio;

}
