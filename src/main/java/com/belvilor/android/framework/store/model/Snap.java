/*
 * Model of a post identified by qudianId. It is filled by Gson through the Expose fields or by the
 * long column constructor, and is parsed under the source "qudian/". Its helpers merge tags from
 * two encodings, join the cids of referenced topics, and find the first referenced topic. That
 * topic is loaded through DaoManager's TopicDao unless it is already cached in the private topic
 * field.
 */
package com.belvilor.android.framework.store.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.parser.AuthParser;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Snap extends AuthParser {

	private static final long serialVersionUID = -1227939717518142102L;
	
	/**趣点id*/
	@Expose
	public String qudianId;
	//在站点视频观看url
	@Expose
	public String url;
	
	@Expose
	public long sequenceId;
	
	@Expose
	public int favNum;
	@Expose
	public int commentCount;
	
	@Expose
	public long created;
	
	@Expose
	public long duration;
	/**开始时间*/
	@Expose
	public long startTime;
	/**结束时间*/
	@Expose
	public long endTime;
	
	@Expose
	public int width;
	@Expose
	public int height;
	@Expose
	public int upvoteNum;
	@Expose
	public long watchNum;
	
	@Expose
	public boolean fav;
	///赞
	@Expose
	public boolean isUpvoted;
	/**是否开放 */
	@Expose
	public boolean isOpen;
	/**是否允许创造 */
	@Expose
	public boolean isAllowReCr;
	
	@Expose
	public String uid;
	
	public String cid;
	
	public String tag;
	public String stationUrl;
	@Expose
	public String tags[];
	@Expose
	public String topicids[];
	/**官方视频 */
	@Expose
	public String sourceVideo;
	/**标题*/
	@Expose
	public String title;
	/**大图*/
	@Expose
	public String imgUrl;
	
	/**选择的音乐id*/
	@Expose
	public String musicId;
	
	
	/**来源 text image*/
	@Expose
	public String sourceType;
	

	/**原片缩略图*/
	@Expose
	public String videoSize;
	
	//高斯模糊后的颜色
	@Expose
	public String imgColor;
	/**用户的头头像和用户名*/
	@Expose
	public Anchor userInfo;

	/**ctag*/
	@Expose
	public String ctag;
	
	/**小图*/
	@Expose
	public PlayUrl playUrl;
	
	@Expose
	public String localPath;
	
	@Expose
	public String jointContent;
	/**引用的主题的信息*/
	private Topic topic;
	
	/**引用的主题列表*/
	public List<Topic> topics;
	
	/**特表关键字id*/
	public String characters;
	
	/**特效贴纸id List<String>格式 逗号隔开*/
	public String expressIds;
	/**人脸识别和美颜id List<String>格式 逗号隔开*/
	public String arIds;
	//编辑的标签Tag 后面加逗号  "杀疯了," 
	public List<String> getTags(){
		// Combines the tags array with the tag string. The string is expected to end in a comma,
		// which substring drops before splitting: "fun,travel," becomes "fun,travel", then
		// ["fun","travel"]. A new list is built on each call, so changes to it reach neither
		// field.
		List<String> tags = new ArrayList<String>();
		if(!CommonUtil.isEmpty(this.tags)){
			tags.addAll(Arrays.asList(this.tags));
		}
		if(StringUtil.isNotNull(tag)){
			tags.addAll(Arrays.asList(tag.substring(0,tag.length()-1).split(",")));
		}
		return tags;
	}
	
	/**
	 * Joins the non-empty cid of each non-null topic with commas, then deletes the last comma. For
	 * example, cids "7" and "9" give "7,9," and then "7,9". Returns null when topics is empty or
	 * when no topic has a cid.
	 */
	public String getTopicCids(){
		if(CommonUtil.isEmpty(topics)){
			return null;
		}else{
			StringBuilder sb = new StringBuilder();
			for(Topic topic:topics){
				if(topic != null && StringUtil.isNotNull(topic.cid)){
					sb.append(topic.cid+",");
				}
			}
			String tmp = sb.toString();
			return StringUtil.isNull(tmp)?null:sb.deleteCharAt(sb.lastIndexOf(",")).toString();
		}
	}
	
	/**
	 * The result is cached in topic after the first load. The id comes from topicids[0]. When that
	 * array is empty, it comes from the first comma-separated part of cid instead, so cid "12,30"
	 * loads topic 12. With neither present, null is returned without a lookup.
	 */
	public Topic getTopic() {
		if(topic != null){
			return topic;
		}else{
			String topicids[] = this.topicids;
			if(CommonUtil.isEmpty(topicids)){
				if(TextUtils.isEmpty(cid)){
					return null;
				}
				topicids = cid.split(",");
			}
			topic = ((TopicDao) DaoManager.getInstance().getDao(Topic.class)).load(topicids[0]);
			return topic;
		}
	}
	
	public Snap(){}
	
	public Snap(String qudianId){
		this.qudianId = qudianId;
	}

	/**
	 * Column constructor. The watchCount argument is stored in watchNum, and tags, topicids,
	 * userInfo, playUrl and topics are left unset.
	 */
	public Snap(String qudianId, String uid, String title, String sourceVideo, 
			int upvoteNum, int favNum,int watchCount,
			String imgUrl,String videoSize, long duration,long startTime,long endTime, 
			long created, int width, int height, String cid, boolean fav,
			long sequenceId, int commentCount,String tag, boolean isUpvoted, 
			String localPath, boolean isAllowReCr,boolean isOpen,String sourceType,String musicId,
			String ctag,String jointContent,String characters,String expressIds,String arIds,
			String stationUrl) {
		this.qudianId = qudianId;
		this.uid = uid;
		this.title = title;
		this.sourceVideo = sourceVideo;
		this.upvoteNum = upvoteNum;
		this.favNum = favNum;
		this.watchNum = watchCount;
		this.imgUrl = imgUrl;
		this.videoSize = videoSize;
		this.duration = duration;
		this.startTime = startTime;
		this.endTime = endTime;
		this.created = created;
		this.width = width;
		this.height = height;
		this.cid = cid;
		this.fav = fav;
		this.sequenceId = sequenceId;
		this.commentCount = commentCount;
		this.tag = tag;
		this.isUpvoted = isUpvoted;
		this.localPath = localPath;
		this.isAllowReCr = isAllowReCr;
		this.isOpen = isOpen;
		this.sourceType = sourceType;
		this.musicId = musicId;
		this.ctag = ctag;
		this.jointContent = jointContent;
		this.characters = characters;
		this.expressIds = expressIds;
		this.arIds = arIds;
		this.stationUrl = stationUrl;
	}

	/**
	 * getVK returns null and getSequenceId returns the stored sequenceId. The parse identity is
	 * qudianId under the source "qudian/".
	 */
	@Override
	public String getVK() {
		return null;
	}

	@Override
	public String getParseId() {
		return qudianId;
	}

	@Override
	public String getParseSource() {
		return "qudian/";
	}

	@Override
	public long getSequenceId() {
		return sequenceId;
	}
}
