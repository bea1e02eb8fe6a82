/*
 * Shows a searchable, pageable list of user cards and keeps it in sync with pull-down refresh,
 * load-more and retry events. Every trigger funnels into loadData, which starts a LoadDataTask.
 * Type 1 rebuilds the list from the first page; type 2 appends the page after the last response's
 * cursor. The task reads mQuery and mContent from the activity to build the URL and writes the new
 * response back into mContent. With no query (as on first open) it asks a different endpoint and
 * sends no keyword.
 */
package com.jx.android.elephant.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;

import com.jx.android.elephant.R;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.CardContent;
import com.jx.android.elephant.ui.abs.BaseActivity;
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

/**
 * 搜索页
 */
public class SearchActivity extends BaseActivity implements SearchTitleView.SearchListener, BullRecyclerView.OnPullDownListener, LoadStatusView.OnLoadErrorListener {
    private SearchTitleView mSearchTitleView;

    private LoadStatusView mStatusView;
    private SwipeRefreshLayout mRefreshLayout;
    private BullRecyclerView mListView;
    private HomeRecAdapter mAdapter;
    /**
     * Holds only the most recent response, not the whole list. Its lastPos is sent as the next
     * page's start, and -1 means no further page; onMore and setFooter both rely on that.
     */
    private CardContent mContent;

    /**
     * Null or empty selects the recommended-users endpoint; any other value is sent as "kw" to the
     * user search endpoint.
     */
    private String mQuery;

    public static void invoke(Activity activity) {
        Intent intent = new Intent(activity, SearchActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public String getRefer() {
        return "psearch";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_search);

        initView();
        registerListeners();
        // mQuery is still null here, so the first screen is filled from the recommended-users
        // endpoint.
        loadData(1);
    }

    private void initView() {
        mSearchTitleView = (SearchTitleView) findViewById(R.id.v_search_title);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
        mListView = (BullRecyclerView) findViewById(R.id.v_list);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_refresh_layout);

        // listView init
        mListView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
        mListView.setSwipeRefreshLayout(mRefreshLayout);
        mAdapter = new HomeRecAdapter(this, getRefer());
        mListView.setAdapter(mAdapter);
    }

    private void registerListeners() {
        mListView.setOnLoadMoreListener(this);
        mStatusView.setLoadErrorListener(this);
        mSearchTitleView.setOnSearchListener(this);
    }

    /**
     * 1 clears and replaces the adapter contents (refresh, new query, retry); 2 appends to them
     * (load more). No other values are passed.
     */
    private void loadData(int loadType) {
        new LoadDataTask(this, loadType).start(CardContent.class);
    }

    @Override
    public void cancelSearch() {
        finish();
    }

    @Override
    public void handlerSearch(String s) {
        // A new query always restarts from the first page. The stale mContent from the previous
        // query does no harm because type 1 never sends "start".
        mQuery = s;
        loadData(1);
    }

    @Override
    public void onRefresh() {
        loadData(1);
    }

    @Override
    public void onMore() {
        // Paging needs rows already shown and a previous response whose cursor is not -1.
        // Otherwise the call is ignored, so the end of the list or an empty list never triggers
        // another request.
        if (mAdapter != null && mAdapter.getCount() > 0 && mContent != null) {
            if (mContent.lastPos != -1) {
                mListView.setShowFooter();
                loadData(2);
            }
        }
    }

    @Override
    public void onError() {
        loadData(1);
    }

    @Override
    public void onEmptyError() {
        loadData(1);
    }

    @Override
    public void finish() {
        ShortcutsUtil.hideSoftInput(this, mSearchTitleView);
        super.finish();
    }

    private static class LoadDataTask extends GsonRequestWrapper<CardContent> {
        // 刷新、加载更多
        private int mLoadType = 2;
        /**
         * Held weakly so a pending request does not keep a closed activity alive. Every callback
         * re-reads it and does nothing if it is gone or finishing.
         */
        private WeakReference<SearchActivity> mOwner;

        public LoadDataTask(SearchActivity activity, int type) {
            mLoadType = type;
            mOwner = new WeakReference<>(activity);
        }

