/*
 * Wraps a GDT feed ad's NativeADDataRef for IBaseAd: title, description and image URL (from
 * getImgUrl) are read on each call, the type is always "gdt", and getAdData returns the wrapped
 * object. The text getters need a non-null data reference.
 */
package com.jx.android.elephant.ad;

import com.qq.e.ads.nativ.NativeADDataRef;

/**
 * 广点通信息流广告
 */
public class GdtAd implements IBaseAd {

    private NativeADDataRef mData;

    public GdtAd(NativeADDataRef data) {
        mData = data;
    }

    @Override
    public String getTitle() {
        return mData.getTitle();
    }

    @Override
    public String getDesc() {
        return mData.getDesc();
    }

    @Override
    public String getImageUrl() {
        return mData.getImgUrl();
    }

    @Override
    public String getAdType() {
        return "gdt";
    }

    @Override
    public Object getAdData() {
        return mData;
    }
}
