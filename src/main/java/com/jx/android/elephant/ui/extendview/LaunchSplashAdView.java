/*
 * Runs the launch-time splash ad flow for LaunchActivity. checkShowAd decides whether to show an
 * ad and which SDK to use, Baidu or Tencent GDT, then loads it into the activity's ad container;
 * when no ad is shown it calls jump() at once. Both SDK listeners share bdAdLoadSuccess,
 * bdAdLoadFailed and the externally set isRequestTimeOut to decide whether to leave, hide a late
 * ad or keep showing it. Once an ad appears, adOnPrepared logs it, cancels handler message 3 and,
 * for non-GDT ads, starts the countdown that showJumpTipTime advances through handler message 2,
 * ending with message 1.
 */
package com.jx.android.elephant.ui.extendview;

import android.view.View;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.jx.android.elephant.R;
import com.jx.android.elephant.content.BaseAdConfigContent;
import com.jx.android.elephant.ui.LaunchActivity;
import com.jx.android.elephant.utils.AppAdUtil;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class LaunchSplashAdView {

	/**
	 * Owning activity; every callback here uses its ad container, skip label, handler and jump
	 * methods.
	 */
	private LaunchActivity mActivity;
	/** 闪屏广告skip总时间 */
	private int skipTime;
	/** 判断广告是否可点skip*/
	private boolean isAdSkip;
	private String adSource = "";
	/** 是否等待在首页上 */
	public boolean waitingOnRestart = false;
	/** 是否展示微趣广告*/
	private boolean isShowWqAd;
	/** 微趣广告是否失败*/
	private boolean wqAdLoadFailed;
	/** 百度广告是否失败*/
	private boolean bdAdLoadFailed;
	/** 百度广告是否成功*/
	private boolean bdAdLoadSuccess;	
	/**是否请求超时*/
	public boolean isRequestTimeOut;


	
	public LaunchSplashAdView(LaunchActivity activity) {
		mActivity = activity;
	}
	
	/**
	 * 检查开屏广告展示策略
	 */
	public void checkShowAd(){
		// Ads need both the global switch and the splash config flag; otherwise the activity moves
		// on without waiting for any SDK.
		if (Config.AD_OPENED && AppAdUtil.getInstance().isSplashAdEnable()) {
			isShowWqAd = false;
			if (isShowWqAd) {//微趣广告显示
				showWaquSplashAd();
			} else {
				// The first launch always uses Baidu, whatever the configured source; clearing the
				// flag makes later launches follow the config.
				if(PrefsUtil.getCommonBooleanPrefs("first_launch", true)){
					showBaiduAd();
					PrefsUtil.saveCommonBooleanPrefs("first_launch", false);
				}else{
						BaseAdConfigContent.Splash splash = AppAdUtil.getInstance().getAdSplash();
						// A missing config, an empty ad id or an unknown source all skip the ad
						// and jump.
						if(splash != null && !StringUtil.isNull(splash.adId)){
							if("baidu".equals(splash.source)){//百度广告
								showBaiduAd();
							}else if("gdt".equals(splash.source)){//腾讯广告
								showGdtAd(splash.adId);
							}else{
								mActivity.jump();
							}
						}else{
							mActivity.jump();
						}
				}
			}
		} else {//关闭广告后 直接jump 不必再等微趣和百度返回
			mActivity.jump();
		}
	}
	
	/**
	 * 展示腾讯广告
	 */
	private void showGdtAd(final String adId) {
		adSource = "gdt";
		if(StringUtil.isNull(adId)){
			mActivity.jump();
		}else{
			BaseAdConfigContent.Splash splash = AppAdUtil.getInstance().getAdSplash();
			String appid = "YOUR_GDT_APP_ID";
			// The configured app id replaces the default only when the config source is gdt and
			// the id is non-empty.
			if(splash != null && "gdt".equals(splash.source) && StringUtil.isNotNull(splash.appId)){
				appid = splash.appId;
			}
			Analytics.getInstance().event("adreq", "adid:" + adId, "refer:" + mActivity.getRefer(), "type:" + adSource, "rseq:" + mActivity.getReferSeq());
			new SplashAD(mActivity, mActivity.mBaiduAdRlayout, mActivity.mJumpAdTv, appid, adId, new SplashADListener() {
				
				@Override
				public void onNoAD(AdError error) {
					LogUtil.d("-------gdt error msg = " + error);
						// Acts only if no ad has been presented; the pending message 3 is removed
						// so it cannot jump a second time, unless the timeout already fired.
						if(!bdAdLoadSuccess){
							mActivity.mBaiduAdRlayout.setVisibility(View.GONE);
							bdAdLoadFailed = true;
							if (!isRequestTimeOut) {
								mActivity.getHandler().removeMessages(3);
								mActivity.jump();
							}
						}
				}
				
				@Override
				public void onADTick(long millisUntilFinished) {
					 mActivity.mJumpAdTv.setVisibility(View.VISIBLE);
					 // Remaining time is rounded to whole seconds, e.g. 2600 ms becomes 2.6 and
					 // rounds to 3.
					 mActivity.mJumpAdTv.setText(String.format(mActivity.getString(R.string.ad_jump_des), String.valueOf(Math.round(millisUntilFinished/1000f))));
				}
				
				@Override
				public void onADPresent() {
						bdAdLoadSuccess = true;
					 	Analytics.getInstance().event("adget", "adid:" + adId, "refer:" + mActivity.getRefer(), "type:" + adSource, "rseq:" + mActivity.getReferSeq());
						// If the timeout already fired, a late ad is hidden rather than shown.
						if(isRequestTimeOut){
							mActivity.mBaiduAdRlayout.setVisibility(View.GONE);
						}else{
							mActivity.getHandler().removeMessages(3);
							adOnPrepared("gdt",adId);
						}
					
				}
				
				@Override
				public void onADClicked() {
					Analytics.getInstance().event("adcli", "refer:" + mActivity.getRefer(), "adid:" + adId, "type:" + adSource, "rseq:" + mActivity.getReferSeq());
				}

				@Override
				public void onADDismissed() {
					// After a timeout the activity has already moved on, so dismissal is ignored.
					if(!isRequestTimeOut){
						mActivity.jumpWhenCanClick();
					}
				}

				@Override
				public void onADExposure() {
				}
			}, 0);
		}
	}

	/**
	 * 展示百度广告
	 */
	private void showBaiduAd() {
		adSource = "baidu";
		final String adKey = AppAdUtil.getInstance().getSplashAdId();
		if(StringUtil.isNull(adKey)){
			mActivity.jump();
		}else{
			Analytics.getInstance().event("adreq", "adid:" + adKey, "refer:" + mActivity.getRefer(), "type:" + adSource, "rseq:" + mActivity.getReferSeq());
			SplashAdListener listener = new SplashAdListener() {

				@Override
				public void onAdClick() {
					Analytics.getInstance().event("adcli", "refer:" + mActivity.getRefer(), "adid:" + adKey, "type:" + adSource, "rseq:" + mActivity.getReferSeq());
				}

				@Override
				public void onAdDismissed() {
						// Dismissal navigates only after the user tapped skip.
						if(!isRequestTimeOut && waitingOnRestart){
							mActivity.jumpWhenCanClick();
						}
				}

				@Override
				public void onAdFailed(String error) {
					LogUtil.d("-------error msg = " + error+",adKey = "+adKey);
					if(!bdAdLoadSuccess){
						mActivity.mBaiduAdRlayout.setVisibility(View.GONE);
						bdAdLoadFailed = true;
						if (!isRequestTimeOut) {
							mActivity.getHandler().removeMessages(3);
							mActivity.jump();
						}
					}
				}

				@Override
				public void onAdPresent() {
						bdAdLoadSuccess = true;
						Analytics.getInstance().event("adget", "adid:" + adKey, "refer:" + mActivity.getRefer(), "type:" + adSource, "rseq:" + mActivity.getReferSeq());
						if(isRequestTimeOut){
							mActivity.mBaiduAdRlayout.setVisibility(View.GONE);
						}else{
							mActivity.getHandler().removeMessages(3);
							adOnPrepared("baidu",adKey);
						}						
				}
			};
			new SplashAd(mActivity, mActivity.mBaiduAdRlayout, listener, adKey, true);
			// 超时兜底
			mActivity.getHandler().sendEmptyMessageDelayed(3, 4500);
		}
		
	}
	
	/**
	 * 展现微趣广告
	 */
	private void showWaquSplashAd() {
		// Offline: jumps if the Waqu ad was to be shown, otherwise only records the failure;
		// online with the Waqu ad, schedules the same 4.5 s message 3.
		if (!NetworkUtil.isConnected(mActivity)) {
			if (isShowWqAd) {
				mActivity.jump();
			} else {
				wqAdLoadFailed = true;
			}
		} else {
			if (isShowWqAd) {
				mActivity.getHandler().sendEmptyMessageDelayed(3, 4500);
			} 
		}
	}
	
	/**
	 * 回到首页，开屏广告继续
	 */
	public void onResume(boolean isShowHome){
		// When the activity returns and the home screen is not shown, the countdown resumes by
		// posting message 2 after one second.
		if (!isShowHome) {
			mActivity.getHandler().sendEmptyMessageDelayed(2, 1000);
		}
	}
	
	/**
     * 广告不出错 进行skip展示 非腾讯广告走skip逻辑，腾讯广告展示不可点skip
     */
    private void adOnPrepared(String adSource , final String adid) {
		Analytics.getInstance().event("addis", "refer:" + mActivity.getRefer(), "adid:" + adid, "type:" + adSource, "rseq:" + mActivity.getReferSeq());
		mActivity.getHandler().removeMessages(3);
		// Final copy so the click listener below can log the source.
		final String sourceType = adSource;
		skipTime = AppAdUtil.getInstance().getSkipTime();
		isAdSkip = AppAdUtil.getInstance().isSplashKiped();
		mActivity.mJumpAdTv.setVisibility(View.VISIBLE);
        // Configured values below 3 are raised, e.g. 1 becomes 3.
        if(skipTime < 3){
        	skipTime = 3;
        }
        // GDT draws its own countdown through onADTick and leaves through onADDismissed, so only
        // other sources get the handler countdown and the tap-to-skip listener.
        if(!"gdt".equals(adSource)){
        	mActivity.getHandler().sendEmptyMessage(2);
        	mActivity.mJumpAdTv.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View view) {
    				// Taps are ignored when skipping is disabled.
    				if(isAdSkip){
    					waitingOnRestart = true;
    					mActivity.getHandler().sendEmptyMessage(1);
    					Analytics.getInstance().event("adskip", "refer:" + mActivity.getRefer(), "adid:" + adid, "type:" + sourceType, "rseq:" + mActivity.getReferSeq());
    				}
    			}
    		});
        }
    }
    
    /**
     * SKIP文案处理
     */
    public void showJumpTipTime(){
    	// Both finishing checks stop the label update and the rescheduling once the activity is
    	// closing, which ends the loop.
    	if(!mActivity.isFinishing()){
			if(mActivity.mJumpAdTv != null){
				if(isAdSkip){
					mActivity.mJumpAdTv.setText(String.format(mActivity.getString(R.string.ad_jump_des), String.valueOf(skipTime)));
				}else{
					mActivity.mJumpAdTv.setText(String.format(mActivity.getString(R.string.ad_no_jump_des), String.valueOf(skipTime)));
				}
        	}
			if(!mActivity.isFinishing()){
		        // Trace with skipTime 3: labels 3, 2, 1 and 0 are shown a second apart, and at 0
		        // message 1 is sent.
		        if(skipTime > 0){
		        	skipTime--;
		        	mActivity.getHandler().sendEmptyMessageDelayed(2, 1000);
		        }else{
		        	mActivity.getHandler().sendEmptyMessage(1);
		        }
			}
		}
    }
}
