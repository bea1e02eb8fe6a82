/*
 * Badge record parsed from JSON: its large image address and whether it is currently on.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

/**
 * 徽章
 */
public class Badge implements Serializable {

	@Expose
	public String bigPic;
	@Expose
	public boolean isCurrentOn;

}
