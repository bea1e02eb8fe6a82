/*
 * Hosts three child lists, each in its own container: a like list and a hot list (both
 * HomeHotVideoFragment, with different types) and the live list. Container visibility is the only
 * record of which tab is selected. getCurrentFragment reads it, and refresh, resume, pause, refer,
 * current video and gift position are forwarded to that child. A tab click saves the choice in
 * "sp_last_home_tab", swaps visibility, restyles the titles, starts the child's first load, and
 * resumes the shown child while pausing the other two. A red dot on the like tab follows the
 * "flag_attention_subscribes" preference.
 */
package com.jx.android.elephant.ui.fragments;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.model.CoinVideo;
import com.jx.android.elephant.ui.MainActivity;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

/**
 * 推荐关注Fragment，包含两个子Fragment，通过判断flag_attention_subscribes>0,标记是否显示关注红点
 */
public class HomeVideoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 推荐频道
     */
    public static final int TYPE_LIKE = 1;
    /**
     * 排行频道
     */
    public static final int TYPE_HOT = 2;
    /**
     * 直播频道
     */
    public static final int TYPE_LIVE = 3;

    private TextView mLikeTitleTv;
    private TextView mLikeTipTv;
    private ImageView mSearchIv;
    private TextView mHotVideoTitleTv;

    private FrameLayout mHotContainer;
    private FrameLayout mLikeContainer;
    /**
     * Both like and hot are HomeHotVideoFragment instances, told apart by the TYPE constant given
     * at creation.
     */
    private HomeHotVideoFragment mLikeFragment;
    private HomeHotVideoFragment mHotFragment;
    private TextView mLiveTitleTv;
    private FrameLayout mLiveContainer;
    private HomeLiveFragment mLiveFragment;

    @Override
    public int getLayoutId() {
        return R.layout.layer_tab_home_fragment;
    }

    /**
     * Nothing to load here; each child loads its own data when its tab is shown.
     */
    @Override
    public void initData() {
    }

    @Override
    public void refreshData() {
        if (getCurrentFragment() != null) {
            getCurrentFragment().refreshData();
        }
    }

    /**
     * Resume and pause reach only the visible child.
     */
    @Override
    public void onFragmentResume() {
        if (getCurrentFragment() != null) {
            getCurrentFragment().onFragmentResume();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (getCurrentFragment() != null) {
            getCurrentFragment().onFragmentPause();
        }
    }

    @Override
    public String getFragmentRefer() {
        // Uses the visible child's refer when one exists. Otherwise it maps the saved tab: 3 gives
        // "phome_live", 2 gives "phome" and anything else "phome_recommend". Both the like and hot
        // clicks save 2.
        String refer = "";
        if (getCurrentFragment() != null) {
            refer = getCurrentFragment().getFragmentRefer();
        } else {
            //判断上次选中的频道
            int lastHomeTab = PrefsUtil.getCommonIntPrefs("sp_last_home_tab", 2);
            refer = lastHomeTab == 3 ? "phome_live" :
                    (lastHomeTab == 2 ? "phome" : "phome_recommend");
        }
        return refer;
    }

    /**
     * Returns null unless the visible child is a HomeHotVideoFragment, so it is null on the live
     * tab or when no child exists.
     */
    public CoinVideo getCurVideo(){
        BaseFragment fragment = getCurrentFragment();
        if(fragment != null && fragment instanceof HomeHotVideoFragment){
            return ((HomeHotVideoFragment) fragment).getCurVideo();
        }
        return null;
    }

    /**
     * Returns 0 under the same conditions where getCurVideo returns null.
     */
    public float getGiftY(){
        BaseFragment fragment = getCurrentFragment();
        if(fragment != null && fragment instanceof HomeHotVideoFragment){
            return ((HomeHotVideoFragment) fragment).getGiftY();
        }
        return 0.0f;
    }

    /**
     * Returns false only while the live child is current; with no child, horizontal scrolling is
     * allowed.
     */
    public boolean canHorizontalScroll(){
        BaseFragment fragment = getCurrentFragment();
        return fragment == null || !(fragment instanceof HomeLiveFragment);
    }

    /**
     * Needs the containers set by initView. Live is checked first; if like is not visible either,
     * the hot child is returned even when its container is hidden.
     */
    private BaseFragment getCurrentFragment() {
        if (mLiveContainer.getVisibility() == View.VISIBLE) {
            return mLiveFragment;
        }
        return mLikeContainer.getVisibility() == View.VISIBLE ? mLikeFragment : mHotFragment;
    }

    @Override
    public void initView() {
        mLikeTitleTv = (TextView) mRootView.findViewById(R.id.tv_attention_tab);
        mLikeTipTv = (TextView) mRootView.findViewById(R.id.tv_attention_tip);
        mHotVideoTitleTv = (TextView) mRootView.findViewById(R.id.tv_hot_tab);
        mSearchIv = (ImageView) mRootView.findViewById(R.id.iv_search);
        mLikeContainer = (FrameLayout) mRootView.findViewById(R.id.flayout_like_video);
        mHotContainer = (FrameLayout) mRootView.findViewById(R.id.flayout_hot_video);
        mLiveTitleTv = (TextView) mRootView.findViewById(R.id.tv_live_tab);
        mLiveContainer = (FrameLayout) mRootView.findViewById(R.id.flayout_live_video);

        // The page always starts on the hot tab.
        mHotContainer.setVisibility(View.VISIBLE);

        // Children are created only when a fragment manager is available, and all three get the
        // same mRseq. An exception from commit is logged, not thrown.
        if (getFragmentManager() != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            mLikeFragment = HomeHotVideoFragment.getInstance(mRseq, TYPE_LIKE);
            mHotFragment = HomeHotVideoFragment.getInstance(mRseq, TYPE_HOT);
            transaction.add(R.id.flayout_like_video, mLikeFragment);
            transaction.add(R.id.flayout_hot_video, mHotFragment);
            mLiveFragment = HomeLiveFragment.getInstance(mRseq);
            transaction.add(R.id.flayout_live_video, mLiveFragment);
            try {
                transaction.commit();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        // Runs after the visibility is set, because both methods read container visibility.
        updateTabStatus();
        updateLikeTip();

        mHotVideoTitleTv.setOnClickListener(this);
        mLikeTitleTv.setOnClickListener(this);
        mLiveTitleTv.setOnClickListener(this);
        mSearchIv.setOnClickListener(this);

    }

    //关注红点
    public void updateLikeTip() {
        // The dot shows only while the hot tab is visible and the flag is above 0.
        if (mHotContainer.getVisibility() == View.VISIBLE && PrefsUtil.getCommonIntPrefs("flag_attention_subscribes", 0) > 0) {
            mLikeTipTv.setVisibility(View.VISIBLE);
        } else {
            mLikeTipTv.setVisibility(View.GONE);
        }
    }

    private void updateTabStatus() {
        // The live title is styled on its own. While live is visible, neither like nor hot
        // matches, so both get the normal style.
        mLiveTitleTv.setTextAppearance(mActivity, mLiveContainer.getVisibility() == View.VISIBLE ? R.style.top_title_sel : R.style.top_title_nor);
        if (mLikeContainer.getVisibility() == View.VISIBLE) {
            mLikeTitleTv.setTextAppearance(mActivity, R.style.top_title_sel);
            mHotVideoTitleTv.setTextAppearance(mActivity, R.style.top_title_nor);
        } else if (mHotContainer.getVisibility() == View.VISIBLE) {
            mLikeTitleTv.setTextAppearance(mActivity, R.style.top_title_nor);
            mHotVideoTitleTv.setTextAppearance(mActivity, R.style.top_title_sel);
        } else {
            mLikeTitleTv.setTextAppearance(mActivity, R.style.top_title_nor);
            mHotVideoTitleTv.setTextAppearance(mActivity, R.style.top_title_nor);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mLikeTitleTv) {
            // Clicks on a tab that is already selected do nothing.
            if (mLikeContainer.getVisibility() == View.GONE) {
                PrefsUtil.saveCommonIntPrefs("sp_last_home_tab", 2);//记录上次选中频道

                mLikeContainer.setVisibility(View.VISIBLE);
                mHotContainer.setVisibility(View.GONE);
                mLiveContainer.setVisibility(View.GONE);
                updateTabStatus();
                //检查是否有关注订阅消息
                if (PrefsUtil.getCommonIntPrefs("flag_attention_subscribes", 0) > 0) {
                    PrefsUtil.saveCommonIntPrefs("flag_attention_subscribes", 0);
                    mLikeFragment.refreshData();
                } else {
                    mLikeFragment.loadDataFirst();
                }
                updateLikeTip();
                // The newly shown child is resumed and the hidden ones paused, so only the visible
                // list keeps timed work running.
                mLikeFragment.onFragmentResume();
                mHotFragment.onFragmentPause();
                mLiveFragment.onFragmentPause();

                // The like and hot branches re-enable right scrolling in MainActivity; the live
                // branch makes no MainActivity calls.
                if (mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).updateVerticalIndex();
                    ((MainActivity) mActivity).setForbidRightScroll(false);
                }
            }
        } else if (v == mHotVideoTitleTv) {
            if (mHotContainer.getVisibility() == View.GONE) {
                PrefsUtil.saveCommonIntPrefs("sp_last_home_tab", 2);//记录上次选中频道

                mLikeContainer.setVisibility(View.GONE);
                mHotContainer.setVisibility(View.VISIBLE);
                mLiveContainer.setVisibility(View.GONE);
                updateTabStatus();
                mHotFragment.loadDataFirst();
                mHotFragment.onFragmentResume();
                mLikeFragment.onFragmentPause();
                mLiveFragment.onFragmentPause();

                if (mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).updateVerticalIndex();
                    ((MainActivity) mActivity).setForbidRightScroll(false);
                }
            }
        } else if (v == mLiveTitleTv && mLiveContainer.getVisibility() == View.GONE) {
            // Saves 3, which HomeLiveFragment.initView and getFragmentRefer read back.
            PrefsUtil.saveCommonIntPrefs("sp_last_home_tab", TYPE_LIVE);
            mLikeContainer.setVisibility(View.GONE);
            mHotContainer.setVisibility(View.GONE);
            mLiveContainer.setVisibility(View.VISIBLE);
            updateTabStatus();
            // The first load runs only on the first live selection; later selections just resume
            // the list.
            mLiveFragment.loadDataFirst();
            mLiveFragment.onFragmentResume();
            mLikeFragment.onFragmentPause();
            mHotFragment.onFragmentPause();
        } else if (v == mSearchIv) {//搜索按钮
            ((MainActivity) mActivity).showFragment(0);
        }
    }
}
