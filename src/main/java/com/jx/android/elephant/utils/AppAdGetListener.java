/*
 * Callback that stores feed ads by list position; it is Serializable, so an implementation can
 * travel in Intent or Bundle extras.
 */
package com.jx.android.elephant.utils;

import com.jx.android.elephant.ad.IBaseAd;

import java.io.Serializable;

/**
 * 按位置存取信息流广告，使同一位置始终展示同一条广告
 */
public interface AppAdGetListener extends Serializable {

    void setNativeResponseByPosition(int pos, IBaseAd response);

    IBaseAd getNativeResponseByPosition(int pos);
}
