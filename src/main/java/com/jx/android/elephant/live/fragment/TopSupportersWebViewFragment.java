/*
 * Shows a live stream's supporter ranking in a web view, picking the ticket or the flame ranking
 * by the type argument. The page is loaded once, when the view is first created, and refreshData
 * reloads whatever the web view currently shows.
 */
package com.jx.android.elephant.live.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jx.android.elephant.R;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.jx.android.elephant.ui.extendview.CommonWebView;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.StringUtil;

public class TopSupportersWebViewFragment extends BaseWebViewFragment{
    private View mRootView;
    private String mType;
    public static String TYPE_FIRE_TICKE = "fire_ticket";
    public static String TYPE_FIRE_FLAME = "fire_flame";
    private Live mLive;

    /**
     * Type and live travel in the arguments so onCreate restores them; type is expected to be
     * TYPE_FIRE_TICKE or TYPE_FIRE_FLAME.
     */
    public static TopSupportersWebViewFragment getInstance(Live live, String type) {
        TopSupportersWebViewFragment fragment = new TopSupportersWebViewFragment();
        Bundle bundle = new Bundle(2);
        bundle.putString("type",type);
        bundle.putSerializable("extra_live",live);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            mType = getArguments().getString("type");
            mLive = (Live) getArguments().getSerializable("extra_live");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(mRootView == null){
            mRootView = inflater.inflate(R.layout.top_supports_webview, null);
            mWebView = (CommonWebView) mRootView.findViewById(R.id.webview);
            mIsShouldLoginOverrideUrl = true;
            // Without a live or its lsid nothing is loaded and the web view stays blank.
            if(null != mLive && StringUtil.isNotNull(mLive.lsid)){
                // Any type other than TYPE_FIRE_TICKE, null included, selects the flame list; for
                // lsid 42 and the ticket type the URL is LIVE_TOP_TICKET followed directly by
                // lsid=42, with nothing inserted between them.
                String url = TYPE_FIRE_TICKE.equals(mType) ? WaquAPI.getInstance().LIVE_TOP_TICKET + "lsid=" + mLive.lsid : WaquAPI.getInstance().LIVE_TOP_FLAME + "lsid=" + mLive.lsid;
                reLoad(url);
            }
        }
        // The cached root may still be attached to a previous container; it is detached because
        // Android refuses to add a view that already has a parent.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if(parent != null){
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public String getFragmentRefer() {
        // The ticket type reports ft_list and any other type fire_list.
        return mType.equals(TYPE_FIRE_TICKE) ? "ft_list" : "fire_list";
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void refreshData() {
        // Reloads the current page, which may differ from the ranking URL if the user navigated
        // inside the web view.
        mWebView.reload();
    }

    @Override
    protected void showShareButton() {}

    @Override
    public void setWebViewTitle(String title) {
    }

    @Override
    public void reStartAvLive() {
        if (mLive != null){
        }
    }
}
