/*
 * Turns a Tencent IM message into a short preview string, and attaches offline-push settings built
 * from the logged-in session user. getMsgContent reads the message's elements and prefers a
 * standard element over the app's custom JSON element; PushUtil uses it for notification text.
 * setOfflinePushSettings prefixes a given preview with the sender's nickname to form the push
 * description.
 */
package com.jx.android.elephant.im.helper;

import android.net.Uri;

import com.jx.android.elephant.im.ImUserInfoManager;
import com.jx.android.elephant.im.model.ImExtUserInfo;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageOfflinePushSettings;
import com.tencent.TIMTextElem;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class ImMessageUtil {	
	
	public static String getMsgContent(TIMMessage message) {
		TIMElem elem1 = null;
		TIMCustomElem elem2 = null;
		
		// Only the last custom element and the last non-custom element survive the loop, so with
		// two text elements the second one's text is used.
		for (int i = 0; i < message.getElementCount(); i++) {
			TIMElem elem = message.getElement(i);
			if (elem.getType().equals(TIMElemType.Custom)) {
				elem2 = (TIMCustomElem) elem;
			} else {
				elem1 = elem;
			}
		}
		String contentStr = "";
		// A standard element wins over a custom one: text plus a custom element yields the text.
		// Known non-text types map to fixed bracketed labels, and any other type maps to an empty
		// string.
		if (elem1 != null) {
			if (elem1.getType() == TIMElemType.Text) {
				contentStr = ((TIMTextElem) elem1).getText();
			} else if (elem1.getType() == TIMElemType.Image) {
				contentStr = "[图片]";
			} else if (elem1.getType() == TIMElemType.File) {
				contentStr = "[文件]";
			} else if (elem1.getType() == TIMElemType.Sound) {
				contentStr = "[语音]";
			} else if (elem1.getType() == TIMElemType.GroupTips) {
				contentStr = "[群事件通知]";
			} else if (elem1.getType() == TIMElemType.Video) {
				contentStr = "[视频]";
			} else {
				contentStr = "";
			}
		} else if (elem2 != null){
			ImExtUserInfo mExtUserInfo = ImUserInfoManager.getInstance().getImExtUserInfo(elem2);
			// For custom-only messages, share and web-link types give an empty preview,
			// add_attend_friend gives its data field, and every other type also stays empty, so
			// PushUtil shows no notification for the empty ones.
			if (ImExtUserInfo.SHARE.equals(mExtUserInfo.type)) {
				// 分享消息不显示内容
			} else if (ImExtUserInfo.MSG_CHAT_WEB.equals(mExtUserInfo.type)) {
				// 链接消息不显示内容
			} else if (ImExtUserInfo.ADD_ATTEND_FRIEND.equals(mExtUserInfo.type)) {
				contentStr = mExtUserInfo.data;
			}
		}
		return contentStr;
	}


	public static void setOfflinePushSettings(TIMMessage message, String contentStr) {
		UserInfo userInfo = Session.getInstance().getCurUserInfo();
		TIMMessageOfflinePushSettings  setting = new TIMMessageOfflinePushSettings();
		// The description is set only when a nickname exists; with nickName "Amy" and content "hi"
		// it reads "Amy:hi".
		if (userInfo != null && StringUtil.isNotNull(userInfo.nickName)) {
			setting.setDescr(userInfo.nickName + ":" + contentStr);
		} 
		Map<String, String> hashMap = new HashMap<String, String>();
		if (userInfo != null && StringUtil.isNotNull(userInfo.uid)) {
			hashMap.put("uid", userInfo.uid);
		}
		// type is always the fixed string "15"; uid and nickName are added only when they are
		// non-empty.
		hashMap.put("type", "15");
		if (userInfo != null && StringUtil.isNotNull(userInfo.nickName)) {
			hashMap.put("nickName", userInfo.nickName);
		}
		// The map is turned into JSON, percent-encoded with Uri.encode and stored as bytes in the
		// platform default charset, so a receiver has to URL-decode it before parsing.
		setting.setExt(Uri.encode(JsonUtil.toJson(hashMap)).getBytes());
		setting.setEnabled(true);
		message.setOfflinePushSettings(setting);
	}
}
