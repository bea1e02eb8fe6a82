/*
 * Hosts the main screen's five bottom tabs in a fragment tab host and keeps each tab's fragment,
 * label style and message badge in step with the selection. addTabHost builds the tabs in the
 * order the TAB_ constants assume, and initView then reopens the last selected index. onTabChanged
 * pauses the previous child fragment, resumes the new one and sets MainActivity's scroll locks.
 * Parent lifecycle calls are forwarded only to the home or me child. The shoot tab never becomes a
 * normal selection and opens a dialog instead. Children are found in the child fragment manager by
 * tag, and each tag is the tab's title string.
 */
package com.jx.android.elephant.ui.fragments;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.model.CoinVideo;
import com.jx.android.elephant.model.HomeTab;
import com.jx.android.elephant.ui.MainActivity;
import com.jx.android.elephant.ui.dialog.SnapStartDialog;
import com.jx.android.elephant.ui.extendview.NoTabFragmentTabHost;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面下主tab
 *
 */
public class TabHomeFragment extends BaseFragment implements TabHost.OnTabChangeListener,
        NoTabFragmentTabHost.OnNoTabClickListener {
    /**
     * These indices must match the order in which addTabHost adds the tabs, because they are
     * compared with getCurrentTab.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_ME = 4;
    public static final int TAB_MESSAGE = 3;
    public static final int TAB_SNAP = 2;
    public static final int TAB_XL = 1;
    private TextView mMsgTipView;
    private NoTabFragmentTabHost mTabHost;
    /**
     * Index of the last selected tab, starting at 0 (home). onTabChanged uses it to find the
     * fragment to pause, and initView uses it to reopen that tab.
     */
    private int preSelectTab;
    /**
     * Holds the five tabs in index order. getDiamondPoint and updateTabStatus need it filled by
     * addTabHost first.
     */
    private List<HomeTab> mTabs = new ArrayList<>(5);
    /**
     * Time of the last pull-to-refresh. It is set at construction, so a refresh tap in the first
     * two seconds is ignored.
     */
    long refreshTime = System.currentTimeMillis();

    public static TabHomeFragment getInstance() {
        return new TabHomeFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_user_home_fragment;
    }

    @Override
    public void initData() {
    }

    /**
     * 更新喜欢数量
     */
    public void updateLikeCount() {
        HomeVideoFragment mHomeFragment = getHomeFragment();
        if (null != mHomeFragment) {
            mHomeFragment.updateLikeTip();
        }
    }

    /**
     * Takes the window position of the second tab's label (index 1, the TAB_XL tab) and offsets it
     * up by half the label height and left by a third of its width. For example, a label at x=300,
     * y=1800 that is 90 wide and 40 high gives (270, 1780). This needs initView to have run first,
     * or mTabs.get(1) fails.
     */
    public PointF getDiamondPoint() {
        int[] locations = new int[2];
        mTabs.get(1).textView.getLocationInWindow(locations);
        PointF pointF = new PointF();
        pointF.x = locations[0] - mTabs.get(1).textView.getWidth() / 3;
        pointF.y = locations[1] - mTabs.get(1).textView.getHeight() / 2;
        return pointF;
    }

    public CoinVideo getCurVideo() {
        HomeVideoFragment mHomeFragment = getHomeFragment();
        // Falls back to null, and getGiftY to 0f, when the home child fragment has not been
        // created yet.
        return null != mHomeFragment ? mHomeFragment.getCurVideo() : null;
    }

    public float getGiftY() {
        HomeVideoFragment mHomeFragment = getHomeFragment();
        return null != mHomeFragment ? mHomeFragment.getGiftY() : 0f;
    }

    /**
     * 视频列表是否显示
     *
     * @return
     */
    public boolean isHotFragmentVisible() {
        // True only when the home tab is selected and its child fragment exists.
        return mTabHost.getCurrentTab() == TAB_HOME && null != getHomeFragment();
    }

    /**
     * 子fragment是否是直播fragment
     *
     * @return
     */
    public boolean isLiveFragment() {
        return false;
    }

    @Override
    public void onFragmentResume() {
        // Only the home or me child gets the forwarded resume, and the badge is refreshed
        // afterwards because the message counts may have changed while the screen was away.
        if (!isExist()) {
            return;
        }
        if (mTabHost.getCurrentTab() == TAB_HOME) {
            HomeVideoFragment mFragment = getHomeFragment();
            if (null != mFragment) {
                mFragment.onFragmentResume();
            }
        } else if (mTabHost.getCurrentTab() == TAB_ME) {
            MineFragment mFragment = getMineFragment();
            if (null != mFragment) {
                mFragment.onFragmentResume();
            }
        }
        showMsgCount();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Also returns early when the host was never created, for example when this is paused
        // before initView.
        if (!isExist() || null == mTabHost)
            return;
        if (mTabHost.getCurrentTab() == TAB_HOME) {
            HomeVideoFragment mFragment = getHomeFragment();
            if (null != mFragment) {
                mFragment.onFragmentPause();
            }
        } else if (mTabHost.getCurrentTab() == TAB_ME) {
            MineFragment mFragment = getMineFragment();
            if (null != mFragment) {
                mFragment.onFragmentPause();
            }
        }
    }

    @Override
    public String getFragmentRefer() {
        // The referrer comes from the visible child. Without a host, or on the me tab without its
        // child, it is "pmy_pub". On the home tab a default is chosen from the stored last home
        // tab (2 gives "phome", anything else "phome_recommend"), and the home child's own value
        // replaces it when the child exists. Every other tab yields an empty string.
        if (mTabHost == null) {
            return "pmy_pub";
        }
        if (mTabHost.getCurrentTab() == TAB_ME) {
            return getMineFragment() == null ? "pmy_pub" : getMineFragment().getFragmentRefer();
        } else if (mTabHost.getCurrentTab() == TAB_HOME) {
            String refer = PrefsUtil.getCommonIntPrefs("sp_last_home_tab", 2) == 2
                    ? "phome" : "phome_recommend";
            if (getHomeFragment() != null) {
                refer = getHomeFragment().getFragmentRefer();
            }
            return refer;
        } else {
            return "";
        }
    }

    @Override
    public void initView() {
        mTabHost = (NoTabFragmentTabHost) mRootView.findViewById(android.R.id.tabhost);
        // Child fragments go into R.id.v_content under the child fragment manager, which is why
        // getChildFragment searches getChildFragmentManager.
        mTabHost.setup(mActivity, getChildFragmentManager(), R.id.v_content);
        addTabHost();
        mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        // preSelectTab keeps the last selected index, so a recreated view reopens the same tab;
        // updateTabStatus below highlights that tab's label.
        mTabHost.setCurrentTab(preSelectTab);
        updateTabStatus(mActivity.getString(mTabs.get(preSelectTab).getTitle()));
        // The listeners are attached after the initial setCurrentTab, so building the view does
        // not fire onTabChanged or pause and resume any child.
        mTabHost.setOnTabChangedListener(this);
        mTabHost.setOnNoTabClickListener(this);
    }

    /**
     * 初始化小红点图标
     */
    private void showMsgCount() {
        // The four stored counters are summed, and the badge is hidden when the total is zero or
        // less. The displayed number is capped, so 60 + 50 shows "99+". Nothing happens until
        // addTabHost has found the badge view.
        if (null != mMsgTipView) {
            int sysMsgNum = PrefsUtil.getCommonIntPrefs("flag_follows_count", 0);
            int followMsgNum = PrefsUtil.getCommonIntPrefs("flag_vote_count", 0);
            int commentMsgNum = PrefsUtil.getCommonIntPrefs("flag_comment_count", 0);
            int noticeNum = PrefsUtil.getCommonIntPrefs("flag_notice_count", 0);
            int total = sysMsgNum + commentMsgNum + noticeNum + followMsgNum;
            if (total <= 0) {
                mMsgTipView.setVisibility(View.GONE);
            } else {
                mMsgTipView.setVisibility(View.VISIBLE);
                mMsgTipView.setText(total > 99 ? "99+" : String.valueOf(total));
            }
        }
    }

    /**
     * 添加tabs
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addTabHost() {
        // Clearing first keeps the list at five entries if the view is rebuilt. The add order
        // defines the tab indices.
        mTabs.clear();
        mTabs.add(new HomeTab(R.string.tab_home, HomeVideoFragment.class));
        mTabs.add(new HomeTab(R.string.tab_xl, UserBullCoinFragment.class));
        mTabs.add(new HomeTab(R.string.app_shoot, SnapFragment.class));
        mTabs.add(new HomeTab(R.string.tab_msg, MessageFragment.class));
        mTabs.add(new HomeTab(R.string.tab_user, MineFragment.class));
        // The shoot tab's tag is handed to the host as its no-tab tag, and onNoTabClick handles
        // it.
        mTabHost.setNoTabChangedTag(getString(R.string.app_shoot));

        int size = mTabs.size();
        for (int i = 0; i < size; i++) {
            HomeTab tab = mTabs.get(i);
            View indicator;
            // The shoot tab gets only an icon. Its HomeTab keeps no textView or imageView, so
            // updateTabStatus skips it.
            if (tab.getTitle() == R.string.app_shoot) {
                indicator = new ImageView(mActivity);
                ((ImageView) indicator).setImageResource(R.mipmap.ic_take_photo);
            } else {
                indicator = LayoutInflater.from(mActivity).inflate(R.layout.include_base_tab_view, null);
                TextView tvTab = (TextView) indicator.findViewById(R.id.tv_tab);
                ImageView ivUnderline = (ImageView) indicator.findViewById(R.id.iv_tab_underline);
                tvTab.setText(tab.getTitle());
                tab.textView = tvTab;
                tab.imageView = ivUnderline;
                if (tab.getTitle() == R.string.tab_msg) {
                    mMsgTipView = (TextView) indicator.findViewById(R.id.tv_count_msg);
                    showMsgCount();
                }
                // When a finger lifts on the label of the tab that is already selected, home or me
                // only, a throttled refresh runs. Returning false lets the tab host still handle
                // the touch as a normal tab click.
                indicator.setOnTouchListener((v, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (mTabHost.getCurrentTab() == TAB_HOME && mActivity.getString(R.string.tab_home).equals(tvTab.getText().toString())
                                || mTabHost.getCurrentTab() == TAB_ME && mActivity.getString(R.string.tab_user).equals(tvTab.getText().toString())) {
                            refreshCurrentTab();
                        }
                    }
                    return false;
                });
            }
            // The title string is the tab's tag. getChildFragment later looks fragments up by it,
            // and onTabChanged receives it as tabId.
            mTabHost.addTab(mTabHost.newTabSpec(mActivity.getString(tab.getTitle())).setIndicator(indicator), tab.getFragment(), null);
        }
    }

    /**
     * 刷新当前tab
     */
    private void refreshCurrentTab() {
        // Refreshes at most once every 2000 ms. With the last refresh at t=0, a tap at 1500 does
        // nothing and a tap at 2500 refreshes and resets the stamp.
        if (System.currentTimeMillis() - refreshTime >= 2000) {
            refreshTime = System.currentTimeMillis();
            if (mTabHost.getCurrentTab() == TAB_HOME) {
                if (getHomeFragment() != null) {
                    getHomeFragment().refreshData();
                }
            } else if (mTabHost.getCurrentTab() == TAB_ME) {
                if (getMineFragment() != null) {
                    getMineFragment().refreshData();
                }
            }
        }
    }

    @Override
    public void onNoTabClick(String tag) {
        // Opens the snap start dialog whatever tag is passed.
        new SnapStartDialog(mActivity).show();
    }

    @Override
    public void onTabChanged(String tabId) {
        // The previous tab's fragment is found through preSelectTab before that field is
        // overwritten. If the order were reversed, the new tab would be paused instead.
        BaseFragment lastFragment = getChildFragment(mActivity.getString(mTabs.get(preSelectTab).getTitle()));
        if (lastFragment != null) {
            lastFragment.onFragmentPause();
        }
        BaseFragment fragment = getChildFragment(tabId);
        if (fragment != null) {
            fragment.onFragmentResume();
        }
        preSelectTab = mTabHost.getCurrentTab();
        // On home, MainActivity scrolling is allowed, and rightward scrolling is allowed only if
        // the home fragment can scroll horizontally. On any other tab, scrolling is forbidden.
        if (tabId.equals(mActivity.getString(R.string.tab_home))) {
            if (mActivity instanceof MainActivity) {
                HomeVideoFragment mHomeFragment = getHomeFragment();
                ((MainActivity) mActivity).setForbidScroll(false);
                if (null != mHomeFragment) {
                    if (mHomeFragment.canHorizontalScroll()) {
                        ((MainActivity) mActivity).setForbidRightScroll(false);
                    } else {
                        ((MainActivity) mActivity).setForbidRightScroll(true);
                    }
                }
            }
        } else {
            if (mActivity instanceof MainActivity) {
                ((MainActivity) mActivity).setForbidScroll(true);
            }
        }
        showMsgCount();
        updateTabStatus(tabId);
    }

    private BaseFragment getChildFragment(String tag) {
        // Returns null before attachment. A failed lookup or a tag whose fragment is not a
        // BaseFragment is logged and also gives null.
        if (null == mActivity)
            return null;
        BaseFragment result;
        try {
            result = (BaseFragment) getChildFragmentManager().findFragmentByTag(tag);
        } catch (Exception e) {
            LogUtil.e(e);
            result = null;
        }
        return result;
    }

    private HomeVideoFragment getHomeFragment() {
        BaseFragment mFragment = getChildFragment(getString(R.string.tab_home));
        // The cast relies on addTabHost pairing the tab_home tag with HomeVideoFragment, and
        // getMineFragment relies on tab_user being paired with MineFragment.
        return null == mFragment ? null : (HomeVideoFragment) mFragment;
    }

    private MineFragment getMineFragment() {
        BaseFragment mFragment = getChildFragment(getString(R.string.tab_user));
        return null == mFragment ? null : (MineFragment) mFragment;
    }

    /**
     * 选项卡样式
     *
     * @param tabId
     */
    private void updateTabStatus(String tabId) {
        // The label whose title equals tabId gets 17dip text and the underline image. All other
        // labels get 15dip text and a transparent image.
        for (HomeTab homeTab : mTabs) {
            if (homeTab.getTitle() != R.string.app_shoot) {
                if (mActivity.getString(homeTab.getTitle()).equals(tabId)) {
                    homeTab.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
                    homeTab.imageView.setImageResource(R.mipmap.ic_main_underline);
                } else {
                    homeTab.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
                    homeTab.imageView.setImageResource(R.drawable.transparent);
                }
            }
        }
    }
}
