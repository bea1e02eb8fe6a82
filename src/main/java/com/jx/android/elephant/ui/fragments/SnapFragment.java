// Written for the missing fragment class of the shoot tab; the tab is a no-tab (tapping opens SnapStartDialog), so it shows nothing.
package com.jx.android.elephant.ui.fragments;

import com.jx.android.elephant.R;

/**
 * 主界面拍摄tab占位: 该tab点击时弹出 SnapStartDialog, 不切换内容.
 */
public class SnapFragment extends BaseFragment {

    @Override
    protected void initView() {
    }

    @Override
    public void initData() {
    }

    @Override
    public String getFragmentRefer() {
        return "psnap";
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_snap_fragment;
    }
}
