/*
 * Fetches service-wide settings, saves each field to common preferences, and reports success or
 * failure through a single boolean callback. Every outcome path notifies the listener when one is
 * set.
 */
package com.jx.android.elephant.task;

import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.ServiceConfigContent;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.PrefsUtil;

import unnamed.RequestError;

public class ServiceConfigTask extends GsonRequestWrapper<ServiceConfigContent> {
	private GetContentResultListener mListener;

	public ServiceConfigTask(GetContentResultListener listener){
		this.mListener = listener;
	}
	
	public void start() {
		start(ServiceConfigContent.class);
	}

	@Override
	protected String generalUrl() {
		String api = WaquAPI.getInstance().SERVICE_CONFIG;
		
		// The pref defaults to 1, so the value sent is "true" when the count is 1 or absent and
		// "false" otherwise; for example, a count of 3 makes isFirst true, which is sent as
		// "false".
		boolean isFirst = PrefsUtil.getCommonIntPrefs("flag_app_launch_count", 1) != 1;
		ParamBuilder param = new ParamBuilder();
		param.append("isfirst", String.valueOf(!isFirst));
		return WaquAPI.getInstance().parseGetUrl(param.getParamList(), api);
	}

	@Override
	protected void onSuccess(ServiceConfigContent content) {
		// A null body counts as failure, and nothing is stored.
		if(content == null){
			if(mListener != null){
				mListener.handlerContentResult(false);
			}
			return;
		}
		
		PrefsUtil.saveCommonBooleanPrefs("sp_verify_open", content.downloadble);
		PrefsUtil.saveCommonIntPrefs("sp_pull_hour_of_day", content.pull_hour);
		PrefsUtil.saveCommonStringPrefs("flag_base_share_url", content.share_url);
		PrefsUtil.saveCommonStringPrefs("flag_qq_group", content.invite_qq);
		PrefsUtil.saveCommonStringPrefs("flag_wx_group", content.invite_wechat);
		PrefsUtil.saveCommonBooleanPrefs("sp_flag_check_ticket", content.tk_check);
		PrefsUtil.saveCommonBooleanPrefs("sp_flag_check_video_share", content.shareText);
		PrefsUtil.saveCommonStringPrefs("flag_black_pkgs", content.blackPkgs);
		PrefsUtil.saveCommonStringPrefs("flag_wy_sdkauth", content.sdkAuth);

		// Zero is skipped, so an earlier stored record duration is kept rather than overwritten.
		if(content.recordSecond != 0){
			PrefsUtil.saveCommonIntPrefs("sp_flag_record_second", content.recordSecond);
		}
		
		// The result is reported only after all values are saved, so the listener can read them
		// from preferences.
		if(mListener != null){
			mListener.handlerContentResult(true);
		}
		
	}

	@Override
	protected void onAuthFailure(int error) {
		if(mListener != null){
			mListener.handlerContentResult(false);
		}
	}

	@Override
	protected void onError(int error, RequestError res) {
		if(mListener != null){
			mListener.handlerContentResult(false);
		}
	}

	public interface GetContentResultListener {
		public void handlerContentResult(boolean isSuccess);
	}

}
