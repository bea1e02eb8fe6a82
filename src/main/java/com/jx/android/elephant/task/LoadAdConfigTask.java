/*
 * Fetches the ad configuration, caches the raw response text in common preferences, and then
 * decides whether to install it into the AppAdUtil singleton. Success, auth failure and error all
 * write the cache first, with failures writing an empty string, and then call setLoadAdConfig,
 * which reads that cache back. If nothing usable is loaded, the local fallback config is used.
 */
package com.jx.android.elephant.task;

import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.BaseAdConfigContent;
import com.jx.android.elephant.utils.AppAdUtil;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import unnamed.RequestError;

/**
 * AD CONFIG 配置
 *
 */
public class LoadAdConfigTask extends StringRequestWrapper{
	/**
	 * When true, a new or fallback config is applied even if one is already loaded.
	 */
	private boolean mustChangeConfig;//是否强制刷新配置
	
	public LoadAdConfigTask(boolean mustChangeConfig){
		this.mustChangeConfig = mustChangeConfig;
	}
	
	@Override
	protected String generalUrl() {
		String api = WaquAPI.getInstance().APP_AD_CONFIG;
		ParamBuilder param = new ParamBuilder();
		return WaquAPI.getInstance().parseGetUrl(param.getParamList(), api);
	}

	@Override
	protected void onSuccess(String response) {
		// A null or empty body is stored as an empty string, which setLoadAdConfig then handles
		// like a failure.
		PrefsUtil.saveCommonStringPrefs("ad_controller_response", StringUtil.isNull(response) ?  "" : response);
		setLoadAdConfig();
	}

	@Override
	protected void onAuthFailure(int error) {
		PrefsUtil.saveCommonStringPrefs("ad_controller_response", "");
		setLoadAdConfig();
	}

	@Override
	protected void onError(int error, RequestError res) {
		PrefsUtil.saveCommonStringPrefs("ad_controller_response", "");
		setLoadAdConfig();
	}

	private void setLoadAdConfig(){
		String config = PrefsUtil.getCommonStringPrefs("ad_controller_response", "");
		BaseAdConfigContent configContent = null;
		
		if(StringUtil.isNull(config)){
			// Forced, or nothing loaded yet: fall back to the local config; otherwise the current
			// config is kept.
			if(mustChangeConfig || (AppAdUtil.getInstance().getAdConfigContent() == null || AppAdUtil.getInstance().getAdConfigContent().adConfig == null)){
				AppAdUtil.getInstance().initLocalConfig();
			}
		}else{
			configContent = JsonUtil.fromJson(config, BaseAdConfigContent.class);
			if(configContent != null && configContent.adConfig != null) {

				BaseAdConfigContent currentAdConfigContent = AppAdUtil.getInstance().getAdConfigContent();
				// Unless forced, a parsed config replaces the current one only when the current
				// one, its adConfig or its dataFlow is missing; flow ads are then loaded from the
				// new config.
				if(mustChangeConfig || currentAdConfigContent == null || currentAdConfigContent.adConfig == null ||
						currentAdConfigContent.adConfig.dataFlow == null) {
					AppAdUtil.getInstance().setAdConfigContent(configContent);
					AppAdUtil.getInstance().loadFlowAdData();
				}
			} else if(mustChangeConfig || (AppAdUtil.getInstance().getAdConfigContent() == null || AppAdUtil.getInstance().getAdConfigContent().adConfig == null)){
				AppAdUtil.getInstance().initLocalConfig();
			}
		}
	}
}
