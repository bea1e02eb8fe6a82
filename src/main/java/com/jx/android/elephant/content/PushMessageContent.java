/*
 * Push message model: Gson-exposed fields give the id, type, title, description, image, link,
 * timestamp and several ids from the JSON, while the PUSH_TYPE constants list the type strings it
 * can carry. It is Serializable, with a fixed serialVersionUID for Java serialization.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.io.Serializable;

public class PushMessageContent extends DataContent implements Serializable{
	
	/** 序列号id */
	private static final long serialVersionUID = -1227939717518142102L;
	
	/** 评论 */
	public static final String PUSH_TYPE_COMMENT = "comment";
	/** 关注 */
	public static final String PUSH_TYPE_FOLLOW = "follow";
	/** 邀请 */
	public static final String PUSH_TYPE_INVITE = "invite";
	/** 钻石 */
	public static final String PUSH_TYPE_DIAMOND = "diamond";
	/** live */
	public static final String PUSH_TYPE_LIVE = "live";
	/** 视频 */
	public static final String PUSH_TYPE_VIDEO = "video";
	/** web */
	public static final String PUSH_TYPE_WEB = "web";
	/** 点赞 */
	public static final String PUSH_TYPE_VOTE = "vote";
	/** 系统信息 */
	public static final String PUSH_TYPE_SYSTEM_MSG = "system";
	/** 系统信息->礼物 */
	public static final String PUSH_TYPE_SYSTEM_GIFT = "gift";

	public static final String PUSH_TYPE_WAllET = "wallet";

	@Expose
	public String pushId;
	@Expose
	public String type;
	@Expose
	public String title;
	@Expose
	public String desc;
	@Expose
	public String imageUrl;
	@Expose
	public String url;
	@Expose
	public String ts;//时间戳
	@Expose
	public String wid;//wallet id
	@Expose 
	public String lsid;//链接消息来源需要的,目前只是消息系统会传
	@Expose 
	public String ctag;//拥话题的名称
	
	//其它
	/** 推送消息来源 */
	public int pushSource;
	public String refer;
}
