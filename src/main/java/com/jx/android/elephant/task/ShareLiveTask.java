/*
 * Posts a record of a live share to the server, sending the lsid kept in common preferences; the
 * result is only logged.
 */
package com.jx.android.elephant.task;

import android.support.v4.util.ArrayMap;

import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.ResultInfoContent;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

import unnamed.RequestError;

public class ShareLiveTask extends GsonRequestWrapper<ResultInfoContent> {

	public void start() {
		// 1 = POST
		start(1, ResultInfoContent.class);
	}

	@Override
	protected ArrayMap<String, String> getPostParams() {
		ArrayMap<String, String> map = PostParams.getPostParams(generalUrl());
		// The lsid is read at send time, so it must be stored before start; an absent value is
		// sent as an empty string.
		String lsid = PrefsUtil.getCommonStringPrefs("flag_share_live_lsid", "");
		map.put("lsid", lsid);
		return map;
	}
	
	@Override
	protected String generalUrl() {
		return WaquAPI.getInstance().RECORD_SHARE_LIVE;
	}

	@Override
	protected void onSuccess(ResultInfoContent content) {
		if(content != null){
			LogUtil.d("---------result "+content.success);
		}
	}

	/**
	 * Failures are ignored; nothing is retried or reported.
	 */
	@Override
	protected void onAuthFailure(int error) {
	}

	@Override
	protected void onError(int error, RequestError res) {
	}

}
