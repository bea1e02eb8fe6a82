/*
 * Shows the frequently-asked-questions page in a web view built on BaseWebViewFragment. The root
 * view is built and loaded only once: onCreateView inflates and loads the URL when mRootView is
 * null, and on later calls it reuses that view after detaching it from its old parent. The rseq
 * argument is used only in the page-start analytics event. Several web-view hooks are left empty
 * here.
 */
package com.jx.android.elephant.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.jx.android.elephant.R;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.live.fragment.BaseWebViewFragment;
import com.jx.android.elephant.ui.extendview.CommonWebView;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.CommonUtil;


/**
 * 常见问题
 */
public class FeedbackCommonFragment extends BaseWebViewFragment {

    private long mRseq;

    public static FeedbackCommonFragment getInstance(long rseq){
        FeedbackCommonFragment instance = new FeedbackCommonFragment();
        Bundle bundle = new Bundle(1);
        bundle.putLong("rseq", rseq);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored only to tag the analytics page-start event.
        mRseq = getArguments().getLong("rseq");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(mRootView == null) {
            initView();
            // The URL is FEEDBACK_QA plus each ParamBuilder pair, with "?" before the first pair
            // and "&" before the rest; names and values are appended as given.
            StringBuilder url = new StringBuilder(WaquAPI.getInstance().FEEDBACK_QA);
            ParamBuilder builder = new ParamBuilder();
            if (!CommonUtil.isEmpty(builder.getParamList())) {
                for (int i = 0; i < builder.getParamList().size(); i++) {
                    if (i == 0) {
                        url.append("?" + builder.getParamList().get(i).getName() + "=" + builder.getParamList().get(i).getValue());
                    } else {
                        url.append("&" + builder.getParamList().get(i).getName() + "=" + builder.getParamList().get(i).getValue());
                    }
                }
            }
            reLoad(url.toString());
        }
        // A View can have only one parent, so the cached root must leave its old container before
        // it is returned for a new one.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void initView() {
        // It is inflated without a parent, because onCreateView returns it itself.
        mRootView = View.inflate(mActivity, R.layout.layer_fb_my_common,null);
        mWebView = (CommonWebView) mRootView.findViewById(R.id.common_webview);
        mPBar = (ProgressBar) mRootView.findViewById(R.id.progress_bar);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onFragmentResume() {
        // The rseq passed at creation goes along with this page's refer.
        Analytics.getInstance().onPageStart("refer:pfcommon", "rseq:" + mRseq);
    }

    @Override
    protected void showShareButton() {
    }

    @Override
    public int getLayoutId() {
        // Not used for inflation here, since initView inflates its own layout.
        return 0;
    }

    @Override
    public void setWebViewTitle(String title) {

    }

    @Override
    public String getFragmentRefer() {
        return "";
    }
}
