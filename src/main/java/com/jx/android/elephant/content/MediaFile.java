/*
 * Local media file that adds an id, size, cover image path, source path and logo-crop flag to
 * BaseMedia; the constructors fill either the full set or only path and time.
 */
package com.jx.android.elephant.content;

public class MediaFile extends BaseMedia {
	public static final String TYPE_MEDIA_CAMERA = "camera";
	public String id;
	public String title;
	public long size;
	public String videoImgPath;
	public String sourcePath;//原始视频文件地址
	public boolean logoCrop;
	
	public MediaFile() {
		super();
	}
	
	public MediaFile(String title,
			String path, 
			String videoImgPath, 
			long size, 
			long duration,
			long shootingTime){
		this.title = title;
		this.path = path;
		this.videoImgPath = videoImgPath;
		this.size = size;
		this.duration = duration;
		this.shootingTime = shootingTime;
	}

	/**
	 * lastModified is unboxed into shootingTime, so passing null throws NullPointerException.
	 */
	public MediaFile(String filePath, Long lastModified) {
		this.path = filePath;
		this.shootingTime = lastModified;
	}
}
