/*
 * Shows one user's videos as a vertical pager of VideoDetailFragment pages. The pages start from a
 * CardContent passed in the arguments, and network pages later replace or extend them. getInstance
 * packs the arguments, onCreate reads them and registers for events, initView builds the pager and
 * refresh layout, and initData fills the adapter and the card cache. mCardCache keeps the same
 * order as the pages, so event handling, background pre-caching and the play runnables can look
 * cards up by mCurrentIndex. Each page change pauses the old page and posts delayed runnables on
 * the refresh layout to resume playback and check its status; nearing the last page starts a
 * more-load request.
 */
package com.jx.android.elephant.ui.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.components.EventHandler;
import com.jx.android.elephant.components.PoolManager;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.CardContent;
import com.jx.android.elephant.model.CoinVideo;
import com.jx.android.elephant.player.httpproxy.VideoCacheHttpProxy;
import com.jx.android.elephant.ui.PlayVideoActivity;
import com.jx.android.elephant.ui.adapter.TabPagerAdapter;
import com.jx.android.elephant.ui.widget.OrientedViewPager;
import com.jx.android.elephant.utils.FileDownloadUtil;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import android.support.annotation.NonNull;
import unnamed.RequestError;

/**
 * Listens for pull-down refreshes and for EventHandler broadcasts about follows, play starts and
 * detail-page initialisation.
 */
public class WorksVideoListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, EventHandler.OnEventChangeListener {

    /**
     * Stops requests from overlapping: requestLoadData sets it, and each LoadDataTask callback
     * clears it if the fragment is still attached.
     */
    private boolean isLoading;
    /**
     * Picks the endpoint in LoadDataTask: "type_share", "type_vote", or publish videos for any
     * other value; a null or empty value blocks all loading.
     */
    private String mType;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Holds the latest successful page; its lastPos is sent as the start offset for more-loads,
     * and -1 there means no more pages.
     */
    private CardContent mContent;
    /**
     * Keeps cards in the same order as the adapter pages, so a pager index is also an index into
     * this list.
     */
    private List<CardContent.Card> mCardCache;
    private OrientedViewPager mViewPager;
    private TabPagerAdapter mAdapter;
    /**
     * Holds the page index seen at the last idle scroll state; comparing it with the new index
     * gives the swipe direction.
     */
    private int mPreSelectIndex;
    private UserInfo mShowUserInfo;
    /**
     * Start page index from the caller; it is also passed to every initial VideoDetailFragment.
     */
    private int mPos;

    /**
     * Stores each value under the key that onCreate reads back; userInfo and the content go in
     * through putSerializable.
     */
    public static WorksVideoListFragment getInstance(long rseq, int pos, String type, UserInfo userInfo, CardContent mContent) {
        WorksVideoListFragment f = new WorksVideoListFragment();
        Bundle args = new Bundle();
        args.putLong("rseq", rseq);
        args.putInt("pos", pos);
        args.putString("type", type);
        args.putSerializable("extra_anchor", userInfo);
        args.putSerializable("card_content", mContent);
        f.setArguments(args);
        return f;
    }

    @Override
    public String getFragmentRefer() {
        return "pplays";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_hot_video;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mRseq = args.getLong("rseq");
            mPos = args.getInt("pos");
            mType = args.getString("type");
            mContent = (CardContent) args.getSerializable("card_content");
            mShowUserInfo = (UserInfo) args.getSerializable("extra_anchor");
        }

