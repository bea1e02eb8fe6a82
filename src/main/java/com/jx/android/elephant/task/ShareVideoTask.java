/*
 * Posts a record that a video was shared, identified by wid; the server result is only logged.
 */
package com.jx.android.elephant.task;

import android.support.v4.util.ArrayMap;

import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.ResultInfoContent;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import unnamed.RequestError;

public class ShareVideoTask extends GsonRequestWrapper<ResultInfoContent> {

	private String mWid;

	public void start(String wid) {
		// A null or empty wid returns without sending, so no request goes out from here without a
		// wid.
		if (StringUtil.isNull(wid)) {
			return;
		}
		mWid = wid;
		// 1 = POST
		start(1, ResultInfoContent.class);
	}

	@Override
	protected ArrayMap<String, String> getPostParams() {
		// The shared post parameters are built from the endpoint URL, and then the wid is added to
		// them.
		ArrayMap<String, String> map = PostParams.getPostParams(generalUrl());
		map.put("wid", mWid);
		return map;
	}

	@Override
	protected String generalUrl() {
		return WaquAPI.getInstance().RECORD_SHARE_VIDEO;
	}

	@Override
	protected void onSuccess(ResultInfoContent content) {
		if (content != null) {
			LogUtil.d("---------result " + content.success);
		}
	}

	@Override
	protected void onAuthFailure(int error) {
	}

	@Override
	protected void onError(int error, RequestError res) {
	}

}
