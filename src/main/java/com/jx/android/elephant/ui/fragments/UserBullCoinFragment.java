/*
 * Shows the bull coin mining screen: a fire diamond animation view, a project introduction view
 * and a background image loaded with Glide. Both views reload their data when the view is built
 * and again on every resume. The animation is started and paused with the fragment, and its sound
 * is released on destroy.
 */
package com.jx.android.elephant.ui.fragments;

import android.widget.ImageView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.ui.extendview.FireBullProductionView;
import com.jx.android.elephant.ui.extendview.ProjectIntroductionView;

import com.bumptech.glide.Glide;

/**
 * 喷火打钻逻辑页.
 *
 */
public class UserBullCoinFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.layer_bull_coin;
    }

    @Override
    public void initData() {
    }

    public String info;

    /**
     * These stay null until initView runs, which is why every use checks for null.
     */
    private FireBullProductionView mFireDiamondView;
    private ProjectIntroductionView mProjectIntroView;

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Reloads the data on each resume as well as in initView, then restarts the animation and
        // resumes the intro view.
        loadData();
        if(null != mFireDiamondView){
            mFireDiamondView.startAnimator();
        }
        if(null != mProjectIntroView){
            mProjectIntroView.onResume();
        }
    }

    @Override
    public void onFragmentPause() {
        // Pauses the animation and the intro view, and onFragmentResume starts them again.
        super.onFragmentPause();
        if(null != mFireDiamondView){
            mFireDiamondView.pauseAnimator();
        }
        if(null != mProjectIntroView){
            mProjectIntroView.onPause();
        }
    }

    @Override
    public String getFragmentRefer() {
        return "pmining";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the animation view's sound when the fragment is destroyed.
        if(null != mFireDiamondView){
            mFireDiamondView.releaseSound();
        }
    }

    @Override
    public void initView() {
        mFireDiamondView = mRootView.findViewById(R.id.v_fire_diamond);
        mProjectIntroView = mRootView.findViewById(R.id.v_project_intro);

        ImageView imageView = mRootView.findViewById(R.id.iv_bg);
        // Background image is loaded through Glide using this fragment as the lifecycle owner.
        Glide.with(this).load(Integer.valueOf(R.mipmap.bg_firebull_diamond)).into(imageView);
        loadData();
    }

    /**
     * Asks the diamond view for its diamond list and the intro view to load its data, skipping
     * either view before initView has found it.
     */
    private void loadData(){
        if(null != mFireDiamondView){
            mFireDiamondView.getDiamondList();
        }
        if(null != mProjectIntroView){
            mProjectIntroView.initData();
        }
    }
}