        // This registration pairs with unRegist in onDestroy; between the two, onEventChange runs
        // for every broadcast event.
        EventHandler.INSTANCE.regist(this);
        // Created here so initData can copy the initial cards into it.
        mCardCache = new ArrayList<>();
    }

    @Override
    protected void initView() {
        mViewPager = (OrientedViewPager) mRootView.findViewById(R.id.vertical_view_pager);
        mViewPager.setOrientation(OrientedViewPager.Orientation.VERTICAL);
        mRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.srl_home_video);
        mRefreshLayout.setOnRefreshListener(this);
        mAdapter = new TabPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // Pausing, delayed playback and more-loading all hang off this listener's page callbacks.
        mViewPager.setOnPageChangeListener(new TabPageChangeListener());
        mRootView.findViewById(R.id.tv_error_tip).setVisibility(View.GONE);
    }

    /**
     * Gives null when the current index is not below the adapter count.
     */
    public CoinVideo getCurVideo() {
        VideoDetailFragment fragment = getVideoFragment(mViewPager.getCurrentItem());
        if (fragment != null) {
            return fragment.getVideo();
        } else {
            return null;
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        resume();
    }

    private void resume() {
        // Returns early when there are no pages yet, for example before initData has filled the
        // adapter.
        if (mAdapter == null || mAdapter.getCount() == 0 || mViewPager.getCurrentItem() > mAdapter.getCount()) {
            return;
        }

        VideoDetailFragment fragment = getVideoFragment(mViewPager.getCurrentItem());
        fragment.onFragmentResume();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();

        if (mAdapter == null || mAdapter.getCount() == 0 || mViewPager.getCurrentItem() > mAdapter.getCount()) {
            return;
        }

        VideoDetailFragment fragment = getVideoFragment(mViewPager.getCurrentItem());
        fragment.onFragmentPause();
    }

    @Override
    public void onDestroy() {
        mCardCache.clear();
        mCardCache = null;
        EventHandler.INSTANCE.unRegist(this);
        // Removes pending runnables from the refresh layout's message queue so they do not run
        // after the fragment is destroyed.
        mRefreshLayout.removeCallbacks(mPlayRunnable);
        mRefreshLayout.removeCallbacks(mCheckPlayStatusRunnable);
        mPlayRunnable = null;
        mCheckPlayStatusRunnable = null;
        super.onDestroy();
    }

    /**
     * Returns null for any position at or past the adapter count; negative positions are not
     * checked and go straight to the adapter.
     */
    public VideoDetailFragment getVideoFragment(int position) {
        VideoDetailFragment detailFragment = null;
        if (position < mAdapter.getCount()) {
            detailFragment = (VideoDetailFragment) mAdapter.getItem(position);
        }
        return detailFragment;
    }

    @Override
    public void initData() {
        // The cache and the page list are built from the same cards, so their indices line up from
        // the start.
        mCardCache.addAll(mContent.cards);
        List<BaseFragment> fragments = new ArrayList<>();
        VideoDetailFragment detailFragment;
        for (int i = 0; i < mContent.cards.size(); i++) {
            // Each page gets its list index i and the caller's start index mPos.
            detailFragment = VideoDetailFragment.getInstance(mContent.cards.get(i).video, i, mPos);
            fragments.add(detailFragment);
        }
        mAdapter.setFragmentList(fragments);
        mAdapter.notifyDataSetChanged();
        // Opens on the page passed as pos without animation; mPreSelectIndex is set to it here.
        mViewPager.setCurrentItem(mPos, false);
        mPreSelectIndex = mPos;
        // 最多只有一条数据时禁用下拉刷新
        if (mContent.cards.size() <= 1) {
            mRefreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onRefresh() {
        // Load type 1 is a refresh: no start offset is sent and the result replaces the list,
        // while type 2 appends.
        requestLoadData(1);
    }

    private void requestLoadData(int type) {
        // Requests only when a type is set, initial content exists and no request is in flight.
        if (!StringUtil.isNull(mType) && mContent != null && !isLoading) {
            isLoading = true;
            // The task holds the fragment only through a weak reference, so a destroyed fragment
            // is not kept alive while the request runs.
            new LoadDataTask(type, this).start(CardContent.class);
        }
    }

    @Override
    public void onEventChange(@NonNull EventHandler.Event event) {
        if (event.getWhat() == EventHandler.INSTANCE.getEVENT_FOLLOWER()) {
            // Expects the event object to be a UserInfo carrying the new follow state.
            updateUserLikeStatus((UserInfo) event.getObj());
        } else if (event.getWhat() == EventHandler.INSTANCE.getEVENT_START_PLAY_DETAIL()) {
            // 当前播放，缓存下一个
            final Object obj = event.getObj();
            if (obj != null) {
                // Runs on a pool thread because it scans the whole cache and may start a download.
                PoolManager.executeTask(() -> doCacheNextVideo((CoinVideo) obj));
            }
        } else if (event.getWhat() == EventHandler.INSTANCE.getEVENT_FRAGMENT_INIT_DETAIL()) {
            // 检测播放状态
            CoinVideo v = getCoinVideo(mCurrentIndex);
            VideoDetailFragment f = getVideoFragment(mCurrentIndex);
            if (f != null) {
                f.checkPlayStatus(v);
            }
        }
    }

    /**
     * Finds the cache entry whose wid matches the playing video. If a next card exists and
     * VideoCacheHttpProxy has no cached path for it, downloads that card through its proxy URL.
     * Example: playing card 3 of 5 downloads card 4; playing the last card, or a video not in the
     * cache, does nothing.
     */
    private void doCacheNextVideo(CoinVideo video) {
        try {
            if (!CommonUtil.isEmpty(mCardCache)) {
                // 当前video的位置
                int position = -1;
                for (int i = 0; i < mCardCache.size(); i++) {
                    CardContent.Card card = mCardCache.get(i);
                    if (card != null && card.video != null) {
                        // A null wid on the playing video throws here; the exception is caught
                        // below and only logged.
                        if (card.video.wid.equals(video.wid)) {
                            position = i;
                            break;
                        }
                    }
                }

                int nextPos = position + 1;
                // position stays -1 when no card matches, and that skips the download.
                if (position >= 0 && nextPos < mCardCache.size()) {
                    CardContent.Card card = mCardCache.get(nextPos);
                    if (card != null && card.video != null) {
                        if (VideoCacheHttpProxy.getCachedPath(card.video.wid) == null) {
                            String proxyUrl = VideoCacheHttpProxy.getInstance().getProxyUrl(card.video.getPlayUrl(), card.video.wid);
                            // 下载视频
                            FileDownloadUtil downloadUtil = new FileDownloadUtil();
                            downloadUtil.download(proxyUrl, null, null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so they never reach the pool thread.
            LogUtil.e(e);
        }
    }

    private void updateUserLikeStatus(UserInfo userInfo) {
        if (userInfo != null) {
            // Runs on the main thread, where pages are added to the cache, and edits the shared
            // publisher objects in it, setting isFocus on every card whose publisher uid matches.
            mActivity.runOnUiThread(() -> {
                try {
                    if (!CommonUtil.isEmpty(mCardCache)) {
                        for (CardContent.Card card : mCardCache) {
                            if (card != null && card.video != null && card.video.publisher != null) {
                                // 此用户关注状态
                                if (card.video.publisher.uid.equals(userInfo.uid)) {
                                    card.video.publisher.isFocus = userInfo.isFocus;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            });
        }
    }

    /**
     * Indexes the cache directly, so position must be below the cache size; this holds while the
     * cache and the adapter pages stay in step.
     */
    private CoinVideo getCoinVideo(int position) {
        if (!CommonUtil.isEmpty(mCardCache)) {
            CardContent.Card card = mCardCache.get(position);
            if (card != null) {
                return card.video;
            }
        }
        return null;
    }

    /**
     * Each callback first reads the weak reference and returns early if the fragment is gone,
     * detached or its activity is finishing, so no view is touched after teardown.
     */
    private static class LoadDataTask extends GsonRequestWrapper<CardContent> {

        private WeakReference<WorksVideoListFragment> mOwner;
        /**
         * 1 means refresh and 2 means more: the type decides whether start is sent and whether
         * results replace or append.
         */
        private int mLoadType = 1;

        private LoadDataTask(int loadType, WorksVideoListFragment fragment) {
            mLoadType = loadType;
            mOwner = new WeakReference<WorksVideoListFragment>(fragment);
        }

        @Override
        protected String generalUrl() {
            WorksVideoListFragment fragment = mOwner.get();
            String requestUrl = null;
            // Gives a null URL when the fragment is no longer usable.
            if (fragment == null || fragment.isDetached() || fragment.mActivity.isFinishing()) {
                return requestUrl;
            }

            ParamBuilder builder = new ParamBuilder();
            // Asks for a fixed page size of 10.
            builder.append("size", 10);
            if (fragment.mContent != null && mLoadType != 1) {
                // 设置加载位置
                builder.append("start", fragment.mContent.lastPos);
            }
            // showUid comes from getUid: the shown user's uid, otherwise the first card's
            // publisher uid, otherwise an empty string.
            builder.append("showUid", fragment.getUid());

            if ("type_share".equals(fragment.mType)) {
                requestUrl = WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().USER_SHARE_VIDEOS);
            } else if ("type_vote".equals(fragment.mType)) {
                requestUrl = WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().USER_VOTE_VIDEOS);
            } else {
                requestUrl = WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().USER_PUBLISH_VIDEOS);
            }
            return requestUrl;
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            WorksVideoListFragment fragment = mOwner.get();
            if (fragment == null || fragment.isDetached() || fragment.mActivity.isFinishing()) {
                return;
            }

            // Clears the loading flag and the spinner before acting on the code, so a later pull
            // can retry.
            fragment.isLoading = false;
            fragment.mRefreshLayout.setRefreshing(false);

            switch (errorCode) {
                // Only 403 triggers logout, which is tagged with this fragment's refer string.
                case 403:
                    BullApplication.getInstance().logout(fragment.getFragmentRefer());
                    break;
            }
        }

        @Override
        protected void onError(int errorCode, RequestError error) {
            WorksVideoListFragment fragment = mOwner.get();
            if (fragment == null || fragment.isDetached() || fragment.mActivity.isFinishing()) {
                return;
            }

            fragment.isLoading = false;
            fragment.mRefreshLayout.setRefreshing(false);
        }

        @Override
        protected void onSuccess(CardContent content) {
            WorksVideoListFragment fragment = mOwner.get();
            if (fragment == null || fragment.isDetached() || fragment.mActivity.isFinishing()) {
                return;
            }

            fragment.isLoading = false;
            fragment.mRefreshLayout.setRefreshing(false);

            // A null or failed response leaves mContent as it was; an empty page still brings its
            // lastPos (-1 at the end), so later more-loads stop.
            if (content != null && content.success) {
                fragment.mContent = content;
            }
            if (content != null && content.success && !CommonUtil.isEmpty(content.cards)) {
                // onDestroy sets the cache to null, so it is rebuilt if a response still gets past
                // the checks above afterwards.
                if (fragment.mCardCache == null) {
                    fragment.mCardCache = new ArrayList<>();
                }

                if (mLoadType == 1) {
                    // A refresh empties the cache so its indices restart at zero along with the
                    // new page list.
                    fragment.mCardCache.clear();
                }

                fragment.mCardCache.addAll(content.cards);

                VideoDetailFragment detailFragment;
                CardContent.Card card;
                List<BaseFragment> fragments = new ArrayList<>();
                for (int i = 0; i < content.cards.size(); i++) {
                    card = content.cards.get(i);
                    if (card != null) {
                        // Pages are built with their index within this response and a start index
                        // of 0.
                        detailFragment = VideoDetailFragment.getInstance(card.video, i, 0);
                        fragments.add(detailFragment);
                    }
                }

                if (mLoadType == 1) {
                    // 刷新：回到第一页并重置列表
                    if (fragment.mViewPager.getCurrentItem() != 0) {
                        fragment.mViewPager.setCurrentItem(0, false);
                    }
                    fragment.mAdapter.setFragmentList(fragments);
                    // Setting the adapter again makes the pager rebuild every page from the new
                    // list.
                    fragment.mViewPager.setAdapter(fragment.mAdapter);
                    // Pull-down is enabled again because the pager is now on the first page.
                    fragment.mRefreshLayout.setEnabled(true);
                } else {
                    // A more-load appends pages after the existing ones, matching the cache append
                    // above.
                    fragment.mAdapter.addFragmentList(fragments);
                    fragment.mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Index of the selected page, read by both runnables and by the detail-init event; it starts
     * at 0 and only onPageSelected changes it.
     */
    private int mCurrentIndex;

    private class TabPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Pull-to-refresh works only on the first page; on later pages a downward swipe goes
            // back to the previous video instead.
            if (position == 0) {
                mRefreshLayout.setEnabled(true);
            } else {
                mRefreshLayout.setEnabled(false);
            }

            // Pauses the previously selected page before mCurrentIndex moves to the new one.
            if (mCurrentIndex >= 0 && mCurrentIndex < mAdapter.getCount()) {
                VideoDetailFragment detailFragment = getVideoFragment(mCurrentIndex);
                detailFragment.onFragmentPause();
            }

            mCurrentIndex = position;
            // The new page resumes after 150 ms through mPlayRunnable, and any scroll state change
            // before then cancels it.
            mRefreshLayout.postDelayed(mPlayRunnable, 150);

            if (mActivity instanceof PlayVideoActivity) {
                ((PlayVideoActivity) mActivity).updateVerticalIndex();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Every state change cancels pending play and check tasks, so only the last idle state
            // schedules a status check.
            mRefreshLayout.removeCallbacks(mPlayRunnable);
            mRefreshLayout.removeCallbacks(mCheckPlayStatusRunnable);
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                mRefreshLayout.postDelayed(mCheckPlayStatusRunnable, 150);
                int curPos = mViewPager.getCurrentItem();
                // The same page as at the last idle state means the swipe did not move, which on
                // the last page means the user pushed past the end.
                if (curPos == mPreSelectIndex) {
                    // 如果是最后一个页滑动，判断是否有更多数据要加载
                    if (curPos == mAdapter.getCount() - 1 && mContent != null && mContent.lastPos != -1) {
                        requestLoadData(2);
                    }
                } else {
                    // mPreSelectIndex still holds the previous page, so with 10 pages a move from
                    // 8 to 9 gives 10 - 8 = 2 and starts a more-load.
                    if (mPreSelectIndex < curPos) {
                        // 上滑
                        if ((mAdapter.getCount() - mPreSelectIndex) <= 2 && mContent != null && mContent.lastPos != -1) {
                            // 接近最后一个时获取下一页数据
                            requestLoadData(2);
                        }
                        Analytics.getInstance().event("slide", "pose:up");
                    } else {
                        Analytics.getInstance().event("slide", "pose:down");
                    }

                    // Updated only after a real move, so the next idle state compares against this
                    // page.
                    mPreSelectIndex = curPos;
                }
            }
        }
    }

    /**
     * Resumes the page at mCurrentIndex as it is when the runnable runs, not the page that was
     * current when it was posted.
     */
    private Runnable mPlayRunnable = new Runnable() {
        @Override
        public void run() {
            VideoDetailFragment detailFragment = getVideoFragment(mCurrentIndex);
            if (detailFragment != null) {
                detailFragment.onFragmentResume();
            }
        }
    };

    /**
     * Passes the cached card's video so the page can check its playback state against it.
     */
    private Runnable mCheckPlayStatusRunnable = new Runnable() {
        @Override
        public void run() {
            CoinVideo video = getCoinVideo(mCurrentIndex);
            VideoDetailFragment detailFragment = getVideoFragment(mCurrentIndex);
            if (detailFragment != null) {
                detailFragment.checkPlayStatus(video);
            }
        }
    };

    /**
     * Used only to build the showUid request parameter, falling back from the shown user to the
     * first card's publisher.
     */
    private String getUid() {
        if (mShowUserInfo != null) {
            return mShowUserInfo.uid;
        } else if (mContent != null && !CommonUtil.isEmpty(mContent.cards)) {
            return mContent.cards.get(0).video.publisher.uid;
        } else {
            return "";
        }
    }

}
