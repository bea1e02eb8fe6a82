/*
 * Wraps a Baidu feed ad response for IBaseAd: title, description and image URL are read from the
 * NativeResponse on each call, the type is always "baidu", and getAdData hands back the response
 * itself. The text getters dereference the response, so it must be non-null.
 */
package com.jx.android.elephant.ad;

import com.baidu.mobad.feeds.NativeResponse;

/**
 * 百度信息流广告
 */
public class BaiDuAd implements IBaseAd {

    private NativeResponse mResponse;

    public BaiDuAd(NativeResponse response) {
        mResponse = response;
    }

    @Override
    public String getTitle() {
        return mResponse.getTitle();
    }

    @Override
    public String getDesc() {
        return mResponse.getDesc();
    }

    @Override
    public String getImageUrl() {
        return mResponse.getImageUrl();
    }

    @Override
    public String getAdType() {
        return "baidu";
    }

    @Override
    public Object getAdData() {
        return mResponse;
    }
}
