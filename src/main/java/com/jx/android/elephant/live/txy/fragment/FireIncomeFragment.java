/*
 * Shows an anchor's income records for one live session as a pull-to-refresh list that loads more
 * on scroll, under a summary header. mType ("ticket" or another value) picks the header layout and
 * the refer tag, and mLsid selects the session. Every load goes through requestLoadData into
 * LoadDataTask, which builds a GET URL from the fragment's fields. On success it stores the
 * response in mContent, whose lastPos serves both as the next page's start and as the end marker
 * (-1). Load type 1 replaces the list and type 2 appends to it.
 */
package com.jx.android.elephant.live.txy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.live.content.FireIncomeContent;
import com.jx.android.elephant.live.txy.view.LiveIncomeHeaderView;
import com.jx.android.elephant.ui.adapter.SimpleRecAdapter;
import com.jx.android.elephant.ui.fragments.BaseFragment;
import com.jx.android.elephant.ui.widget.BullRecyclerView;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

import java.lang.ref.WeakReference;

import unnamed.RequestError;

/**
 * 主播收入记录
 */

public class FireIncomeFragment extends BaseFragment implements BullRecyclerView.OnPullDownListener {

    /**
     * The "ticket" default only holds when there are no arguments at all. If arguments exist but
     * lack "type", getString returns null, and null is handled as the non-ticket case.
     */
    private String mType = "ticket";
    private String mLsid;//直播场次id

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private BullRecyclerView mRecyclerView;
    private TextView mEmptyTipView;
    private SimpleRecAdapter mAdapter;
    /**
     * Holds the latest response. onMore reads lastPos from it to decide whether another page
     * exists.
     */
    private FireIncomeContent mContent;
    private UserInfo mUserInfo;
    private LiveIncomeHeaderView mHeaderView;

    /**
     * Packs type and lsid into the fragment's arguments, which onCreate reads back.
     */
    public static FireIncomeFragment getInstance(String type, String lsid) {
        FireIncomeFragment historyFragment = new FireIncomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("lsid", lsid);
        historyFragment.setArguments(bundle);
        return historyFragment;
    }

