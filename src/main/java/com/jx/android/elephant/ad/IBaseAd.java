package com.jx.android.elephant.ad;

/**
 * 信息流广告的统一接口，百度和广点通的广告各有一个实现
 */
public interface IBaseAd {

    String getTitle();

    String getDesc();

    String getImageUrl();

    /**
     * @return "baidu" 或 "gdt"
     */
    String getAdType();

    /**
     * @return 广告 SDK 的原始广告对象
     */
    Object getAdData();
}
