/*
 * Forwards chat-input actions from the live room to one LiveChatInputView. Each public method
 * first calls checkInputView, so the view is built on whichever call comes first and calls can
 * come in any order.
 */
package com.jx.android.elephant.live.helper;

import com.jx.android.elephant.im.model.ChatMsgInfo;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.live.view.LiveChatInputView;
import com.belvilor.android.framework.store.model.Live;

public class LiveChatInputHelper {

	private AvLiveActivity mAvLiveActivity;

	private LiveChatInputView mLiveChatInputView;

	public LiveChatInputHelper(AvLiveActivity avLiveActivity){
		this.mAvLiveActivity = avLiveActivity;
	}

	private void checkInputView(){
		if(mLiveChatInputView == null){
			mLiveChatInputView = new LiveChatInputView(mAvLiveActivity);
		}
	}

	public void setChatRoomId(String roomId){
		checkInputView();
		mLiveChatInputView.setChatRoomId(roomId);
	}

	public void sendSpecialMsg(String content){
		checkInputView();
		mLiveChatInputView.sendMsg(content);
	}

	/**
	 * The input view is shown before the reply target is set, so a reply always opens the input.
	 */
	public void replyComment(ChatMsgInfo chatMsgInfo){
		checkInputView();
		showLiveChatInputView();
		mLiveChatInputView.replyComment(chatMsgInfo);
	}

	public void hideLiveSoftInput(){
		checkInputView();
		mLiveChatInputView.hideLiveSoftInput();
	}

	public void showSoftInput(){
		checkInputView();
		mLiveChatInputView.showSoftInput();
	}

	/**
	 * Passes the live room and its position straight through to the view, which is created first
	 * if needed.
	 */
	public void setLive(Live mLive, int position) {
		checkInputView();
		mLiveChatInputView.setLiveInfo(mLive,position);
	}

	public void showLiveChatInputView(){
		checkInputView();
		mLiveChatInputView.showView();
	}
}
