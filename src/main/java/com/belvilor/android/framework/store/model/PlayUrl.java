/*
 * Playback address parsed from JSON; it holds only the url.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

/**
 * 播放地址
 */
public class PlayUrl implements Serializable {

	@Expose
	public String url;

}
