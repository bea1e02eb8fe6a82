/*
 * Holds one row of the conversation list: the last IM message, the other party's uid and profile
 * data, an unread count and parsed extension info. Identity rests only on uid, so equals and
 * hashCode treat two entries with the same uid as one. compareTo orders entries by the last
 * message's timestamp, newest first.
 */
package com.jx.android.elephant.im.model;

import com.tencent.TIMElem;
import com.tencent.TIMMessage;

/**
 * 私信会话列表项：对方用户、最后一条消息及未读数；同一对方uid视为同一会话，按最后消息时间倒序排列
 */
public class ImMessageConversation implements Comparable<ImMessageConversation> {

	//最后一条消息
	private TIMMessage message;

	//消息展示元素
	private TIMElem timElem;

	//对方uid
	private String uid;

	//会话类型
	private String type;

	private String nickName;

	private String avatar;

	private long unRead;

	private ImExtUserInfo imExtUserInfo;

	public TIMMessage getMessage() {
		return message;
	}

	public void setMessage(TIMMessage message) {
		this.message = message;
	}

	public void setTimElem(TIMElem timElem) {
		this.timElem = timElem;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNick(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public long getUnRead() {
		return unRead;
	}

	public void setUnRead(long unRead) {
		this.unRead = unRead;
	}

	public ImExtUserInfo getImExtUserInfo() {
		return imExtUserInfo;
	}

	public void setImExtUserInfo(ImExtUserInfo imExtUserInfo) {
		this.imExtUserInfo = imExtUserInfo;
	}

	private long getTime() {
		// With no message the time is 0, so such a conversation sorts after any with a positive
		// timestamp.
		return message == null ? 0 : message.timestamp();
	}

	@Override
	public int compareTo(ImMessageConversation another) {
		//新消息在前
		long diff = another.getTime() - getTime();
		// Example: this at 100 and another at 200 give diff 100 and a result of 1, so this sorts
		// after the newer one. The sign comes from comparisons rather than an int cast, so a large
		// long gap is not truncated.
		return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ImMessageConversation)) {
			return false;
		}
		ImMessageConversation other = (ImMessageConversation) o;
		return uid == null ? other.uid == null : uid.equals(other.uid);
	}

	@Override
	public int hashCode() {
		return uid == null ? 0 : uid.hashCode();
	}
}
