/*
 * Serializable record of a local media file: path, hash, type, pixel width and height, duration,
 * shooting time and title.
 */
package com.jx.android.elephant.content;

import java.io.Serializable;

public class BaseMedia implements Serializable{

	private static final long serialVersionUID = -1227939717518142102L;
	public String path;//文件路径
	public String md5;
	public String type;
	public int width;
	public int height;
	public long duration;
	public long shootingTime;
	public String title;
	public BaseMedia() {
		
	}
}
