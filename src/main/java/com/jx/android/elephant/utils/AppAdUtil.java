/*
 * Keeps one shared ad setup for the app: it parses an ad config (from a bundled asset, from the
 * "ad_controller_response" preference, or as set by LoadAdConfigTask), requests native ads from
 * the Baidu or gdt SDKs, and stores the results in three lists (flow, question "pre", and pause),
 * each with its own rotation index. Load methods read the config through the isEnable* checks, and
 * the SDK callbacks write their results back through the list setters. A config must exist, either
 * set directly or parseable from preferences, before any load issues a request. Splash getters
 * answer from the same config and fall back to fixed defaults when parts of it are missing.
 */
package com.jx.android.elephant.utils;

import android.content.res.AssetManager;
import android.widget.BaseAdapter;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobads.AdView;
import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.ad.BaiDuAd;
import com.jx.android.elephant.ad.GdtAd;
import com.jx.android.elephant.ad.IBaseAd;
import com.jx.android.elephant.content.BaseAdConfigContent;
import com.jx.android.elephant.content.CardContent;
import com.jx.android.elephant.task.LoadAdConfigTask;
import com.jx.android.elephant.ui.adapter.AbsRecyclerAdapter;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 广告工具类
 */
public class AppAdUtil {
	/**
	 * Created on the first getInstance call, and every caller then shares it. Only getInstance is
	 * synchronized.
	 */
	private static AppAdUtil singleton;
	/**
	 * Parsed config tree. It stays null until set, lazily parsed from preferences by the isEnable*
	 * checks, or reset by clearAd. Most getters treat a null config or a missing branch as "use
	 * the fallback".
	 */
	private BaseAdConfigContent mAdConfigContent;
	/**
	 * Flow ads. Either SDK callback replaces this list as a whole. The card-list methods act only
	 * while it is non-empty.
	 */
	private List<IBaseAd> mAdList = new ArrayList<>();
	/**
	 * Question ads, replaced only by non-empty results (see setBaiduPreAds).
	 */
	private List<IBaseAd> mAdPreList = new ArrayList<>();
	/**
	 * Pause ads, filled only by the Baidu pause request.
	 */
	private List<IBaseAd> mAdPauseList = new ArrayList<>();

	/**
	 * Rotation positions into the three lists. Each setter stores 0 once the index reaches the
	 * list size. For example, with 3 ads, setAdShowIndex(3) stores 0.
	 */
	private int mAdShowIndex;
	private int mPreAdShowIndex;
	private int mPauseAdShowIndex;
	/**
	 * Number of ads requested per gdt load.
	 */
	private static final int AD_COUNT = 20;

	public static synchronized AppAdUtil getInstance() {
		if (singleton == null) {
			singleton = new AppAdUtil();
		}
		return singleton;
	}

	/**
	 * Does nothing unless the app-wide AD_OPENED flag is set. loadData is passed to the task
	 * unchanged.
	 */
	public void initConfig(boolean loadData) {
		if (Config.AD_OPENED) {
			new LoadAdConfigTask(loadData).start();
		}
	}

