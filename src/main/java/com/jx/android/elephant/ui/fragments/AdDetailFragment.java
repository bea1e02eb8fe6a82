/*
 * Shows one native ad per pager position. onCreate reads the position from the arguments;
 * getInstance sets the listener. initView sizes the picture area before filling it through setAdInfo. setAdInfo
 * first asks the listener for the ad cached at this position. If there is none, it takes the next
 * ad from the shared AppAdUtil list in rotation and caches it back. For "gdt" ads the picture is
 * bound as the click view, and onFragmentResume reloads whenever the cached ad no longer matches
 * the one shown.
 */
package com.jx.android.elephant.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.ad.IBaseAd;
import com.jx.android.elephant.utils.AppAdGetListener;
import com.jx.android.elephant.utils.AppAdUtil;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: AdDetailFragment.java
 * @Description: 广告详情
 */
public class AdDetailFragment extends BaseFragment implements View.OnClickListener {
    private int mPosition;
    private AppAdGetListener mListener;
    private IBaseAd nativeResponse;

    private LinearLayout mAdDetailLayout;
    private NativeAdContainer mGdtAdContainer;
    private RelativeLayout mAdPicRl;
    private ImageView mAdPicIv;
    private TextView mAdTitleTv;
    private TextView mAdDescTv;

    /**
     * The listener is held in a field rather than the Bundle, so it is not saved with the state; the
     * position becomes the key for the listener's ad cache.
     */
    public static AdDetailFragment getInstance(int info, AppAdGetListener listener) {
        AdDetailFragment fragment = new AdDetailFragment();
        Bundle args = new Bundle();
        args.putInt("position", info);
        fragment.mListener = listener;
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, mPosition stays 0. Without getInstance, mListener stays null, so
        // setAdInfo never picks an ad.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPosition = bundle.getInt("position");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ad_detail;
    }

    @Override
    public void initView() {
        mAdDetailLayout = (LinearLayout) mRootView.findViewById(R.id.ll_ad_detail);
        mGdtAdContainer = (NativeAdContainer) mRootView.findViewById(R.id.v_gdt_ad_Container);
        mAdPicRl = (RelativeLayout) mRootView.findViewById(R.id.rl_ad_pic);
        mAdPicIv = (ImageView) mRootView.findViewById(R.id.iv_ad_pic);
        mAdTitleTv = (TextView) mRootView.findViewById(R.id.tv_ad_title);
        mAdDescTv = (TextView) mRootView.findViewById(R.id.tv_ad_desc);

        mAdDetailLayout.setOnClickListener(this);

        // Width is the screen width and height is (width + 10dp) * 9 / 16 in integer math; for
        // example 1080px at density 3 gives (1080 + 30) * 9 / 16 = 624.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(mActivity),
                (ScreenUtil.getScreenWidth(mActivity) + ScreenUtil.dip2px(mActivity, 10f)) * 9 / 16);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mAdPicRl.setLayoutParams(params);

        // This must run after the findViewById calls, because setAdResponse writes into those
        // views.
        setAdInfo();
    }

    /**
     * Does nothing while the shared list is empty. If mListener is null, it redraws whatever
     * nativeResponse already holds, which may be null.
     */
    public void setAdInfo() {
        if (!CommonUtil.isEmpty(AppAdUtil.getInstance().getBaiduAdList())) {
            if (mListener != null) {
                nativeResponse = mListener.getNativeResponseByPosition(mPosition);
                if (nativeResponse == null) {
                    // The shared counter rotates ads across fragments: with a list of 3 and a
                    // stored index of 3, the code wraps to 0 and stores 1, so the next fragment
                    // gets item 1.
                    int index = AppAdUtil.getInstance().getAdShowIndex();
                    if (index < AppAdUtil.getInstance().getBaiduAdList().size()) {
                        nativeResponse = AppAdUtil.getInstance().getBaiduAdList().get(index);
                    } else {
                        index = 0;
                        nativeResponse = AppAdUtil.getInstance().getBaiduAdList().get(index);
                    }
                    AppAdUtil.getInstance().setAdShowIndex(index + 1);
                    // Caching per position makes later calls and resumes show the same ad instead
                    // of advancing the rotation again.
                    mListener.setNativeResponseByPosition(mPosition, nativeResponse);
                }
            }
            setAdResponse(nativeResponse);
        }
    }

    /**
     * 设置广告信息
     */
    private void setAdResponse(IBaseAd response) {
        if (response != null) {
            mAdTitleTv.setText(response.getTitle());
            mAdDescTv.setText(response.getDesc());
            ImageLoaderUtil.loadImage(response.getImageUrl(), mAdPicIv);
            // Text and image are set for every type, but only "gdt" ads get SDK binding.
            if ("baidu".equals(response.getAdType())) {
            } else if ("gdt".equals(response.getAdType())) {
                bindAdView(response);
            }
        }
    }

    private void bindAdView(IBaseAd response) {
        if (response != null && response.getAdData() != null) {
            // The cast relies on getAdData holding a NativeUnifiedADData for "gdt" ads.
            NativeUnifiedADData wquVideoDetail = (NativeUnifiedADData) response.getAdData();
            List<View> clickViews = new ArrayList<>();
            clickViews.add(mAdPicIv);
            // mAdPicIv is the only registered click view, which is why onClick forwards layout
            // taps to it.
            wquVideoDetail.bindAdToView(mActivity, mGdtAdContainer, null, clickViews);
            // Every callback only logs; no state changes on exposure, click or error.
            wquVideoDetail.setNativeAdEventListener(new NativeADEventListener() {

                @Override
                public void onADExposed() {
                    LogUtil.d("ad onADExposed");
                }

                @Override
                public void onADClicked() {
                    LogUtil.d("ad onADClicked");
                }

                @Override
                public void onADError(AdError error) {
                    LogUtil.d("ad onADError error code :"
                            + error.getErrorCode() + "  error msg: " + error.getErrorMsg());
                }

                @Override
                public void onADStatusChanged() {
                    LogUtil.d("ad onADStatusChanged: ");
                }
            });
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Reloads when nothing was shown yet, or when the cache now returns a different object.
        // That happens, for example, when the parent's root view is null and its cache returns
        // null.
        if (nativeResponse == null || (mListener != null
                && nativeResponse != mListener.getNativeResponseByPosition(mPosition))) {
            setAdInfo();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getFragmentRefer() {
        return "pv_detail";
    }

    @Override
    public void onClick(View v) {
        // Taps anywhere in the detail layout are turned into a click on the picture, so the ad SDK
        // sees them on its registered view.
        if (v == mAdDetailLayout) {
            mAdPicIv.performClick();
        }
    }

}
