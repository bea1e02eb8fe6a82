/*
 * Shows a vertically paged feed of video cards inside a pull-to-refresh layout, with one child
 * VideoDetailFragment per card. requestLoadData starts a LoadDataTask, and its onSuccess either
 * replaces the pages and card cache (load type 1) or appends to them (load type 2). The page
 * listener pauses the page being left and posts delayed runnables that resume the new page or
 * check its playback. It also asks for the next batch when the user nears the end. Events from
 * EventHandler update cached follow flags, prefetch the next card's video on a pool thread, or
 * recheck playback. mCardCache, mCurrentIndex, mContent and isLoading are the state these paths
 * share.
 */
package com.jx.android.elephant.ui.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.components.EventHandler;
import com.jx.android.elephant.components.PoolManager;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.CardContent;
import com.jx.android.elephant.model.CoinVideo;
import com.jx.android.elephant.player.httpproxy.VideoCacheHttpProxy;
import com.jx.android.elephant.ui.MainActivity;
import com.jx.android.elephant.ui.adapter.TabPagerAdapter;
import com.jx.android.elephant.ui.widget.OrientedViewPager;
import com.jx.android.elephant.utils.FileDownloadUtil;
import com.jx.android.elephant.utils.UIUtils;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import android.support.annotation.NonNull;
import unnamed.RequestError;

/**
 * Acts as its own refresh listener and as an EventHandler listener; registration happens in
 * onCreate and removal in onDestroy.
 */
public class HomeHotVideoFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, EventHandler.OnEventChangeListener {
    private OrientedViewPager mViewPager;
    private SwipeRefreshLayout mRefreshLayout;
    private TextView mErrorTipTv;
    private CardContent mContent;
    /**
     * Set just before a task starts and cleared in onSuccess, onError and onAuthFailure, so
     * requestLoadData drops a second request while one is in flight.
     */
    private boolean isLoading;//是否正在加载数据
    /**
     * 2 picks the hot list URL and loads as soon as the view exists; 1 picks the liked list URL
     * and the "phome_like" refer.
     */
    private int mType;
    private TabPagerAdapter mAdapter;
    /**
     * Set before the first request is sent, so a failed first load still counts as loaded and
     * later refreshData calls go through onRefresh.
     */
    private boolean hasLoadData; // 默认首次没有加载数据
    /**
     * Updated in onPageSelected; the play and check runnables read it when they run.
     */
    private int mCurrentIndex;//记录当前选中的页
    /**
     * Updated only when a scroll settles on a new page; comparing it with the current item tells
     * the swipe direction.
     */
    private int mPreSelectIndex;
    /**
     * Holds every card from the responses since the last refresh, including null cards that get no
     * page. Set to null in onDestroy; onSuccess recreates it if needed.
     */
    private List<CardContent.Card> mCardCache; //数据缓存

    /**
     * Puts rseq and type into the fragment arguments so onCreate can read them back, including
     * when the framework recreates the fragment.
     */
    public static HomeHotVideoFragment getInstance(long rseq, int type) {
        HomeHotVideoFragment fragment = new HomeHotVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("rseq", rseq);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getFragmentRefer() {
        // Also passed to logout when a load gets a 403.
        return mType == 1 ? "phome_like" : "phome";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_hot_video;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            mRseq = bundle.getLong("rseq");
            mType = bundle.getInt("type");
        }
        EventHandler.INSTANCE.regist(this);
        mCardCache = new ArrayList<>();
    }

    @Override
    protected void initView() {
        mViewPager = (OrientedViewPager) mRootView.findViewById(R.id.vertical_view_pager);
        mViewPager.setOrientation(OrientedViewPager.Orientation.VERTICAL);
        mErrorTipTv = (TextView) mRootView.findViewById(R.id.tv_error_tip);
        mRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.srl_home_video);
        mRefreshLayout.setOnRefreshListener(this);

