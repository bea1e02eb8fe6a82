/*
 * Default callback for the QQ SDK: it logs errors and cancels, and on completion saves the openid,
 * the access token and an absolute expiry time in preferences. TencentAgent.getExpiresIn later
 * reads that expiry time.
 */
package com.jx.android.elephant.tencent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import org.json.JSONObject;

public class BaseUiListener implements IUiListener {

	public void onComplete(Object response) {
		JSONObject jsonObject = (JSONObject) response;
		if (jsonObject != null) {
			LogUtil.d("------------ "+jsonObject);
			PrefsUtil.saveCommonStringPrefs("tencent_openid", jsonObject.optString("openid"));
			PrefsUtil.saveCommonStringPrefs("tencent_access_token", jsonObject.optString("access_token"));
			long time = System.currentTimeMillis();
			// expires_in is given in seconds and is stored as an absolute time in milliseconds, so
			// "7776000" gives now plus 7776000000 ms. An empty value stores the current time.
			long expiresIn = StringUtil.isNull(jsonObject.optString("expires_in")) ? 0 : Long.parseLong(jsonObject.optString("expires_in"))*1000;
			PrefsUtil.saveCommonLongPrefs("tencent_expires_in", time+expiresIn);
		}
	}

	public void onError(UiError e) {
		LogUtil.d("----onError----" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail);
	}

	public void onCancel() {
		LogUtil.d("-----onCancel-----");
	}
}