    @Override
    public String getFragmentRefer() {
        // "ticket" maps to ft_bill; every other value, including null, maps to fire_bill.
        return  "ticket".equals(mType) ? "ft_bill" : "fire_bill";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getString("type");
            mLsid = getArguments().getString("lsid");
        }
        // With no logged-in user, requestLoadData never sends a request, so the list stays hidden.
        mUserInfo = Session.getInstance().getCurUserInfo();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_list;
    }

    @Override
    public void initData() {
        // 请求服务器
        requestLoadData(1);
    }

    @Override
    public void initView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (BullRecyclerView) mRootView.findViewById(R.id.recyclerView);

        mAdapter = new SimpleRecAdapter(mActivity, 16, getFragmentRefer());
        mEmptyTipView = (TextView) mRootView.findViewById(R.id.tv_empty_tip);

        mRecyclerView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
        mRecyclerView.setSwipeRefreshLayout(mSwipeRefreshLayout);
        // The list stays hidden until a load returns a non-empty page.
        mRecyclerView.setVisibility(View.GONE);

        mHeaderView = new LiveIncomeHeaderView(mActivity);
        // The header layout follows the type, using the same "ticket" test as getFragmentRefer.
        if ("ticket".equals(mType)) {
            mHeaderView.showFtLayout();
        } else {
            mHeaderView.showFfLayout();
        }
        mAdapter.addHeaderView(mHeaderView);

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnLoadMoreListener(this);
    }

    /**
     * loadType 1 means first page or refresh, and 2 means next page.
     */
    private void requestLoadData(int loadType) {
        if(mUserInfo != null) {
            new LoadDataTask(loadType, this).start(FireIncomeContent.class);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for request code 152 reloads the first page.
        if (resultCode == Activity.RESULT_OK && requestCode == 152) {
            requestLoadData(1);
        }
    }

    @Override
    public void onRefresh() {
        requestLoadData(1);
    }

    @Override
    public void onMore() {
        // Pages only when a previous response exists, the server has not signalled the end with
        // lastPos -1, and the list already holds items.
        if (mContent != null && mContent.lastPos != -1 && mAdapter.getCount() > 0) {
            requestLoadData(2);
        }
    }

    private void setErrorTip() {
        mRecyclerView.setVisibility(View.GONE);
        mEmptyTipView.setVisibility(View.VISIBLE);
        if (NetworkUtil.isConnected(mActivity)) {
            mEmptyTipView.setText(R.string.has_no_data);
        } else {
            mEmptyTipView.setText(R.string.no_net_error);
        }
    }

    /**
     * Static, and holds the fragment only through a WeakReference, so a pending request does not
     * keep the fragment alive. Each callback checks that the fragment still exists and that its
     * activity is not finishing before touching views.
     */
    private static class LoadDataTask extends GsonRequestWrapper<FireIncomeContent> {

        private WeakReference<FireIncomeFragment> mWeak;
        private int mLoadType;

        private LoadDataTask(int loadType, FireIncomeFragment fireIncomeFragment) {
            this.mWeak = new WeakReference<>(fireIncomeFragment);
            this.mLoadType = loadType;
        }

        @Override
        protected String generalUrl() {

            // If the fragment is gone or its activity is finishing, an empty URL is returned.
            String url = "";
            if (mWeak != null && mWeak.get() != null && !mWeak.get().mActivity.isFinishing()) {
                FireIncomeFragment fireIncomeFragment = mWeak.get();
                ParamBuilder builder = new ParamBuilder();
                builder.append("type", fireIncomeFragment.mType);
                builder.append("lsid", fireIncomeFragment.mLsid);
                // The start cursor is sent only for type 2. For example, lastPos 20 adds start=20,
                // while a refresh omits it and gets the first page.
                if (mLoadType == 2 && fireIncomeFragment.mContent != null) {
                    builder.append("start", String.valueOf(fireIncomeFragment.mContent.lastPos));
                }
                url = WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().GET_LIVE_INCOME_LIST_URL);
            }
            return url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mWeak != null && mWeak.get() != null && !mWeak.get().mActivity.isFinishing()) {
                mWeak.get().mSwipeRefreshLayout.setRefreshing(true);
            }
        }

        @Override
        protected void onAuthFailure(int code) {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().mActivity.isFinishing()) {
                mWeak.get().mRecyclerView.loadComplete();
                // Every auth failure completes the list's loading state, but only code 403 also
                // logs the user out.
                if(code == 403) {
                    BullApplication.getInstance().logout("");
                }
            }
        }

        @Override
        protected void onError(int errCode, RequestError error) {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().mActivity.isFinishing()) {
                FireIncomeFragment fireIncomeFragment = mWeak.get();
                fireIncomeFragment.mRecyclerView.loadComplete();
                // setErrorTip hides the list even if it already holds items. It then shows "no
                // data" when online and a network error when offline.
                fireIncomeFragment.setErrorTip();
            }
        }

        @Override
        protected void onSuccess(FireIncomeContent content) {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().mActivity.isFinishing()) {

                FireIncomeFragment fireIncomeFragment = mWeak.get();
                fireIncomeFragment.mRecyclerView.loadComplete();
                fireIncomeFragment.mEmptyTipView.setVisibility(View.GONE);
                // The response is stored before it is validated. A null response clears mContent,
                // which stops onMore from paging until a later load succeeds.
                fireIncomeFragment.mContent = content;
                if (fireIncomeFragment.mContent == null || !fireIncomeFragment.mContent.success || CommonUtil.isEmpty(fireIncomeFragment.mContent.fans)) {
                    // The empty tip appears only for a first-page load into an empty adapter. A
                    // failed or empty page after existing items just hides the footer.
                    if (mLoadType == 1 && fireIncomeFragment.mAdapter.getCount() == 0) {
                        // 数据为空
                        fireIncomeFragment.setErrorTip();
                    }
                    fireIncomeFragment.mRecyclerView.setHideFooter();
                    return;
                }

                // 返回成功
                fireIncomeFragment.mHeaderView.setViewValue(content);
                // 显示内容
                fireIncomeFragment.mRecyclerView.setVisibility(View.VISIBLE);
                if (mLoadType == 1) {
                    // 初始化加载/下拉刷新
                    fireIncomeFragment.mAdapter.clean();
                    fireIncomeFragment.mAdapter.notifyAllChanged();
                }
                // The insert range starts at the old count. For example, 20 rows plus a 10-row
                // page notifies inserts at 20 for 10 rows.
                int oldCount = fireIncomeFragment.mAdapter.getCount();
                fireIncomeFragment.mAdapter.addAll(fireIncomeFragment.mContent.fans);
                fireIncomeFragment.mAdapter.notifyRangeInserted(oldCount, fireIncomeFragment.mContent.fans.size());
                // A lastPos of -1 tells the list there are no more pages.
                fireIncomeFragment.mRecyclerView.updateLoadMoreStatus(fireIncomeFragment.mContent.lastPos == -1);
            }
        }

    }
}
