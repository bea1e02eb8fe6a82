package com.jx.android.elephant;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jx.android.elephant";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 104;
  public static final String VERSION_NAME = "1.0.4";
  public static final String LOGIN_REMINDER_TAPE = "no_show";
  public static final String baidu_ad_appkey = "YOUR_BAIDU_AD_APPKEY";
  public static final String baidu_interstitial_ad_key = "YOUR_BAIDU_INTERSTITIAL_AD_KEY";
  public static final String baidu_splash_ad_key = "YOUR_BAIDU_SPLASH_AD_KEY";
  public static final boolean FIRST_RELEASE = false;
  public static final String gdt_ad_appkey = "YOUR_GDT_AD_APPKEY";
  public static final String gdt_interstitial_ad_key = "000000";
  public static final String gdt_news_ad_key = "YOUR_GDT_NEWS_AD_KEY";
  public static final String gdt_splash_ad_key = "YOUR_GDT_SPLASH_AD_KEY";
  public static final boolean AUTO_UPDATES = true;
  public static final String sina_wb_appkey = "YOUR_SINA_WB_APPKEY";
  public static final String tencent_hl_appid = "YOUR_TENCENT_APPID";
  public static final String umeng_appid = "YOUR_UMENG_APPID";
  public static final String weixin_appid = "YOUR_WEIXIN_APPID";
  public static final String weixin_secret = "YOUR_WEIXIN_SECRET";
  public static final boolean VISIABLE_QQ_LOGIN = true;
  public static final boolean VISIABLE_WEIBO_LOGIN = true;
}
