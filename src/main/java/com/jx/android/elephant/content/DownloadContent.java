/*
 * Plain download request: a source URL, a destination path, a type code, a priority that defaults
 * to 0 and an optional version.
 */
package com.jx.android.elephant.content;

public class DownloadContent {

	/** 文件类型 */
	public int type;
	/** 文件地址 */
	public String url;
	/** 优先下载程度 */
	public int priority = 0;
	/** 文件存放位置 */
	public String desFilePath;
	/**当前版本，用于增量更新*/
	public String version;
	
	/**
	 * Leaves version null and sets type to 0.
	 */
	public DownloadContent(String url, String desFilePath) {
		this.url = url;
		this.desFilePath = desFilePath;
		this.type = 0;
	}
	
	public DownloadContent(String url, String desFilePath,String version,int type) {
		this.url = url;
		this.desFilePath = desFilePath;
		this.type = type;
		this.version = version;
	}
}