        mAdapter = new TabPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(new TabPageChangeListener());
        // Other types wait for an explicit loadDataFirst or refreshData call.
        if (mType == 2) { //热门短片
            loadDataFirst();
        }
    }

    public CoinVideo getCurVideo() {
        // Returns null when the current item is not below the page count, e.g. item 0 with an
        // empty adapter.
        return mViewPager.getCurrentItem() < mAdapter.getCount() ? ((VideoDetailFragment) mAdapter.getItem(mViewPager.getCurrentItem())).getVideo() : null;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Forwards the parent's resume to the visible page so its playback follows the parent's
        // visibility.
        resume();
    }

    private void resume() {
        if (mAdapter.getCount() != 0 && mViewPager.getCurrentItem() <= mAdapter.getCount()) {
            getVideoFragment(mViewPager.getCurrentItem()).onFragmentResume();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (mAdapter.getCount() != 0 && mViewPager.getCurrentItem() <= mAdapter.getCount()) {
            // Pauses only the visible page; other pages are paused as they are left in
            // onPageSelected.
            getVideoFragment(mViewPager.getCurrentItem()).onFragmentPause();
        }
    }

    /**
     * 获取指定位置的VideoDetailFragment
     */
    public VideoDetailFragment getVideoFragment(int index) {
        // Returns null at or past the page count; the runnables and getGiftY check for this.
        return index < mAdapter.getCount() ? (VideoDetailFragment) mAdapter.getItem(index) : null;
    }

    /**
     * 获取赠送礼物动画Y
     */
    public float getGiftY() {
        VideoDetailFragment fragment = getVideoFragment(mViewPager.getCurrentItem());
        // Falls back to 0 when there is no page to ask.
        return fragment != null ? fragment.getGiftY() : 0;
    }

    @Override
    public void refreshData() {
        // The first call does the initial load; later calls refresh from the start.
        if (hasLoadData) {
            onRefresh();
        } else {
            loadDataFirst();
        }
    }

    public void loadDataFirst() {
        if (!hasLoadData) {
            // The flag is set before initData, so repeated calls start only one first load.
            hasLoadData = true;
            initData();
        }
    }

    @Override
    public void initData() {
        // Load type 1 fetches from the start of the list; type 2 continues from mContent.lastPos.
        requestLoadData(1);
    }

    @Override
    public void onRefresh() {
        // The spinner is shown explicitly because refreshData can call this without a user pull.
        mRefreshLayout.setRefreshing(true);
        requestLoadData(1);
    }

    private void requestLoadData(int loadType) {
        if (loadType == 1) {
            // Stops early only when offline with no pages; with pages present the request still
            // goes out and a failure is handled in onError.
            if (mAdapter.getCount() == 0 && !NetworkUtil.isConnected(mActivity)) { //网络异常
                showErrorTip(loadType, false);
                mRefreshLayout.setRefreshing(false);
                return;
            }
        }
        if (isLoading) {
            return;
        }
        isLoading = true;
        // The task gets the fragment only through a weak reference.
        new LoadDataTask(this, loadType).start(CardContent.class);
    }

    @Override
    public void onDestroy() {
        mCardCache.clear();
        mCardCache = null;
        EventHandler.INSTANCE.unRegist(this);
        // Pending callbacks are removed before the fields are nulled, so no delayed play or check
        // runs on a destroyed fragment.
        mRefreshLayout.removeCallbacks(mPlayRunnable);
        mRefreshLayout.removeCallbacks(mCheckPlayStatusRunnable);
        mPlayRunnable = null;
        mCheckPlayStatusRunnable = null;
        super.onDestroy();
    }

    @Override
    public void onEventChange(@NonNull EventHandler.Event event) {
        if (event.getWhat() == EventHandler.INSTANCE.getEVENT_FOLLOWER()) { //用户关注或取消关注
            UserInfo userInfo = (UserInfo) event.getObj();
            // Ignored until a first load has happened. Type 1 then reloads its list from the
            // start, and both types patch the cached cards' follow flags.
            if (hasLoadData) {
                if (mType == 1) { //喜欢短片
                    requestLoadData(1);
                }
                updateUserLikeStatus(userInfo);
            }
        } else if (event.getWhat() == EventHandler.INSTANCE.getEVENT_START_PLAY_HOT()) {
            Object object = event.getObj();
            if (object != null) {
                final CoinVideo coinVideo = (CoinVideo) object;
                // Runs on a pool thread because the prefetch may start a download; the cast
                // assumes this event always carries a CoinVideo.
                PoolManager.executeTask(() -> doCacheNextVideo(coinVideo));
            }
        } else if (event.getWhat() == EventHandler.INSTANCE.getEVENT_FRAGMENT_INIT_HOT()) {
            // Rechecks playback of the current page, the same work mCheckPlayStatusRunnable does.
            CoinVideo coinVideo = getCoinVideo(mCurrentIndex);
            VideoDetailFragment fragment = getVideoFragment(mCurrentIndex);
            if (null != fragment) {
                fragment.checkPlayStatus(coinVideo);
            }
        }
    }

    /**
     * Posted 150 ms after a page is selected to resume the new page. Every scroll state change
     * removes it.
     */
    private Runnable mPlayRunnable = new Runnable() {
        @Override
        public void run() {
            VideoDetailFragment fragment = getVideoFragment(mCurrentIndex);
            if (null != fragment) {
                fragment.onFragmentResume();
            }
        }
    };

    /**
     * Posted 150 ms after a scroll settles to let the current page check its playback against the
     * cached card's video.
     */
    private Runnable mCheckPlayStatusRunnable = new Runnable() {
        @Override
        public void run() {
            CoinVideo coinVideo = getCoinVideo(mCurrentIndex);
            VideoDetailFragment fragment = getVideoFragment(mCurrentIndex);
            if (null != fragment) {
                fragment.checkPlayStatus(coinVideo);
            }
        }
    };

    /**
     * Finds the cached card whose video has the same wid, then takes the card after it. If that
     * card's video has no cached path, it is fetched through the proxy URL built from its play URL
     * and wid. With 3 cards and a match at index 1, index 2 is fetched. With a match at index 2,
     * nextIndex 3 is not below 3 and nothing happens. No match leaves index at -1 and nothing
     * happens.
     */
    private void doCacheNextVideo(CoinVideo video) {
        try {
            if (!CommonUtil.isEmpty(mCardCache)) {
                int index = -1;
                for (int i = 0; i < mCardCache.size(); i++) {
                    CardContent.Card card = mCardCache.get(i);
                    if (null != card && null != card.video && card.video.wid.equals(video.wid)) {
                        index = i;
                        break;
                    }
                }
                int nextIndex = index + 1;
                if (index >= 0 && nextIndex < mCardCache.size()) {
                    CardContent.Card card = mCardCache.get(nextIndex);
                    if (card != null && card.video != null) {
                        if (VideoCacheHttpProxy.getCachedPath(card.video.wid) == null) {
                            String proxyUrl = VideoCacheHttpProxy.getInstance().getProxyUrl(card.video.getPlayUrl(), card.video.wid);
                            FileDownloadUtil downloadUtil = new FileDownloadUtil();
                            downloadUtil.download(proxyUrl, null, null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The method runs on a pool thread, so any exception is only logged.
            LogUtil.e(e);
        }
    }

    /**
     * Sets the focus flag on every cached card whose publisher matches the user, on the main thread,
     * so pages built later from these card objects show the new state.
     */
    private void updateUserLikeStatus(final UserInfo userInfo) {
        mActivity.runOnUiThread(() -> {
            if (!CommonUtil.isEmpty(mCardCache)) {
                try {
                    for (CardContent.Card card : mCardCache) {
                        if (card != null && card.video != null && card.video.publisher != null) {
                            // A null uid on a publisher throws here; the catch below logs it and
                            // stops the loop.
                            if (card.video.publisher.uid.equals(userInfo.uid)) {
                                card.video.publisher.isFocus = userInfo.isFocus;
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        });
    }

    private CoinVideo getCoinVideo(int currentPos) {
        // Returns null for an empty cache, a position past its end, or a card without a video.
        if (!CommonUtil.isEmpty(mCardCache) && currentPos < mCardCache.size()) {
            CardContent.Card card = mCardCache.get(currentPos);
            if (card != null && card.video != null) {
                return card.video;
            }
        }
        return null;
    }

    /**
     * Static, with a weak reference to the fragment, so a pending request does not keep the
     * fragment alive. Every callback first checks that the owner still exists and its activity is
     * not finishing.
     */
    private static class LoadDataTask extends GsonRequestWrapper<CardContent> {
        private WeakReference<HomeHotVideoFragment> mOwner;
        private int mLoadType = 1;

        private LoadDataTask(HomeHotVideoFragment owner, int loadType) {
            mLoadType = loadType;
            mOwner = new WeakReference<>(owner);
        }

        @Override
        protected String generalUrl() {
            // Returns null when the owner is gone or finishing. Otherwise, for type 2 with load
            // type 2 and lastPos 20, it asks HOT_SNAP_LIST with size=10 and start=20. Load type 1
            // omits start and gets the first batch.
            String url = null;
            HomeHotVideoFragment owner = mOwner.get();
            if (owner != null && !owner.mActivity.isFinishing()) {
                ParamBuilder params = new ParamBuilder();
                params.append("size", 10);
                if (owner.mContent != null && mLoadType != 1) {
                    params.append("start", owner.mContent.lastPos);
                }
                String baseUrl = owner.mType == 2 ? WaquAPI.getInstance().HOT_SNAP_LIST : WaquAPI.getInstance().LIKE_SNAP_LIST;
                url = WaquAPI.getInstance().parseGetUrl(params.getParamList(), baseUrl);
            }
            return url;
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            HomeHotVideoFragment owner = mOwner.get();
            if (owner != null && !owner.mActivity.isFinishing()) {
                // Only clears the loading flag; a 403 also logs the user out.
                owner.isLoading = false;
                if (errorCode == 403) {
                    BullApplication.getInstance().logout(owner.getFragmentRefer());
                }
            }
        }

        @Override
        protected void onError(int errorCode, RequestError error) {
            HomeHotVideoFragment owner = mOwner.get();
            if (owner != null && !owner.mActivity.isFinishing()) {
                // Stops the spinner and shows the tip or toast chosen by load type and page count.
                owner.mRefreshLayout.setRefreshing(false);
                owner.showErrorTip(mLoadType, false);
                owner.isLoading = false;
            }
        }

        @Override
        protected void onSuccess(CardContent cardContent) {
            HomeHotVideoFragment owner = mOwner.get();
            // Also bails out when the fragment is detached, since the views below may no longer be
            // in use.
            if (owner == null || owner.mActivity.isFinishing() || owner.isDetached()) {
                return;
            }
            owner.isLoading = false;
            // Replaced even by a failed or empty response, so the next load-more uses the latest
            // lastPos.
            owner.mContent = cardContent;
            owner.mRefreshLayout.setRefreshing(false);
            owner.mErrorTipTv.setVisibility(View.GONE);
            if (owner.mContent != null && cardContent.success && !CommonUtil.isEmpty(cardContent.cards)) {
                if (owner.mCardCache == null) {
                    owner.mCardCache = new ArrayList<>();
                }
                if (mLoadType == 1) {
                    // A refresh drops the old cards; a load-more keeps them and appends.
                    owner.mCardCache.clear();
                }
                owner.mCardCache.addAll(cardContent.cards);
                ArrayList<BaseFragment> fragmentList = new ArrayList<>();
                for (int i = 0; i < cardContent.cards.size(); i++) {
                    CardContent.Card card = cardContent.cards.get(i);
                    if (card != null) {
                        // i counts from 0 within each response, so pages from an appended batch
                        // get positions starting at 0 again.
                        VideoDetailFragment fragment = VideoDetailFragment.getInstance(card.video, i, 0);
                        fragmentList.add(fragment);
                    }
                }
                if (mLoadType == 1) { //刷新数据
                    if (owner.mActivity instanceof MainActivity) {
                        ((MainActivity) owner.mActivity).updateVerticalIndex();
                    }

                    // Jumps to the first page before swapping the list; setting the adapter again
                    // rebuilds the pages, and refresh is re-enabled because page 0 is shown.
                    if (owner.mViewPager.getCurrentItem() != 0) {
                        owner.mViewPager.setCurrentItem(0, false);
                    }
                    owner.mAdapter.setFragmentList(fragmentList);
                    owner.mViewPager.setAdapter(owner.mAdapter);
                    owner.mRefreshLayout.setEnabled(true);
                } else {
                    // Appends the new pages behind the existing ones without moving the current
                    // page.
                    owner.mAdapter.addFragmentList(fragmentList);
                    owner.mAdapter.notifyDataSetChanged();
                }
            } else {
                // With no cards, an initial load with no pages shows the no-data tip and a
                // load-more shows a toast. A refresh that already has pages shows nothing.
                if (mLoadType == 1 && owner.mAdapter.getCount() == 0) {
                    owner.showErrorTip(mLoadType, true);
                } else if (mLoadType == 2) {
                    UIUtils.INSTANCE.showShortMessage(owner.mRootView, R.string.no_more_data);
                }
            }
        }
    }

    /**
     * The in-layout tip is used only for load type 1 with no pages; every other case uses a short
     * message. The text depends on connectivity, then on hasNoData.
     */
    private void showErrorTip(int loadType, boolean hasNoData) {
        if (loadType == 1 && mAdapter.getCount() == 0) {//刷新数据时服务器端异常,网络异常
            mErrorTipTv.setVisibility(View.VISIBLE);
            if (NetworkUtil.isConnected(mActivity)) {
                if (hasNoData) {
                    mErrorTipTv.setText(R.string.has_no_data);
                } else {
                    mErrorTipTv.setText(R.string.ali_service_to_pull);
                }
            } else {
                mErrorTipTv.setText(R.string.net_error_to_pull);
            }
        } else {
            if (NetworkUtil.isConnected(mActivity)) {
                if (hasNoData) {
                    UIUtils.INSTANCE.showShortMessage(mRootView, R.string.no_more_data);
                } else {
                    UIUtils.INSTANCE.showShortMessage(mRootView, R.string.load_data_error);
                }
            } else {
                UIUtils.INSTANCE.showShortMessage(mRootView, R.string.no_net_error);
            }
        }
    }

    /**
     * 当前页的选中、滑动等逻辑
     */
    private class TabPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Pull-to-refresh works only on the first page, so a downward drag on later pages
            // pages back instead.
            if (position == 0) {
                mRefreshLayout.setEnabled(true);
            } else {
                mRefreshLayout.setEnabled(false);
            }
            // Pauses the page being left before the index moves on.
            if (mCurrentIndex >= 0 && mCurrentIndex < mAdapter.getCount()) {
                VideoDetailFragment fragment = getVideoFragment(mCurrentIndex);
                fragment.onFragmentPause();
            }
            mCurrentIndex = position;

            // The new page resumes after 150 ms unless a scroll state change cancels it first.
            mRefreshLayout.postDelayed(mPlayRunnable, 150);
            if (mActivity instanceof MainActivity) {
                ((MainActivity) mActivity).updateVerticalIndex();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Every state change cancels pending play and check work, so only the last settle
            // acts.
            mRefreshLayout.removeCallbacks(mPlayRunnable);
            mRefreshLayout.removeCallbacks(mCheckPlayStatusRunnable);
            if (state == ViewPager.SCROLL_STATE_IDLE) { //滑动停止
                mRefreshLayout.postDelayed(mCheckPlayStatusRunnable, 150);
                int currPos = mViewPager.getCurrentItem();
                if (currPos != mPreSelectIndex) {
                    // A larger current item means an upward swipe. With 10 pages, a previous index
                    // of 8 gives 10 - 8 = 2 and triggers a load-more; 7 gives 3 and does not.
                    if (mPreSelectIndex < currPos) {
                        //上划动
                        if (mAdapter.getCount() - mPreSelectIndex <= 2) { //剩余2个
                            // Load-more is skipped when there is no response yet or lastPos is -1.
                            if (mContent != null && mContent.lastPos != -1) {
                                requestLoadData(2);
                            }
                        }
                        Analytics.getInstance().event("slide", "pose:up");
                    } else {
                        Analytics.getInstance().event("slide", "pose:down");
                    }
                    mPreSelectIndex = currPos;
                } else {
                    // A settle that stays on the last page, such as a drag past the end, also asks
                    // for the next batch.
                    if (currPos == mAdapter.getCount() - 1) { //最后一页
                        if (mContent != null && mContent.lastPos != -1) {
                            requestLoadData(2);
                        }
                    }
                }
            }
        }
    }
}