        @Override
        protected String generalUrl() {
            // Stays null when the activity is gone or finishing, so no request URL is produced.
            String url = null;
            SearchActivity activity = mOwner.get();

            if(activity != null && !activity.isFinishing()) {
                ParamBuilder builder = new ParamBuilder();
                builder.append("size", 30);
                // The cursor is sent only when paging. Example: the previous page returned lastPos
                // 30 and onMore fires, giving size=30&start=30; a refresh sends size=30 alone.
                if (activity.mContent != null) {
                    if (mLoadType != 1) {
                        builder.append("start", activity.mContent.lastPos);
                    }
                }

                String getSearchRecomUserUrl = WaquAPI.getInstance().GET_SEARCH_USER_URL;
                if (StringUtil.isNull(activity.mQuery)) {
                    getSearchRecomUserUrl = WaquAPI.getInstance().GET_SEARCH_RECOM_USER_URL;
                } else {
                    builder.append("kw", activity.mQuery);
                }
                url = WaquAPI.getInstance().parseGetUrl(builder.getParamList(), getSearchRecomUserUrl);
            }
            return url;
        }

        @Override
        protected void onPreExecute() {
            SearchActivity activity = mOwner.get();
            if (activity != null && !activity.isFinishing()) {
                // For a refresh the old rows are removed before the request runs. That way results
                // from a previous query never sit under new ones, and the empty checks in the
                // callbacks see a count of 0.
                if (mLoadType == 1) {
                    activity.mAdapter.clean();
                    activity.mAdapter.notifyDataSetChanged();
                    activity.mRefreshLayout.setRefreshing(true);

                    activity.mListView.setHideFooter();
                }
            }
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            SearchActivity activity = mOwner.get();
            if (activity != null && !activity.isFinishing()) {
                activity.mListView.loadComplete();
                // Status 3 is set first. It is then overridden only when a first-page load failed
                // and nothing is listed: 1 if the device is connected, 2 if not.
                activity.mStatusView.setStatus(3, activity.getRefer());

                activity.mListView.setHideFooter();
                if (mLoadType == 1 && activity.mAdapter.getCount() == 0) {
                    activity.mStatusView.setStatus(NetworkUtil.isConnected(activity) ? 1 : 2, activity.getRefer());
                }
            }
        }

        @Override
        protected void onError(int errorCode, RequestError result) {
            SearchActivity activity = mOwner.get();
            if (activity != null && !activity.isFinishing()) {
                activity.mListView.loadComplete();
                // Same handling as onAuthFailure. A failed load-more leaves the existing rows and
                // only hides the footer.
                activity.mStatusView.setStatus(3, activity.getRefer());

                activity.mListView.setHideFooter();
                if (mLoadType == 1 && activity.mAdapter.getCount() == 0) {
                    activity.mStatusView.setStatus(NetworkUtil.isConnected(activity) ? 1 : 2, activity.getRefer());
                }
            }
        }

        @Override
        protected void onSuccess(CardContent content) {
            SearchActivity activity = mOwner.get();
            if(activity != null && !activity.isFinishing()) {
                // Assigned before the null check, so a null response clears mContent. onMore then
                // stops paging until a later load succeeds.
                activity.mContent = content;
                activity.mListView.loadComplete();

                if (mLoadType == 1) {
                    activity.mStatusView.setStatus(3, activity.getRefer());
                }

                // Logs "r:0" for an empty result and "r:1" otherwise, together with the current
                // query.
                if (activity.mContent == null || CommonUtil.isEmpty(activity.mContent.cards)) {
                    setEmptyView(activity);

                    Analytics.getInstance().event("sr", "k:" + activity.mQuery, "r:0", "rseq:" + activity.getReferSeq());
                } else {
                    Analytics.getInstance().event("sr", "k:" + activity.mQuery, "r:1", "rseq:" + activity.getReferSeq());

                    if (mLoadType == 1) {
                        // On a refresh the query is handed to the adapter as its refer cid. For a
                        // load-more the new page is appended instead of replacing the rows.
                        activity.mAdapter.setReferCid(activity.mQuery);
                        activity.mAdapter.setList(activity.mContent.cards);
                    } else {
                        activity.mAdapter.addAll(activity.mContent.cards);
                    }
                    activity.mAdapter.notifyDataSetChanged();
                    setFooter(activity);
                }
            }
        }

        private void setEmptyView(SearchActivity activity) {
            activity.mListView.setHideFooter();
            // The empty status (1) appears only when a first-page load returns nothing. An empty
            // extra page just removes the footer and keeps the rows.
            if (mLoadType == 1 && activity.mAdapter.getCount() == 0) {
                activity.mStatusView.setStatus(1, activity.getRefer());
            }
        }

        private void setFooter(SearchActivity activity) {
            // The footer stays visible while the server reports another page.
            if (activity.mContent.lastPos == -1) {
                activity.mListView.setHideFooter();
            } else {
                activity.mListView.setShowFooter();
            }
        }
    }
}
