/*
 * A fragment that carries a rseq value in its arguments and inflates its layout. Its init, resume,
 * pause and click hooks add no behaviour, and its referrer is fixed.
 */
package com.jx.android.elephant.ui.fragments;

import android.os.Bundle;
import android.view.View;

import com.jx.android.elephant.R;

public class UserAttentionFragment extends BaseFragment implements View.OnClickListener {

    public long mRseq;

    /**
     * Storing rseq in the arguments bundle lets onCreate read it back after the fragment is
     * recreated. Creating the fragment without this factory leaves getArguments null, and onCreate
     * then fails.
     */
    public static UserAttentionFragment getInstance(long rseq) {
        UserAttentionFragment fragment = new UserAttentionFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("rseq", rseq);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRseq = getArguments().getLong("rseq");
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_user_attention_view;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    @Override
    public String getFragmentRefer() {
        return "user_center_f";
    }

    public boolean isLoading;

    public String info;

    /**
     * Counts as existing once the root view has been inflated.
     */
    @Override
    public boolean isExist() {
        return mRootView != null;
    }

    @Override
    public void onClick(View v) {
    }
}
