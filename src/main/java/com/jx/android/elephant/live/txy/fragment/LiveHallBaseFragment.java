/*
 * Base for live hall overlay fragments that must sit in an AvLiveActivity; onAttach casts the
 * context and throws ClassCastException for any other host. onCreate reads the Live from the
 * "extra_live" argument and takes the current session user. onFragmentResume(info, rseq) reports a
 * page start to analytics and then runs the no-argument resume.
 */
package com.jx.android.elephant.live.txy.fragment;

import android.content.Context;
import android.os.Bundle;

import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.ui.fragments.BaseFragment;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;

public abstract class LiveHallBaseFragment extends BaseFragment {

    protected AvLiveActivity mActivity;
    protected Live mLive;
    protected UserInfo mUserInfo;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (AvLiveActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mLive = (Live) getArguments().getSerializable("extra_live");
        }
        mUserInfo = Session.getInstance().getCurUserInfo();
    }

    public String getFragmentRefer(boolean isHide) {
        return isHide ? "plive_hall_empty" : "plive_hall_msg";
    }

    public void onFragmentResume(String info, long rseq) {
        Analytics analytics = Analytics.getInstance();
        // Always passes true, so the reported refer is "plive_hall_empty" whatever the subclass
        // returns.
        analytics.onPageStart("refer:" + getFragmentRefer(true), "info:" + info, "rseq:" + rseq);
        onFragmentResume();
    }
}
