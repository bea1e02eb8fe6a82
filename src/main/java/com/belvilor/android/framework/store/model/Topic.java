package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

/**
 * 话题
 */
public class Topic implements Serializable {

	@Expose
	public String cid;
	@Expose
	public String name;

}
