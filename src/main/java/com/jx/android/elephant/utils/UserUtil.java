/*
 * Copies profile fields from a fresh UserInfo into an existing one in place, then hands the
 * updated object to Session.
 */
package com.jx.android.elephant.utils;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;

public class UserUtil {

	public static void updateUserInfo(UserInfo userInfo, UserInfo newUserInfo) {
		userInfo.nickName = newUserInfo.nickName;
		userInfo.picAddress = newUserInfo.picAddress;
		userInfo.signature = newUserInfo.signature;
		userInfo.fansCount = newUserInfo.fansCount;
		userInfo.focusCount = newUserInfo.focusCount;
		userInfo.diamond = newUserInfo.diamond;
		userInfo.roomId = newUserInfo.roomId;
		userInfo.pubCount = newUserInfo.pubCount;
		userInfo.voteCount = newUserInfo.voteCount;
		userInfo.shareCount = newUserInfo.shareCount;
		userInfo.isFocus = newUserInfo.isFocus;
		userInfo.vip = newUserInfo.vip;
		userInfo.isAnchor = newUserInfo.isAnchor;
		// tlsSig keeps its old value when the new one is null. Every other field is overwritten,
		// even with null or zero.
		if (newUserInfo.tlsSig != null) {
			userInfo.tlsSig = newUserInfo.tlsSig;
		}
		Session.getInstance().updateUserinfo(userInfo);
	}

}
