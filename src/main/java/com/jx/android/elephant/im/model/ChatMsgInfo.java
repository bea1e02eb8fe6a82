package com.jx.android.elephant.im.model;

import com.jx.android.elephant.im.ImUserInfoManager;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * Wraps one message element with its sender's extended info and the voice-playback UI state.
 * Identity is the message id.
 */
public class ChatMsgInfo {

	//用户扩展信息
	private ImExtUserInfo mExtUserInfo;
	
	//消息结构体
	private TIMMessage message;
	
	//消息体元素
	private TIMElem elem;
	
	//语音消息，当前是否已经播放
	private boolean mHasPlayVoice;
	
	//语音消息，是否正在播放
	private boolean isVoicePlaying;
	
	//语音消息，是否播放完毕
	private boolean mHasPlayFinish;
	
	//是否播放修表情动画
	private boolean isVoiceXiuShowing;
	
	//是否只显示修，没有语音消息
	private boolean showXiuOnly;
	
	/**
	 * 设置消息体元素
	 * @param elme
	 */
	public void setElem(TIMElem elme) {
		this.elem = elme;
	}

	/**
	 * 获取消息体元素
	 * @return
	 */
	public TIMElem getElem() {
		return elem;
	}

	/**
	 * 设置消息体
	 * @param message
	 */
	public void setMessage(TIMMessage message) {
		this.message = message;
	}

	/**
	 * 获取消息体
	 * @return
	 */
	public TIMMessage getMessage() {
		return message;
	}

	/**
	 * 获取消息类型 c2c or Group
	 * @return
	 */
	public TIMConversationType getType() {
		// Every getter that reads message throws if setMessage was never called.
		return message.getConversation().getType();
	}
	
	/**
	 * 获取消息发送者id
	 * @return
	 */
	public String getSenderId() {
		return message.getSender();
	}

	/**
	 * 获取消息发送时间
	 * @return
	 */
	public long getTime() {
		return message.timestamp();
	}	

	/**
	 * 判断消息是否为自己发送
	 * @return
	 */
	public boolean getIsSelf() {
		return message.isSelf();
	}

	/**
	 * 获取消息发送状态
	 * @return
	 */
	public TIMMessageStatus getStatus() {
		return message.status();
	}

	
	/**
	 * Parses the custom element into mExtUserInfo, replacing anything set by setExtUserInfo.
	 */
	public void setExtElem(TIMElem extElem){
		mExtUserInfo = ImUserInfoManager.getInstance().getImExtUserInfo(extElem);
	}
	
	/**
	 * 设置用户扩展信息
	 * @param userInfo
	 */
	public void setExtUserInfo(ImExtUserInfo userInfo) {
		mExtUserInfo = userInfo;
	}
	
	/**
	 * 获取用户扩展信息
	 * @return
	 */
	public ImExtUserInfo getIMUserInfo(){
		return mExtUserInfo;
	}
	
	/**
	 * @return the mHasPlayVoice
	 */
	public boolean hasPlayVoice() {
		return mHasPlayVoice;
	}

	/**
	 * @param mHasPlayVoice the mHasPlayVoice to set
	 */
	public void setHasPlayVoice(boolean mHasPlayVoice) {
		this.mHasPlayVoice = mHasPlayVoice;
	}

	/**
	 * @return the isPlaying
	 */
	public boolean isVoicePlaying() {
		return isVoicePlaying;
	}

	/**
	 * @param isPlaying the isPlaying to set
	 */
	public void setVoicePlaying(boolean isPlaying) {
		this.isVoicePlaying = isPlaying;
	}

	/**
	 * @return the mHasPlayFinish
	 */
	public boolean hasPlayFinish() {
		return mHasPlayFinish;
	}

	/**
	 * @param mHasPlayFinish the mHasPlayFinish to set
	 */
	public void setHasPlayFinish(boolean mHasPlayFinish) {
		this.mHasPlayFinish = mHasPlayFinish;
	}
	
	/**
	 * @return the isVoiceXiuShowing
	 */
	public boolean isVoiceXiuShowing() {
		return isVoiceXiuShowing;
	}

	/**
	 * @param isVoiceXiuShowing the isVoiceXiuShowing to set
	 */
	public void setVoiceXiuShowing(boolean isVoiceXiuShowing) {
		this.isVoiceXiuShowing = isVoiceXiuShowing;
	}
	
	/**
	 * @return the showXiuOnly
	 */
	public boolean isShowXiuOnly() {
		return showXiuOnly;
	}

	/**
	 * @param showXiuOnly the showXiuOnly to set
	 */
	public void setShowXiuOnly(boolean showXiuOnly) {
		this.showXiuOnly = showXiuOnly;
	}
	
	
	/**
	 * A null or empty msg id hashes to 17*31, matching equals, which compares ids only.
	 */
	@Override
	public int hashCode() {
		int result = 17;
		result = 31 * result + (StringUtil.isNull(message.getMsgId()) ? 0: message.getMsgId().hashCode());
		return result;
	}

	
	@Override
	public boolean equals(Object o) {
	
		if (this == o) {
			return true;
		}
		
		if(!(o instanceof ChatMsgInfo)) {
			return false;
		}
		
		ChatMsgInfo mChatMsgInfo = (ChatMsgInfo)o;
		
		// Two wrappers without a message are never equal, even to each other. This reflexive case
		// is only covered by the this == o check.
		if (message == null || mChatMsgInfo.message == null) {
			return false;
		} else {
			return message.getMsgId().equals(mChatMsgInfo.message.getMsgId());
		}

	}

	
}
