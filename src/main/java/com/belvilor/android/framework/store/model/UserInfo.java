/*
 * User record used both for the signed-in user and for users in lists, extending DataContent. It
 * holds profile fields, account bindings, counters, level and flags, all converted to and from
 * JSON through their @Expose fields.
 */
package com.belvilor.android.framework.store.model;

import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.utils.StringUtil;
import com.google.gson.annotations.Expose;
import java.io.Serializable;

/**
 * 用户信息（登录用户与列表中的用户）
 */
public class UserInfo extends DataContent implements Serializable {

	@Expose
	public String uid;
	/**
	 * token, sid and tlsSig are exposed, so they appear in any JSON produced from this object.
	 */
	@Expose
	public String token;
	@Expose
	public String sid;
	@Expose
	public String nickName;
	@Expose
	public String picAddress;
	@Expose
	public String signature;
	@Expose
	public String source;
	@Expose
	public String profile;
	@Expose
	public long createTime;
	@Expose
	public String roomId;
	@Expose
	public String lsid;
	@Expose
	public String bindMobile;
	@Expose
	public String bindAliName;
	@Expose
	public String bindWechatName;
	@Expose
	public String tlsSig;
	@Expose
	public String diamond;
	@Expose
	public long ticketCount;
	@Expose
	public int remainVotes;
	@Expose
	public int fansCount;
	@Expose
	public int focusCount;
	@Expose
	public int pubCount;
	@Expose
	public int shareCount;
	@Expose
	public int voteCount;
	@Expose
	public int vip;
	@Expose
	public int lvNum;
	@Expose
	public String lvPic;
	@Expose
	public boolean isFocus;
	@Expose
	public boolean isAnchor;
	@Expose
	public boolean isLiveCreater;
	@Expose
	public boolean adult;

	/**
	 * 未登录时使用的匿名用户：只有sid，没有uid
	 */
	public boolean isSidUser() {
		// The user counts as sid-only whenever StringUtil.isNull reports uid as null, whatever sid
		// holds.
		return StringUtil.isNull(uid);
	}

	public boolean isAdult() {
		return adult;
	}
}
