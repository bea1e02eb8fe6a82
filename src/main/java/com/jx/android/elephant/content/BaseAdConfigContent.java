/*
 * Describes the advertising configuration sent by the server: whether ads are fetched at all, and
 * source settings for slots named pre, pause and flow, plus a splash block with its duration and
 * skip flag. Integer style codes and string source keys are declared as constants to compare
 * against the JSON values. The style numbers are not contiguous (0, 1, 4, 5).
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class BaseAdConfigContent extends DataContent{

	/**
	 * 小卡片广告模式
	 */
	public final static int AD_LITTLE_STYLE = 0;
	/**
	 * 大图广告模式
	 */
	public final static int AD_BIG_STYLE = 1;
	
	/**
	 * 继续下拉的样式
	 */
	public final static int AD_CONTINUE_FALL_STYLE = 5;
	
	/**
	 * 继续播放的样式
	 */
	public final static int AD_CONTINUE_PLAY_STYLE = 4;
	
	/**
	 * Defaults to true, so an object built by its constructor whose JSON lacks this key still
	 * reports ads as enabled.
	 */
	@Expose
	public boolean adGet = true;
	
	@Expose
	public AdConfig adConfig;
	
	public static class AdConfig {
		@Expose
		public DataSource dataPre;
		@Expose
		public DataSource dataPause;
		@Expose
		public DataSource dataFlow;
		@Expose
		public Splash splash;
	}
	
	public class DataSource {
		@Expose
		public String source;
		@Expose
		public String id;
		@Expose
		public String appId;
	}
	
	public class Splash {
		@Expose
		public String adId;
		@Expose
		public String appId;
		@Expose
		public String id;
		@Expose
		public String source;
		@Expose
		public int duration;
		@Expose
		public boolean skip;
	}
	
	public static class Page{
		@Expose
		public int start;
		@Expose
		public int interval;
		@Expose
		public boolean loop;
		@Expose
		public int styleId;
	}
	
	/**
	 * 视频前贴片
	 */
	public final static String TYPE_WAQU_VIDEO_AD = "vad";
	/**
	 * 广点通
	 */
	public final static String TYPE_GDT_SOURCE = "gdt";
	/**
	 * 百度
	 */
	public final static String TYPE_BAIDU_SOURCE = "baidu";
	
	public final static String TYPE_WAQU_SOURCE = "waqu";
	
	/**
	 * 直播广告
	 */
	public final static String TYPE_WAQU_LIVE_SOURCE = "wqlive";
}
