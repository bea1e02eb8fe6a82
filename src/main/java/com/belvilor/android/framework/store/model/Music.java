/*
 * Music track model that arrives through parsing and can also be built from stored columns; its
 * Parseable identity is musicId under the source "music/". Tags exist in two forms. One is the
 * comma-joined tag string, which the column constructor fills. The other is the tags list, which
 * getTags derives from that string on demand.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.parser.AuthParser;
import com.belvilor.android.framework.parser.Parseable;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Music extends AuthParser implements Parseable, Serializable {

	private static final long serialVersionUID = -1227939717518142102L;
	
	/**形象音乐id */
	@Expose
	public String musicId;
	/**音乐封面图*/
	@Expose
	public String pic;
	/**音乐名称*/
	@Expose
	public String title;
	/**音乐下载地址*/
	public String url;
	/**音乐试听地址*/
	public String mMusicTempUrl;
	/**音乐文件地址*/
	@Expose
	public String musicUrl;
	/**音乐演唱者*/
	@Expose
	public String singer;
	/**音乐时长(ms)*/
	@Expose
	public long duration;
	/**音乐起始时间(ms)*/
	@Expose
	public long startTime;
	/**音乐结束时间(ms)*/
	@Expose
	public long endTime;
	/**音乐风格*/
	public String tag;
	/**音乐风格*/
	@Expose
	public List<String> tags;
	/**音乐来源*/
	@Expose
	public String sourceType;
	@Expose
	public long sequenceId;
	@Expose
	public boolean isCollect;
	/**是否已收藏*/
	@Expose
	public boolean liked;
	/**形象音乐使用次数 */
	@Expose
	public int usageNum;

	public Music(){
	}
	
	public Music(String musicId) {
		this.musicId = musicId;
	}

	/**
	 * Sets tag but not tags, url, mMusicTempUrl or musicUrl; those stay null until assigned.
	 */
	public Music(String musicId, String pic, String title,
			String singer, long duration, long startTime,long endTime, String sourceType,
			String tag,long sequenceId) {
		this.musicId = musicId;
		this.pic = pic;
		this.title = title;
		this.singer = singer;
		this.duration = duration;
		this.startTime = startTime;
		this.endTime = endTime;
		this.sourceType = sourceType;
		this.tag = tag;
		this.sequenceId = sequenceId;
	}

	@Override
	public String getVK() {
		return null;
	}

	@Override
	public String getParseId() {
		return musicId;
	}

	@Override
	public String getParseSource() {
		return "music/";
	}

	@Override
	public long getSequenceId() {
		return sequenceId;
	}
	
	/**
	 * A non-empty tags list is returned as is. Otherwise tag is split on commas, so "pop,rock"
	 * gives ["pop","rock"], held in a fixed-size Arrays.asList list that rejects add and remove.
	 * With no tag, an empty list is stored; because it is empty, it is rebuilt on the next call.
	 */
	public List<String> getTags(){
		if(!CommonUtil.isEmpty(tags)){
			return tags;
		}else{
			tags = new ArrayList<String>();
			if(StringUtil.isNotNull(tag)){
				tags= Arrays.asList(tag.split(","));
			}
			return tags;
		}
	}
}
