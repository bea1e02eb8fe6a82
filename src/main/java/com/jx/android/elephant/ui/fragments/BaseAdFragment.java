/*
 * Keeps an Integer-to-ad map that child fragments use, through AppAdGetListener, to keep one ad
 * per position. Both methods only work after mRootView is set; before that, stores are dropped and
 * lookups return null.
 */
package com.jx.android.elephant.ui.fragments;

import android.support.v4.util.ArrayMap;

import com.jx.android.elephant.ad.IBaseAd;
import com.jx.android.elephant.utils.AppAdGetListener;

public abstract class BaseAdFragment extends BaseFragment implements AppAdGetListener {
    public ArrayMap<Integer, IBaseAd> mBaiduAdMap = new ArrayMap<Integer, IBaseAd>();

    @Override
    public void setNativeResponseByPosition(int pos, IBaseAd response) {
        if (mRootView == null) {
            return;
        }
        // Recreates the map if it was nulled, so a store never throws.
        if (mBaiduAdMap == null) {
            mBaiduAdMap = new ArrayMap<Integer, IBaseAd>();
        }
        mBaiduAdMap.put(pos, response);
    }

    @Override
    public IBaseAd getNativeResponseByPosition(int pos) {
        if (mRootView == null) {
            return null;
        }
        // A missing key, an empty map or a stored null all give null, and callers treat that as
        // "pick a new ad".
        if (mBaiduAdMap == null || mBaiduAdMap.isEmpty() || !mBaiduAdMap.containsKey(pos)) {
            return null;
        }
        return mBaiduAdMap.get(pos);
    }


}
