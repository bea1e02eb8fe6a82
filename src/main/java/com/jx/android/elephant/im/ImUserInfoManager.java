/*
 * Turns the JSON payload carried by an IM element into sender extension info. One eagerly created
 * instance serves all callers. getImExtUserInfo reads raw bytes from a custom element or a group
 * system element, decodes them as UTF-8 JSON, and falls back to an empty object.
 */
package com.jx.android.elephant.im;

import com.jx.android.elephant.im.model.ImExtUserInfo;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMGroupSystemElem;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;

/**
 * 解析IM消息中携带的发送者扩展信息（自定义消息、群系统消息的json数据）
 */
public class ImUserInfoManager {

	private static ImUserInfoManager instance = new ImUserInfoManager();

	private ImUserInfoManager(){
	}

	public static ImUserInfoManager getInstance(){
		return instance;
	}

	/**
	 * 解析失败或无数据时返回空的扩展信息，不返回null
	 */
	public ImExtUserInfo getImExtUserInfo(TIMElem elem) {
		byte[] data = null;
		if (elem instanceof TIMCustomElem) {
			data = ((TIMCustomElem) elem).getData();
		} else if (elem instanceof TIMGroupSystemElem) {
			data = ((TIMGroupSystemElem) elem).getUserData();
		}
		ImExtUserInfo userInfo = null;
		// Other element types, null bytes or an empty array skip parsing, so the caller gets a
		// blank object.
		if (data != null && data.length > 0) {
			try {
				userInfo = JsonUtil.fromJson(new String(data, "utf-8"), ImExtUserInfo.class);
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
		return userInfo == null ? new ImExtUserInfo() : userInfo;
	}
}
