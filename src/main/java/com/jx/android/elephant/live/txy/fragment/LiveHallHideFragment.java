/*
 * Hall overlay used while the hall is hidden, holding a close button and a content area. Clicks on
 * the close button open the host or member close dialog, and taps on the content area trigger
 * camera autofocus.
 */
package com.jx.android.elephant.live.txy.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.jx.android.elephant.R;
import com.belvilor.android.framework.store.model.Live;

public class LiveHallHideFragment extends LiveHallBaseFragment implements View.OnClickListener {

    private ImageButton mCloseAvBtn;
    private RelativeLayout mContentLayout;

    /**
     * The Live is stored under "extra_live", the key that the base onCreate reads.
     */
    public static LiveHallHideFragment getInstance(Live live) {
        LiveHallHideFragment fragment = new LiveHallHideFragment();
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("extra_live", live);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getFragmentRefer() {
        return "live_hide";
    }

    @Override
    public int getLayoutId() {
        return R.layout.live_hall_hide_view;
    }

    @Override
    protected void initView() {
        mContentLayout = (RelativeLayout) mRootView.findViewById(R.id.rlayer_content);
        mCloseAvBtn = (ImageButton) mRootView.findViewById(R.id.imgbtn_close_room);
        mCloseAvBtn.setOnClickListener(this);
        mContentLayout.setOnClickListener(this);
    }

    /**
     * This view loads no data.
     */
    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v == mCloseAvBtn) {
            // mUserInfo comes from the session in the base onCreate. The creator flag decides
            // whether the host or the member close dialog is shown.
            if (mUserInfo.isLiveCreater) {
                mActivity.hostCloseAlertDialog();
            } else {
                mActivity.memberCloseAlertDialog();
            }
        } else if (v == mContentLayout) {
            // 点击画面自动对焦
            if(mActivity != null && !mActivity.isFinishing()) {
                // Taps are passed to the activity only while it is not finishing.
                mActivity.autoCaremaFoucs();
            }
        }
    }
}
