/*
 * Latest version record parsed from JSON. UpdateService compares remoteVersionCode with the
 * installed code and downloads from downloadUrl.
 */
package com.belvilor.android.framework.update;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 服务器上的最新版本
 */
public class PartnerVertion implements Serializable {

	@Expose
	public int remoteVersionCode;
	@Expose
	public String description;
	@Expose
	public boolean mustUpdate;
	@Expose
	public String downloadUrl;
}
