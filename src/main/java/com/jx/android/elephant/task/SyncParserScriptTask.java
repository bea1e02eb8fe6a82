/*
 * Downloads parser script text when the device has a network connection and caches non-empty
 * responses in common preferences under SYNC_PARSER.
 */
package com.jx.android.elephant.task;

import com.jx.android.elephant.config.WaquAPI;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import unnamed.RequestError;

public class SyncParserScriptTask extends StringRequestWrapper {

	public static final String SYNC_PARSER = "sync_parser_sd";

	public void syncParser() {
		// Without a connection nothing is started, and the cached script stays as it is.
		if (NetworkUtil.isConnected(Application.getInstance())) {
			start();
		}
	}

	private void handleParer(String parer) {
		if (!StringUtil.isNull(parer)) {
			PrefsUtil.saveCommonStringPrefs(SYNC_PARSER, parer);
		}
	}

	@Override
	protected String generalUrl() {
		return WaquAPI.getInstance().PARSE_SITE_URL;
	}

	@Override
	protected void onSuccess(String result) {
		if (StringUtil.isNotNull(result)) {
			handleParer(result);
		}
	}

	/**
	 * On auth failure or error the cache is left unchanged, so the last good script remains.
	 */
	@Override
	protected void onAuthFailure(int error) {
	}

	@Override
	protected void onError(int error, RequestError res) {
	}

}
