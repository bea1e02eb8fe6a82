/*
 * A downloaded video written to JSON; it holds only its wid.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

/**
 * 已下载的视频，保存为json
 */
public class KeepVideo implements Serializable {

	@Expose
	public String wid;

}
