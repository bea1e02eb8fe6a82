/*
 * Wraps one QQ SDK instance for sharing pictures and messages to QQ and QZone, and passes activity
 * results back into the SDK. The share listeners extend BaseUiListener but override onComplete, so
 * share callbacks never save login data. Message shares report their outcome through
 * handleShareResult, which logs successful shares to Analytics using share context read from
 * preferences. Results passed to onActivityResult reach the SDK along with a fresh BaseUiListener.
 */
package com.jx.android.elephant.tencent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.task.ShareLiveTask;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.PrefsUtil;

import java.util.ArrayList;

/**
 * 腾讯开放平台管理类
 */
public class TencentAgent {

	/** 参数为app的APP ID */
	private static final String appId = "YOUR_QQ_APP_ID";

	/** 应用需要获得访问QQ资源的API */
	private static final String scope = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo";

	/**
	 * Created lazily by getInstance, which is synchronized so that concurrent first calls still
	 * build just one instance.
	 */
	private static TencentAgent instance;

	private Tencent mTencent;

	private TencentAgent(){
		if (mTencent == null) {
			mTencent = Tencent.createInstance(appId, Application.getInstance());
		}
	}

	public static synchronized TencentAgent getInstance(){
		if(instance == null){
			instance = new TencentAgent();
		}
		return instance;
	}

	/**
	 * Returns the remaining token lifetime in seconds, from the absolute time saved by
	 * BaseUiListener. The value is negative once the token has expired, and strongly negative when
	 * nothing was ever stored, since the default is 0.
	 */
	public long getExpiresIn() {
		long expiresIn = PrefsUtil.getCommonLongPrefs("tencent_expires_in", 0);
		return (expiresIn - System.currentTimeMillis()) / 1000;
	}

	/**
	 * QQ分享一张图(本地图片)
	 */
	public void sendPicToQQ(Activity activity, String imageLocalUrl){
		Bundle params = new Bundle();
		params.putInt("req_type", 5);
		params.putString("imageLocalUrl", imageLocalUrl);
		params.putString("appName", activity.getString(R.string.app_name));
		// onComplete is left empty, so a successful picture share is neither logged nor reported
		// through handleShareResult.
		mTencent.shareToQQ(activity, params, new BaseUiListener(){
			public void onComplete(Object response) {
			}
			public void onError(UiError e) {
				super.onError(e);
			}
			public void onCancel() {
				super.onCancel();
			}
		});
	}

	/**
	 * QQ分享一条消息
	 */
	public void sendMsgToQQ(final Activity activity,String title, String summary, String imageUrl, String targetUrl) {

		final Bundle params = new Bundle();

		params.putString("title", title);
		params.putString("targetUrl", targetUrl);
		params.putString("summary", summary);
		params.putString("appName", activity.getString(R.string.app_name));
		params.putInt("req_type", 1);
		// The image is optional here and is left out when empty.
		if(!TextUtils.isEmpty(imageUrl)) {
			params.putString("imageUrl", imageUrl);
		}
		mTencent.shareToQQ(activity, params, new BaseUiListener(){
			public void onComplete(Object response) {
				handleShareResult(true);
			}
			public void onError(UiError e) {
				handleShareResult(false);
				super.onError(e);
			}
			public void onCancel() {
				handleShareResult(false);
				super.onCancel();
			}
		});
	}

	/**
	 * QQ空间发说说
	 */
	public void sendMsgToQZone(final Activity activity,  String title, String summary, String imageUrl, String targetUrl) {

		Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("targetUrl", targetUrl);
		params.putString("summary", summary);
		params.putInt("req_type", 1);
		ArrayList<String> imageUrls = new ArrayList<String>(1);
		// Unlike the QQ message share, the image is always added to the list, even when it is null
		// or empty.
		imageUrls.add(imageUrl);
		params.putStringArrayList("imageUrl", imageUrls);
		mTencent.shareToQzone(activity, params, new BaseUiListener(){
			public void onComplete(Object response) {
				handleShareResult(true);
			}
			public void onError(UiError e) {
				handleShareResult(false);
				super.onError(e);
			}
			public void onCancel() {
				handleShareResult(false);
				super.onCancel();
			}
		});
	}

	/**
	 * Only successes are recorded. Type 6 also starts a ShareLiveTask and reports the stored lsid,
	 * type 1 reports the stored wid, and other types report an empty info value. A missing type or
	 * target preference is reported as -1.
	 */
	private void handleShareResult(boolean suc){
		if(suc){
			int shareType = PrefsUtil.getCommonIntPrefs("flag_share_type", -1);
			int shareFrom = PrefsUtil.getCommonIntPrefs("flag_share_target", -1);
			if (shareType == 6) {
				new ShareLiveTask().start();
				String info = PrefsUtil.getCommonStringPrefs("flag_share_live_lsid", "");
				Analytics.getInstance().event("share_suc", "info:"+info,"type:" + shareType,"target:" + shareFrom);
			} else {
				String sharewId = PrefsUtil.getCommonStringPrefs("flag_share_video_wid", "");
				String info = shareType == 1 ? sharewId : "";
				Analytics.getInstance().event("share_suc", "info:"+info,"type:" + shareType,"target:" + shareFrom);
			}
		}
	}

	/**
	 * 处理分享返回的值
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(mTencent != null){
			// A fresh BaseUiListener is used, so any completed result handled here saves the
			// openid, token and expiry.
			IUiListener listener = new BaseUiListener();
			Tencent.onActivityResultData(requestCode, resultCode, data, listener);

			if (requestCode == 10100 && resultCode == 11101) {
				Tencent.handleResultData(data, listener);
			}

			// 10103 / 10104: QQ与QQ空间分享的请求码
			if (requestCode == 10103 || requestCode == 10104) {
				if (resultCode == Activity.RESULT_OK) {
					Tencent.handleResultData(data, listener);
				} else {
					// Any non-OK result on a share request code is broadcast as a failure so other
					// components can react.
					BullApplication.getInstance().sendBroadcast(new Intent("action_share_fail"));
				}
			}
		}
	}
}