	/**
	 * 本地json加载配置文件
	 */
	public void initLocalConfig() {
		// Any failure to get the assets or to read them is logged and otherwise ignored, leaving
		// the current config as it was.
		try {
			AssetManager am = Application.getInstance().getAssets();
			setAdContent(am);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Reads the bundled "fire_adconfig" asset, parses it as JSON, and keeps the result only if
	 * parsing gives a non-null object. It then starts the flow and question loads.
	 */
	private void setAdContent(AssetManager am) {
		InputStream is = null;
		InputStreamReader ir = null;
		BufferedReader br = null;
		try {
			StringBuilder sb = new StringBuilder();
			String line;
			is = am.open("fire_adconfig");
			ir = new InputStreamReader(is);
			br = new BufferedReader(ir);
			// Lines are joined with no separator between them, so the JSON is parsed from one
			// continuous string.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			if (StringUtil.isNotNull(sb.toString())) {
				BaseAdConfigContent adConfigContent = JsonUtil.fromJson(sb.toString(), BaseAdConfigContent.class);
				if (adConfigContent != null) {
					setAdConfigContent(adConfigContent);
				}
			}

			// Runs even when the asset is empty or fails to parse, so the loads use whatever
			// config is already set or stored in preferences.
			loadFlowAdData();
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			// Errors while closing are swallowed so they cannot hide the outcome of the load.
			try {
				if (ir != null) {
					ir.close();
				}
				if (is != null) {
					is.close();// 关闭流
				}
				if (br != null) {
					br.close();
				}
			} catch (final Exception ex) {
				ex.getMessage();
			}
		}
	}

	public void setAdConfigContent(BaseAdConfigContent adContent) {
		this.mAdConfigContent = adContent;
	}

	public BaseAdConfigContent getAdConfigContent() {
		return this.mAdConfigContent;
	}
	/**
	 * 设置百度sdk的APPsid
	 */
	public void setBaiduAppSid() {
		// Picks the SDK app sid in a fixed order: splash first, then dataFlow, then dataPre. The
		// first branch whose source is "baidu" and whose appId is non-empty wins. For example, if
		// splash is from gdt and dataFlow is from baidu with an appId, dataFlow's appId is used.
		if (mAdConfigContent != null && mAdConfigContent.adConfig != null) {
			if (mAdConfigContent.adConfig.splash != null && "baidu".equals(mAdConfigContent.adConfig.splash.source)
					&& StringUtil.isNotNull(mAdConfigContent.adConfig.splash.appId)) {
				AdView.setAppSid(BullApplication.getInstance(), mAdConfigContent.adConfig.splash.appId);
				return;
			} else if (mAdConfigContent.adConfig.dataFlow != null && "baidu".equals(mAdConfigContent.adConfig.dataFlow.source)
					&& StringUtil.isNotNull(mAdConfigContent.adConfig.dataFlow.appId)) {
				AdView.setAppSid(BullApplication.getInstance(), mAdConfigContent.adConfig.dataFlow.appId);
				return;
			} else if (mAdConfigContent.adConfig.dataPre != null && "baidu".equals(mAdConfigContent.adConfig.dataPre.source)
					&& StringUtil.isNotNull(mAdConfigContent.adConfig.dataPre.appId)) {
				AdView.setAppSid(BullApplication.getInstance(), mAdConfigContent.adConfig.dataPre.appId);
				return;
			}
		}
		// Used when there is no config, or when no branch qualifies.
		AdView.setAppSid(BullApplication.getInstance(), "YOUR_BAIDU_APP_SID");
	}

	public List<IBaseAd> getBaiduAdList() {
		// setBaiduAdList can store null, so the getter rebuilds an empty list rather than
		// returning null.
		if (mAdList == null) {
			mAdList = new ArrayList<>();
		}
		return mAdList;
	}

	public void setBaiduAdList(List<IBaseAd> ads) {
		// Unlike the question and pause setters, this one accepts any list, including an empty
		// one.
		this.mAdList = ads;
	}

	public void setBaiduPreAds(List<IBaseAd> ads) {
		// Null or empty results are ignored, so an empty response keeps the previous question ads.
		if (!CommonUtil.isEmpty(ads)) {
			mAdPreList = ads;
		}
	}

	public List<IBaseAd> getAdPreAdList() {
		if (mAdPreList == null) {
			mAdPreList = new ArrayList<>();
		}
		return mAdPreList;
	}

	public int getAdShowIndex() {
		return mAdShowIndex;
	}

	public void setAdShowIndex(int index) {
		// Only values at or above the list size wrap. A negative index is stored as given.
		mAdShowIndex = index >= mAdList.size() ? 0 : index;
	}

	public int getPreAdShowIndex() {
		return mPreAdShowIndex;
	}

	public void setPreAdShowIndex(int index) {
		mPreAdShowIndex = index >= mAdPreList.size() ? 0 : index;
	}

	/**
	 * 获取流量广告id
	 */
	public String getFlowAdId() {
		// Returns dataFlow.id as it is, which may be empty. Callers such as loadBaiDuFlowAd skip
		// the request when it is empty.
		if (mAdConfigContent != null && mAdConfigContent.adConfig != null
				&& mAdConfigContent.adConfig.dataFlow != null) {
			return mAdConfigContent.adConfig.dataFlow.id;
		}
		return "";
	}

	/**
	 * 获取问答流量广告id
	 */
	public String getPreAdId() {
		// Unlike getFlowAdId, this checks that the id is non-empty before returning it.
		if (mAdConfigContent != null && mAdConfigContent.adConfig != null
				&& mAdConfigContent.adConfig.dataPre != null && !StringUtil.isNull(mAdConfigContent.adConfig.dataPre.id)) {
			return mAdConfigContent.adConfig.dataPre.id;
		}
		return "";
	}

	/**
	 * gdt app id for flow ads. A fixed id is returned when the config has none.
	 */
	public String getGdtFlowAppId() {
		if (mAdConfigContent != null && mAdConfigContent.adConfig != null
				&& mAdConfigContent.adConfig.dataFlow != null
				&& StringUtil.isNotNull(mAdConfigContent.adConfig.dataFlow.appId)) {
			return mAdConfigContent.adConfig.dataFlow.appId;
		}
		return "YOUR_GDT_APP_ID";
	}

	public String getGdtPreAppId() {
		if (mAdConfigContent != null && mAdConfigContent.adConfig != null
				&& mAdConfigContent.adConfig.dataPre != null
				&& StringUtil.isNotNull(mAdConfigContent.adConfig.dataPre.appId)) {
			return mAdConfigContent.adConfig.dataPre.appId;
		}
		return "YOUR_GDT_APP_ID";
	}

	public int getPauseAdShowIndex() {
		return mPauseAdShowIndex;
	}

	public void setPauseAdShowIndex(int index) {
		mPauseAdShowIndex = index >= mAdPauseList.size() ? 0 : index;
	}

	public void setPauseAds(List<IBaseAd> ads) {
		// A non-empty pause list replaces the old one and restarts rotation at 0. Null or empty
		// results are ignored.
		if (!CommonUtil.isEmpty(ads)) {
			mPauseAdShowIndex = 0;
			mAdPauseList = ads;
		}
	}

	public List<IBaseAd> getPauseAdList() {
		if (mAdPauseList == null) {
			mAdPauseList = new ArrayList<>();
		}
		return mAdPauseList;
	}

	public String getPauseAdId() {
		if (mAdConfigContent != null && mAdConfigContent.adConfig != null
				&& mAdConfigContent.adConfig.dataPause != null && !StringUtil.isNull(mAdConfigContent.adConfig.dataPause.id)) {
			return mAdConfigContent.adConfig.dataPause.id;
		}
		return "";
	}

	/**
	 * 清除广告相关所有数据
	 */
	public void clearAd() {
		// Lists are cleared in place, so lists already handed out by the getters become empty as
		// well.
		mAdList.clear();
		mAdPreList.clear();
		mAdPauseList.clear();
		mAdShowIndex = 0;
		mPreAdShowIndex = 0;
		mPauseAdShowIndex = 0;
		// With the config gone, the next isEnable* check parses the config again from preferences.
		mAdConfigContent = null;
	}

	/**
	 * 是否开启splash广告
     */
	public boolean isSplashAdEnable() {
		// Splash ads default to on. With no config and no stored preference the answer is true.
		// With a config, the answer is true unless adConfig exists and has no splash entry.
		String controller = PrefsUtil.getCommonStringPrefs("ad_controller_response","");
		BaseAdConfigContent adConfig = getAdConfigContent();
		if (adConfig == null && StringUtil.isNull(controller)) {
			return true;
		} else {
			if (adConfig != null) {
				if (adConfig.adConfig == null || adConfig.adConfig.splash != null) {
					return true;
				}
				return false;
			}
		}
		// Reached only when there is no config and the stored preference is non-empty. The parsed
		// result is kept as the config and judged by the same rule.
		if (!StringUtil.isNull(controller)) {
			adConfig = JsonUtil.fromJson(controller, BaseAdConfigContent.class);
		}
		// A preference that parses to null still leaves splash enabled.
		if (adConfig == null) {
			return true;
		} else {
			setAdConfigContent(adConfig);
			if (adConfig.adConfig == null || adConfig.adConfig.splash != null) {
				return true;
			}
			return false;
		}
	}

	/**
	 * 是否是指定来源的splash广告
     */
	public boolean isWaquSplashAd() {
		BaseAdConfigContent adContent = getAdConfigContent();
		if (adContent != null && adContent.adConfig != null
				&& adContent.adConfig.splash != null) {
			// True only when the splash source is exactly "waqu".
			return "waqu".equals(adContent.adConfig.splash.source);
		}
		return false;
	}

	/**
	 * 获取广告splash
     */
	public BaseAdConfigContent.Splash getAdSplash() {
		BaseAdConfigContent adContent = getAdConfigContent();
		if (adContent != null && adContent.adConfig != null
				&& adContent.adConfig.splash != null) {
			return adContent.adConfig.splash;
		}
		return null;
	}
	/**
	 * 获取splash广告id
     */
	public String getSplashAdId() {
		BaseAdConfigContent adContent = getAdConfigContent();
		// Result depends on the config. With no config or adConfig, the fixed default id is
		// returned. With adConfig but no splash entry, an empty string is returned. Otherwise
		// splash.adId is returned, or the default if that id is empty.
		String adId = "YOUR_SPLASH_AD_ID";
		if (adContent != null && adContent.adConfig != null) {
			if (adContent.adConfig.splash == null) {
				adId = "";
			} else if (!StringUtil.isNull(adContent.adConfig.splash.adId)) {
				adId = adContent.adConfig.splash.adId;
			}
		}
		return adId;
	}

	/**
	 * splash页面是否有跳过按钮
     */
	public boolean isSplashKiped() {
		BaseAdConfigContent adContent = getAdConfigContent();
		if (adContent != null && adContent.adConfig != null
				&& adContent.adConfig.splash != null) {
			return adContent.adConfig.splash.skip;
		}
		return false;
	}

	/**
	 * 获取splash页面的跳过时间
     */
	public int getSkipTime() {
		BaseAdConfigContent adContent = getAdConfigContent();
		if (adContent != null && adContent.adConfig != null
				&& adContent.adConfig.splash != null) {
			return adContent.adConfig.splash.duration;
		}
		// Skip time used when there is no splash config.
		return 5;
	}

	/**
	 * 是否开启信息流广告
     */
	private boolean isEnableLoadInfoAd() {
		// Unlike the splash check, flow ads default to off. Both a config and a non-empty
		// dataFlow.id are needed for true. If no config is held, the stored preference is parsed
		// and kept. For example, a stored config whose dataFlow has an empty id gives false, but
		// it still becomes the current config.
		String controller = PrefsUtil.getCommonStringPrefs("ad_controller_response", "");
		if (mAdConfigContent == null && StringUtil.isNull(controller)) {
			return false;
		} else {
			if (mAdConfigContent != null) {
				if (mAdConfigContent.adConfig != null && mAdConfigContent.adConfig.dataFlow != null
						&& StringUtil.isNotNull(mAdConfigContent.adConfig.dataFlow.id)) {
					return true;
				}
				return false;
			}
		}
		if (!StringUtil.isNull(controller)) {
			mAdConfigContent = JsonUtil.fromJson(controller, BaseAdConfigContent.class);
		}
		if (mAdConfigContent != null) {
			setAdConfigContent(mAdConfigContent);
			if (mAdConfigContent.adConfig != null && mAdConfigContent.adConfig.dataFlow != null
					&& StringUtil.isNotNull(mAdConfigContent.adConfig.dataFlow.id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 是否开启问答广告
     */
	private boolean isEnableLoadPreAd() {
		// Same rule as isEnableLoadInfoAd, applied to dataPre.id instead of dataFlow.id.
		String controller = PrefsUtil.getCommonStringPrefs("ad_controller_response", "");
		if (mAdConfigContent == null && StringUtil.isNull(controller)) {
			return false;
		} else {
			if (mAdConfigContent != null) {
				if (mAdConfigContent.adConfig != null && mAdConfigContent.adConfig.dataPre != null
						&& StringUtil.isNotNull(mAdConfigContent.adConfig.dataPre.id)) {
					return true;
				}
				return false;
			}
		}
		if (!StringUtil.isNull(controller)) {
			mAdConfigContent = JsonUtil.fromJson(controller, BaseAdConfigContent.class);
		}
		if (mAdConfigContent != null) {
			setAdConfigContent(mAdConfigContent);
			if (mAdConfigContent.adConfig != null && mAdConfigContent.adConfig.dataPre != null
					&& StringUtil.isNotNull(mAdConfigContent.adConfig.dataPre.id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Time of the last flow request that was actually sent. It starts at 0, so the first
	 * checkAdValid always loads.
	 */
	private long flowLoadTime;
	/**
	 * 检查广告数据有效性，超过40分钟的重新加载广告
	 */
	public void checkAdValid(String refer) {
		// 40 minutes is 2,400,000 ms. For example, if the last flow request was 41 minutes ago,
		// the flow ads are requested again. The question ads are checked separately against their
		// own time.
		if (System.currentTimeMillis() - flowLoadTime > 40 * 60 * 1000) {
			loadAdData(refer);
		}
		if (System.currentTimeMillis() - preLoadTime > 40 * 60 * 1000) {
			loadPreAdData(refer);
		}
	}
	public void reLoadAdData(String refer) {
		// Reloads when no flow ads are held, or whenever the config's adGet flag is set, however
		// fresh the current ads are.
		if (CommonUtil.isEmpty(mAdList) || (mAdConfigContent != null && mAdConfigContent.adGet)) {
			loadAdData(refer);
		}
	}

	/**
	 * 加载问答和信息流的广告
     */
	public void loadFlowAdData() {
		// Both loads are tagged "pinit" in analytics.
		loadAdData("pinit");
		loadPreAdData("pinit");
	}

	private void loadAdData(String refer) {
		if (isEnableLoadInfoAd()) {
			// isEnableLoadInfoAd returns true only when config, adConfig and dataFlow are all
			// non-null, so this dereference holds.
			BaseAdConfigContent.DataSource dataFlow = mAdConfigContent.adConfig.dataFlow;
			if (dataFlow != null) {
				// Any source other than "gdt" or "baidu" sends no request and leaves flowLoadTime
				// unchanged, so each later checkAdValid call tries again.
				if ("gdt".equals(dataFlow.source)) {
					flowLoadTime = System.currentTimeMillis();
					loadGdtFlowAd(refer, false);
				} else if ("baidu".equals(dataFlow.source)) {
					flowLoadTime = System.currentTimeMillis();
					loadBaiDuFlowAd(refer, false);
				}
			}
		}
	}

	/**
	 * Time of the last question-ad request that was sent, checked by checkAdValid in the same way
	 * as flowLoadTime.
	 */
	private long preLoadTime;
	private void loadPreAdData(String refer) {
		if (isEnableLoadPreAd()) {
			BaseAdConfigContent.DataSource dataPreLoad = mAdConfigContent.adConfig.dataPre;
			if (dataPreLoad != null) {
				if ("gdt".equals(dataPreLoad.source)) {
					preLoadTime = System.currentTimeMillis();

					loadGdtFlowAd(refer, true);
				} else if ("baidu".equals(dataPreLoad.source)) {
					preLoadTime = System.currentTimeMillis();
					loadBaiDuFlowAd(refer, true);
				}
			}
		}
	}
	/**
	 * 加载百度的信息流广告
	 * @param isPreAd 是否是问答广告
     */
	public void loadBaiDuFlowAd(String refer, final boolean isPreAd) {
		// isPreAd chooses both the ad id and which list the results go into.
		final String adId = isPreAd ? getPreAdId() : getFlowAdId();
		if (!StringUtil.isNull(adId)) {
			Analytics.getInstance().event("adreq", "adid:" + adId, "refer:" + refer+ "_bdad");
			BaiduNative baiduNative = new BaiduNative(BullApplication.getInstance(), adId,
					new BaiduNative.BaiduNativeNetworkListener() {

						@Override
						public void onNativeLoad(List<NativeResponse> list) {
							// Only a non-empty result replaces the stored list. Each response is
							// wrapped as a BaiDuAd so both SDKs share the IBaseAd type.
							if (list.size() > 0) {
								LogUtil.d("---ad size = " + list.size());
								List<IBaseAd> ads = new ArrayList<>();
								for (NativeResponse nativeResponse : list) {
									IBaseAd ad = new BaiDuAd(nativeResponse);
									ads.add(ad);
								}
								if (isPreAd) {
									setBaiduPreAds(ads);
								} else {
									setBaiduAdList(ads);
								}
							}
							// Logs the number of ads received, 0 included, tagged with the
							// request's refer.
							Analytics.getInstance().event("adget", "adid:" + adId, "num:" + (CommonUtil.isEmpty(list) ? 0 : list.size()), "refer:" + refer+ "_bdad");
						}

						@Override
						public void onNativeFail(NativeErrorCode errorCode) {
							// A failure is only logged. The load time was already recorded, so no
							// new request is made until 40 minutes have passed.
							LogUtil.d("---ad error " + errorCode);
						}
					});
			RequestParameters requestParameters = new RequestParameters.Builder().
					downloadAppConfirmPolicy(2).
					build();
			baiduNative.makeRequest(requestParameters);
		}
	}
	/**
	 * 加载广点通的流量广告
     */
	private void loadGdtFlowAd(String refer, final boolean isPreAd) {
		final String adId = isPreAd ? getPreAdId() : getFlowAdId();
		// Chooses the app id from the matching config branch, or uses the fixed gdt id.
		String appId = isPreAd ? getGdtPreAppId() : getGdtFlowAppId();
		LogUtil.d("------appId = " + appId + ", fId = " + adId + ",pkg = " + BullApplication.getInstance().getPackageName());
		if (!StringUtil.isNull(adId)) {
			Analytics.getInstance().event("adreq", "adid:" + adId, "refer:" + refer);
			NativeAD nativeAD = new NativeAD(BullApplication.getInstance(), appId, adId, new NativeAD.NativeAdListener() {
				@Override
				public void onNoAD(AdError adError) {
					LogUtil.d("-----gdt noAd = " + adError);
				}

				@Override
				public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

				}

				@Override
				public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
					LogUtil.d("-----gdt error = " + adError);
				}

				@Override
				public void onADLoaded(List<NativeADDataRef> list) {
					// gdt results go into the same lists as the Baidu ones, wrapped as GdtAd.
					if (list.size() > 0) {
						LogUtil.d("---ad size = " + list.size());
						List<IBaseAd> ads = new ArrayList<>();
						for (NativeADDataRef nativeADDataRef : list) {
							IBaseAd ad = new GdtAd(nativeADDataRef);
							ads.add(ad);
						}
						if (isPreAd) {
							setBaiduPreAds(ads);
						} else {
							setBaiduAdList(ads);
						}
					}
					Analytics.getInstance().event("adget", "adid:" + adId, "num:" + (CommonUtil.isEmpty(list) ? 0 : list.size()), "refer:" + refer+ "_bdad");
				}
			});
			nativeAD.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
			// Asks for up to AD_COUNT (20) ads.
			nativeAD.loadAD(AD_COUNT);
		}
	}

	/**
	 * 暂停广告
	 */
	public void loadPauseAdData() {
		// Pause ads always come from Baidu, whatever source the config names. No load time is
		// recorded, so callers decide when to reload.
		final String adId = getPauseAdId();
		if (!StringUtil.isNull(adId)) {
			Analytics.getInstance().event("adreq", "adid:" + adId, "refer:palyer");
			BaiduNative baiduNative = new BaiduNative(BullApplication.getInstance(), adId,
					new BaiduNative.BaiduNativeNetworkListener() {

						@Override
						public void onNativeLoad(List<NativeResponse> list) {
							if (list.size() > 0) {
								LogUtil.d("---ad pause size = " + list.size());
								List<IBaseAd> ads = new ArrayList<>();
								for (NativeResponse nativeResponse : list) {
									IBaseAd ad = new BaiDuAd(nativeResponse);
									ads.add(ad);
								}
								// setPauseAds also resets the pause rotation index to 0.
								setPauseAds(ads);
							}
							Analytics.getInstance().event("adget", "adid:" + adId, "num:" + (CommonUtil.isEmpty(list) ? 0 : list.size()));
						}

						@Override
						public void onNativeFail(NativeErrorCode errorCode) {
							LogUtil.d("---ad pause error " + errorCode);
						}
					});

			RequestParameters requestParameters = new RequestParameters.Builder().
					downloadAppConfirmPolicy(2).
					build();

			baiduNative.makeRequest(requestParameters);
		}
	}

	/**
	 * 获取包含广告的空数据
	 *
	 * @param cards    数据
	 * @param loopable 是否循环支持广告
	 * @param adapter  适配器
	 * @param adPage   广告页面信息
     * @return 原有数据，广告可用且数据为null时返回空列表
	 */
	public List getIncludeAdCardEmptyData(List<CardContent.Card> cards, boolean loopable, BaseAdapter adapter,
											  int needMoreCardCount, BaseAdConfigContent.Page adPage) {
		// Ads can show only if all of these hold: adPage is given, flow ads are loaded, start is
		// at least 0, interval is positive, and the page loops or the caller is loopable. In that
		// case a null cards becomes an empty list. Otherwise cards is returned unchanged, which
		// may be null.
		if (adPage != null && !CommonUtil.isEmpty(mAdList) && adPage.start >= 0 && adPage.interval > 0 && (adPage.loop || loopable)) {
			if (cards == null) {
				cards = new ArrayList<>();
			}
		}
		return cards;
	}

	/**
	 * 计算数据流中的广告位置
	 *
	 * @param cards 原有数据
	 * @param loopable 是否循环支持广告
	 * @param adapter   数据适配器
	 * @param adPage    广告页面信息
     * @return 广告可用时返回原有数据的副本
	 */
	public List getIncludeAdCardData(List<CardContent.Card> cards, boolean loopable, BaseAdapter adapter,
										   int needMoreCardCount, int loadedCount,
										   BaseAdConfigContent.Page adPage) {
		// Uses the same conditions as getIncludeAdCardEmptyData, and also needs cards to be
		// non-empty. When they hold, a new ArrayList copy is returned instead of the caller's
		// list. Otherwise the original reference is returned.
		if (!CommonUtil.isEmpty(cards) && adPage != null && !CommonUtil.isEmpty(mAdList) && adPage.start >= 0 && adPage.interval > 0 && (adPage.loop || loopable)) {
			List<CardContent.Card> insertCards = new ArrayList<CardContent.Card>();
			insertCards.addAll(cards);
			int position = adPage.start;
			if (loopable && loadedCount > 0 && adPage.interval > 0) {
				position += adPage.interval * loadedCount + 1;
			}
			if (!loopable && adapter != null && adapter.getCount() > needMoreCardCount && adPage.interval > 0) {
				int num = adapter.getCount() - needMoreCardCount - adPage.start;
				if (num % adPage.interval == 0 || adPage.interval - (num % adPage.interval) < 0) {
					position = 0;
				} else {
					position = adPage.interval - (num % adPage.interval);
				}
			}
			while (position < insertCards.size()) {
				position += adPage.interval + 1;
			}
			cards = insertCards;
		}
		return cards;
	}

	/**
	 * 计算数据流中的广告位置
	 *
	 * @param cards 原有数据
	 * @param loopable 是否循环支持广告
	 * @param adapter   数据适配器
	 * @param adPage    广告页面信息
     * @return 广告可用时返回原有数据的副本
	 */
	public List<CardContent.Card> getIncludeAdCardData(List<CardContent.Card> cards, boolean loopable, BaseAdapter adapter,
										   int needMoreCardCount,BaseAdConfigContent.Page adPage) {
		// Same as the overload above, but without loadedCount.
		if (!CommonUtil.isEmpty(cards) && adPage != null && !CommonUtil.isEmpty(mAdList) && adPage.start >= 0 && adPage.interval > 0 && (adPage.loop || loopable)) {
			List<CardContent.Card> insertCards = new ArrayList<>();
			insertCards.addAll(cards);
			int position = adPage.start;
			if (!loopable && adapter != null && adapter.getCount() > needMoreCardCount && adPage.interval > 0) {
				int num = adapter.getCount() - needMoreCardCount - adPage.start;
				if (num % adPage.interval == 0 || adPage.interval - (num % adPage.interval) < 0) {
					position = 0;
				} else {
					position = adPage.interval - (num % adPage.interval);
				}
			}
			while (position < insertCards.size()) {
				position += adPage.interval + 1;
			}
			cards = insertCards;
		}
		return cards;
	}

	public List<CardContent.Card> getLBIncludeAdCardData(List<CardContent.Card> cards, boolean loopable, AbsRecyclerAdapter adapter,
												   int needMoreCardCount, BaseAdConfigContent.Page adPage) {
		// Same check and copy as getIncludeAdCardData, for a recycler adapter read through
		// getItemCount.
		if (!CommonUtil.isEmpty(cards) && adPage != null && !CommonUtil.isEmpty(mAdList) && adPage.start >= 0 && adPage.interval > 0 && (adPage.loop || loopable)) {
			List<CardContent.Card> insertCards = new ArrayList<>();
			insertCards.addAll(cards);
			int position = adPage.start;
			if (!loopable && adapter != null && adapter.getItemCount() > needMoreCardCount && adPage.interval > 0) {
				int num = adapter.getItemCount() - needMoreCardCount - adPage.start;
				if (num % adPage.interval == 0 || adPage.interval - (num % adPage.interval) < 0) {
					position = 0;
				} else {
					position = adPage.interval - (num % adPage.interval);
				}
			}
			while (position < insertCards.size()) {
				position += adPage.interval + 1;
			}
			cards = insertCards;
		}
		return cards;
	}
	/**
	 * 过滤广告标题特殊字符
     */
	public String getAdTitle(String title) {
		// A null or empty title gives an empty string, never null.
		if (StringUtil.isNull(title)) {
			return "";
		}
		try {
			// Matches any one of ; , # ! ~ : | and nothing else.
			String regEx="[\\;\\,\\#\\!\\~\\:\\|]";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(title.trim());
			// The title is trimmed first, and each match becomes a literal underscore. For
			// example, " Hi; there! " becomes "Hi_ there_".
			return m.replaceAll("\\_");
		} catch(Exception e) {
			LogUtil.e(e);
			// Any failure while matching gives an empty title instead of throwing.
			return "";
		}
	}
}
