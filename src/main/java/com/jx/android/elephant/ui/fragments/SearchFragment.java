/*
 * Shows a searchable card list: with no query it loads recommended users, and each submitted query
 * replaces the list with keyword results. Every load runs through LoadDataTask with a type: 1 is a
 * fresh load that clears the adapter first, and 2 appends the next page starting from
 * mContent.lastPos. The task holds the fragment weakly, and every callback returns early once the
 * fragment is gone. On success the task stores the response in mContent, which onMore and the next
 * page request both read, and a lastPos of -1 hides the footer and stops paging.
 */
package com.jx.android.elephant.ui.fragments;

import android.support.v4.widget.SwipeRefreshLayout;

import com.jx.android.elephant.R;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.CardContent;
import com.jx.android.elephant.ui.MainActivity;
import com.jx.android.elephant.ui.adapter.HomeRecAdapter;
import com.jx.android.elephant.ui.extendview.SearchTitleView;
import com.jx.android.elephant.ui.widget.BullRecyclerView;
import com.jx.android.elephant.ui.widget.LoadStatusView;
import com.jx.android.elephant.utils.ShortcutsUtil;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;

import unnamed.RequestError;

public class SearchFragment extends BaseFragment implements BullRecyclerView.OnPullDownListener, LoadStatusView.OnLoadErrorListener, SearchTitleView.SearchListener {
    private BullRecyclerView mListView;
    private HomeRecAdapter mAdapter;
    private CardContent mContent;
    private SearchTitleView mSearchTitleView;
    private LoadStatusView mStatusView;
    private SwipeRefreshLayout mRefreshLayout;

    /**
     * Current keyword; handlerSearch sets it before reloading, and when StringUtil.isNull reports
     * it, recommended users are requested instead.
     */
    private String mQuery;

    public static BaseFragment getInstance() {
        return new SearchFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard when the fragment pauses.
        ShortcutsUtil.hideSoftInput(mActivity, mSearchTitleView);
    }

    @Override
    public String getFragmentRefer() {
        return "psearch";
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_search;
    }

    @Override
    protected void initView() {
        mSearchTitleView = (SearchTitleView) mRootView.findViewById(R.id.v_search_title);
        mStatusView = (LoadStatusView)mRootView.findViewById(R.id.lsv_context);
        mListView = (BullRecyclerView) mRootView.findViewById(R.id.v_list);
        mRefreshLayout = (SwipeRefreshLayout)mRootView.findViewById(R.id.v_refresh_layout);

        mListView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
        mListView.setSwipeRefreshLayout(mRefreshLayout);
        // The adapter is given this fragment's refer, psearch.
        mAdapter = new HomeRecAdapter(mActivity, getFragmentRefer());
        mListView.setAdapter(mAdapter);

        registerListeners();
        // The first fresh load runs with no query, so it requests recommended users.
        loadData(1);
    }

    @Override
    public void initData() {
    }

    /**
     * 注册监听
     */
    private void registerListeners() {
        mListView.setOnLoadMoreListener(this);
        mStatusView.setLoadErrorListener(this);
        mSearchTitleView.setOnSearchListener(this);
    }

    /**
     * 加载数据
     */
    private void loadData(int loadType) {
        // Each call starts a new request whose response is parsed into CardContent.
        new LoadDataTask(this, loadType).start(CardContent.class);
    }

    @Override
    public void cancelSearch() {
        // Cancelling search switches MainActivity to its fragment at index 1; under any other host
        // nothing happens.
        if (mActivity instanceof MainActivity) {
            ((MainActivity) mActivity).showFragment(1);
        }
    }

    @Override
    public void handlerSearch(String query) {
        // The query is stored first because the task reads it when it builds the URL.
        mQuery = query;
        loadData(1);
    }

    @Override
    public void onRefresh() {
        loadData(1);
    }

    @Override
    public void onMore() {
        // Paging needs listed items, a previous response and a lastPos other than -1.
        if (mAdapter != null && mAdapter.getCount() > 0 && mContent != null && mContent.lastPos != -1) {
            mListView.setShowFooter();
            loadData(2);
        }
    }

    @Override
    public void onError() {
        // Both retry callbacks of the status view start a fresh load with the current query.
        loadData(1);
    }

    @Override
    public void onEmptyError() {
        loadData(1);
    }

    private static class LoadDataTask extends GsonRequestWrapper<CardContent> {
        private WeakReference<SearchFragment> mOwner;
        /**
         * 1 or 2 as above; the constructor always overwrites this default.
         */
        private int mLoadType = 2;

