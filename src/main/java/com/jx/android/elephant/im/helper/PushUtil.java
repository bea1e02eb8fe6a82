/*
 * Singleton Tencent IM message listener. For each incoming message it may raise a system
 * notification, and for one-to-one messages it sends a local change broadcast. Notifications are
 * posted only while the app is in the background, and only for one-to-one messages not sent by
 * this user. They use the sender details from the app's custom element and the preview from
 * ImMessageUtil.getMsgContent. The content intent comes from
 * NotificationHelper.getChatPendingIntent, and FLAG_AUTO_CANCEL dismisses the notification when it
 * is tapped.
 */
package com.jx.android.elephant.im.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.im.ImUserInfoManager;
import com.jx.android.elephant.im.model.ImExtUserInfo;
import com.jx.android.elephant.live.txy.LiveUtil;
import com.jx.android.elephant.utils.NotificationHelper;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.List;

public class PushUtil implements TIMMessageListener{
	
	private PushUtil(){
		TIMManager.getInstance().addMessageListener(this);
	}
	
	/**
	 * Built eagerly when the class loads, so the listener is registered with TIMManager exactly
	 * once, on first use of PushUtil.
	 */
	private static PushUtil instance = new PushUtil();
	
	public static PushUtil getInstance(){
		return instance;
	}
	@Override
	public boolean onNewMessages(List<TIMMessage> msgs) {	

		// Each message goes to pushNotify first. C2C messages then trigger an
		// "action_im_message_change" local broadcast whether or not a notification was shown.
		for (TIMMessage msg : msgs) {
			pushNotify(msg);
			if(TIMConversationType.C2C == msg.getConversation().getType()){
				Intent mIntent = new Intent("action_im_message_change");
				LocalBroadcastManager.getInstance(BullApplication.getInstance()).sendBroadcast(mIntent);
			}	
		}
		return false;		
	}
	
	private void pushNotify(TIMMessage msg){

		// Returns early for null messages, while the app is in the foreground, and for
		// conversation types other than Group or C2C.
		if (msg == null
				|| !LiveUtil.isAppInBackground(BullApplication.getInstance())
				|| (msg.getConversation().getType() != TIMConversationType.Group
						&& msg.getConversation().getType() != TIMConversationType.C2C)) {
			return;
		}
		
		TIMConversationType type = msg.getConversation().getType();
		String uid = "", nickName = "", picAddress = "";
		// Group messages, messages sent by this user and messages with no elements stop here.
		// Sender details come from custom elements; when several exist, the last one with a
		// fromUser wins.
		if (type != TIMConversationType.Group&&!msg.isSelf()&&msg.getElementCount()>0) {			
			for (int i = 0; i < msg.getElementCount(); ++i) {
				TIMElem elem = msg.getElement(i);
				if (TIMElemType.Custom.equals(elem.getType())) {
					ImExtUserInfo extUserInfo = ImUserInfoManager.getInstance().getImExtUserInfo(elem);
					UserInfo userInfo = extUserInfo.fromUser;
					if (userInfo != null) {
						uid = userInfo.uid;
						nickName = userInfo.nickName;
						picAddress = userInfo.picAddress;
					}
				}
			}
		} else {
			return;
		}
		
		String contentStr = ImMessageUtil.getMsgContent(msg);
		LogUtil.d("notification -----> pushutil " + ", uid = " + uid + ",nickName = " + nickName + ", contentStr = " + contentStr);
		
		// A missing sender uid, or an empty preview as with share or web-link custom messages,
		// means no notification.
		if (StringUtil.isNull(uid) || StringUtil.isNull(contentStr)) {
			return;
		}
		
		NotificationManager mNotificationManager =  (NotificationManager) BullApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(BullApplication.getInstance());
		
		mBuilder
			.setContentTitle(nickName+":")
			.setContentText(contentStr)
			.setTicker(nickName +":"+contentStr)
			.setWhen(System.currentTimeMillis())
			.setDefaults(Notification.DEFAULT_ALL)
			.setSmallIcon(R.mipmap.ic_launcher);
		
		Notification notification = mBuilder.build();		
		notification.contentIntent = NotificationHelper.getChatPendingIntent(uid, nickName, picAddress, "ac_chat_content", "ac_chat_content");
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		long id = System.currentTimeMillis();
		// The millisecond time is cut to the digits after the fourth so it fits an int:
		// 1234567890123 becomes 567890123. Notifications posted at different moments therefore get
		// different ids and do not replace each other.
		mNotificationManager.notify(Integer.parseInt(String.valueOf(id).substring(4,String.valueOf(id).length())), notification);
		
	}

}
