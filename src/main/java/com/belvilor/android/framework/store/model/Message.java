/*
 * Data passed when opening a web page, parsed from JSON: title, url, source, refer and extra info.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

/**
 * 打开网页时传递的信息
 */
public class Message implements Serializable {

	@Expose
	public String title;
	@Expose
	public String url;
	@Expose
	public String source;
	@Expose
	public String refer;
	@Expose
	public String info;

}