        public LoadDataTask(SearchFragment owner, int loadType) {
            mLoadType = loadType;
            mOwner = new WeakReference<>(owner);
        }

        @Override
        protected String generalUrl() {
            SearchFragment target = mOwner.get();
            if (target == null) {
                // Once the fragment is gone, a null URL is returned.
                return null;
            }
            ParamBuilder params = new ParamBuilder();
            // Page size is 30, and start is added only for appends. Example: a previous response
            // with lastPos 30 makes the next request send size=30 and start=30.
            params.append("size", 30);
            if (target.mContent != null && mLoadType != 1) {
                params.append("start", target.mContent.lastPos);
            }
            String userUrl = WaquAPI.getInstance().GET_SEARCH_USER_URL;
            // With no query, a different endpoint is used and no kw parameter is sent.
            if (StringUtil.isNull(target.mQuery)) {
                userUrl = WaquAPI.getInstance().GET_SEARCH_RECOM_USER_URL;
            } else {
                params.append("kw", target.mQuery);
            }
            return WaquAPI.getInstance().parseGetUrl(params.getParamList(), userUrl);
        }

        @Override
        protected void onPreExecute() {
            SearchFragment target = mOwner.get();
            if (target == null) {
                return;
            }
            // A fresh load clears the list and shows the spinner before the request, so the
            // failure callbacks later find an empty adapter.
            if (mLoadType == 1) {
                target.mAdapter.clean();
                target.mAdapter.notifyDataSetChanged();
                target.mRefreshLayout.setRefreshing(true);
                target.mListView.setHideFooter();
            }
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            SearchFragment target = mOwner.get();
            if (target == null) {
                return;
            }
            target.mListView.loadComplete();
            // Status 3 is set first and is replaced by a status chosen by NetworkUtil.isConnected
            // only when a fresh load left the list empty.
            target.mStatusView.setStatus(3,target.getFragmentRefer());
            target.mListView.setHideFooter();
            if (mLoadType == 1 && target.mAdapter.getCount() == 0) {
                target.mStatusView.setStatus(NetworkUtil.isConnected(target.mActivity) ?
                        1 : 2, target.getFragmentRefer());
            }
        }

        @Override
        protected void onError(int errorCode, RequestError requestError) {
            // Same handling as onAuthFailure.
            SearchFragment target = mOwner.get();
            if (target == null) {
                return;
            }
            target.mListView.loadComplete();
            target.mStatusView.setStatus(3,target.getFragmentRefer());
            target.mListView.setHideFooter();
            if (mLoadType == 1 && target.mAdapter.getCount() == 0) {
                target.mStatusView.setStatus(NetworkUtil.isConnected(target.mActivity) ?
                        1 : 2, target.getFragmentRefer());
            }
        }

        @Override
        protected void onSuccess(CardContent content) {
            SearchFragment target = mOwner.get();
            if (target == null) {
                return;
            }
            // Replaced on every success, even by a null or empty response; onMore and the next URL
            // read it.
            target.mContent = content;
            target.mListView.loadComplete();
            if (mLoadType == 1) {
                target.mStatusView.setStatus(3,target.getFragmentRefer());
            }
            if (target.mContent != null && !CommonUtil.isEmpty(target.mContent.cards)) {
                // Search analytics: r:1 when cards came back and r:0 otherwise, with the keyword,
                // which is the text null when there is no query.
                Analytics.getInstance().event("sr",
                        "k:" + target.mQuery, "r:1");
                if (mLoadType == 1) {
                    // A fresh load tags the adapter with the query and replaces the list; a page
                    // load appends to it.
                    target.mAdapter.setReferCid(target.mQuery);
                    target.mAdapter.setList(target.mContent.cards);
                } else {
                    target.mAdapter.addAll(target.mContent.cards);
                }
                target.mAdapter.notifyDataSetChanged();
                setFooter(target);
            } else {
                setEmptyView(target);
                Analytics.getInstance().event("sr",
                        "k:" + target.mQuery, "r:0");
            }
        }

        private void setEmptyView(SearchFragment target) {
            target.mListView.setHideFooter();
            // An empty page while paging only hides the footer; the empty status appears only for
            // a fresh load with nothing listed.
            if (mLoadType == 1 && target.mAdapter.getCount() == 0) {
                target.mStatusView.setStatus(
                        1,target.getFragmentRefer());
            }
        }

        private void setFooter(SearchFragment target) {
            // -1 means there are no further pages.
            if (target.mContent.lastPos == -1) {
                target.mListView.setHideFooter();
            } else {
                target.mListView.setShowFooter();
            }
        }
    }
}
