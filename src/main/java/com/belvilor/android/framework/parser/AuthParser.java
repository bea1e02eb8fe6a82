/*
 * Builds a signed request URL for the current session user from the configured auth base URL,
 * followed by the source path segment and id that a Parseable subclass supplies. Next comes a
 * query string with platform, app version, app name, partner, a timestamp in seconds and the uid.
 * A sign value is computed over most of these plus getVK(). The finished URL goes through
 * HttpDNSManager, and its result is what gets logged and returned.
 */
package com.belvilor.android.framework.parser;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.lib.httpdns.HttpDNSManager;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CoreUtil;
import com.belvilor.android.framework.utils.LogUtil;

public abstract class AuthParser implements Parseable{

	public String getPlayUrl(){
		// Requires a current user in the session, since uid feeds both the query string and the
		// signature.
		UserInfo userInfo = Session.getInstance().getCurUserInfo();
		String uid = userInfo.uid;
		StringBuilder stringBuilder = new StringBuilder();
		// The timestamp is in whole seconds: 5999 ms gives 5. The same ts value appears in the URL
		// and in the signature.
		long ts = System.currentTimeMillis()/1000l;
		String appName = Config.CLIENT_TAG;
		stringBuilder.append(Config.getAuthUrl());
		stringBuilder.append(getParseSource());
		stringBuilder.append(getParseId());
		stringBuilder.append("?");
		stringBuilder.append("platform=").append(Config.PLATFORM);
		stringBuilder.append("&");
		stringBuilder.append("appVersion=").append(Application.getInstance().getVersionName());
		stringBuilder.append("&");
		stringBuilder.append("appName=").append(Config.CLIENT_TAG);
		stringBuilder.append("&");
		stringBuilder.append("partner=").append(Config.PARTNER_ID);
		stringBuilder.append("&");
		stringBuilder.append("ts=").append(ts);
		stringBuilder.append("&");
		stringBuilder.append("uid=").append(uid);
		stringBuilder.append("&");
		// The signature uses Config.getVn(), while the appVersion query value comes from the
		// Application version name, so the two values can differ.
		stringBuilder.append("sign=").append(buildSign(ts, 
				Config.PLATFORM, Config.getVn(), getParseId(), appName, getVK(), uid));
		String httpDNSUrl = HttpDNSManager.getInstance().getHttpDNSUrl(stringBuilder.toString());
		LogUtil.d("--auth url-- " + httpDNSUrl);
		return httpDNSUrl;
	}
	
	private String buildSign(long ts, String platform, String vn, String did, String appName, String vk, String uid){
		// CoreUtil.ps receives appName before did, which is not the order of this method's
		// parameters, and vk gets the "wq" prefix first; changing either order changes the sign.
		return CoreUtil.ps(ts, platform, vn,  appName, did, "wq"+vk, uid);
	}

	
}
