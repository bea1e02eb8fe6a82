package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

/**
 * 网页分享内容
 */
public class CommonShare implements Serializable {

	@Expose
	public String shareTitle;
	@Expose
	public String shareDesc;
	@Expose
	public String shareIcon;
	@Expose
	public String shareUrl;

}
