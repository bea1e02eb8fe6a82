/*
 * Serializable holder pairing one play URL, exposed to Gson, with a retryable flag that has no
 * @Expose mark.
 */
package com.belvilor.android.framework.parser;

import com.belvilor.android.framework.store.model.PlayUrl;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 一种清晰度的视频地址
 */
public class VideoResolu implements Serializable {

	@Expose
	public PlayUrl playUrl;

	/**
	 * 下载准备阶段失败时可重试
	 */
	public boolean retryable;
}
