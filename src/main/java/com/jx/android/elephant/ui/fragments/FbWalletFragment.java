/*
 * Shows a paged list of wallet records, either income or expense depending on the "type" argument.
 * Each load runs through the inner LoadDataTask, which builds the request URL and then updates the
 * shared adapter, the empty-tip view and mContent from its callbacks. mContent keeps the last
 * response, and its lastPos is the paging cursor, where -1 means no further pages. Requests are
 * only sent if a session user existed when the fragment was created. A normal load replaces the
 * list and pushes the balance to the host activity; a more-load appends to the list.
 */
package com.jx.android.elephant.ui.fragments;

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
import com.jx.android.elephant.content.WalletContent;
import com.jx.android.elephant.ui.FbWalletActivity;
import com.jx.android.elephant.ui.adapter.HomeRecAdapter;
import com.jx.android.elephant.ui.widget.BullRecyclerView;
import com.jx.android.elephant.utils.UIUtils;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

import unnamed.RequestError;

/**
 * 钱包明细
 */
public class FbWalletFragment extends BaseFragment implements BullRecyclerView.OnPullDownListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private BullRecyclerView mRecyclerView;
    private HomeRecAdapter mAdapter;
    private TextView mEmptyTipView;
    private UserInfo mUserInfo;

    /**
     * 0 selects the income endpoint, refer and income empty text; any other value selects the
     * expense ones.
     */
    private int mType; //0收益  1支出
    /**
     * Replaced by every successful response, even a null one, so a null result also clears the
     * paging cursor and disables onMore.
     */
    private WalletContent mContent;

    /**
     * The type goes into the arguments so it is read back in onCreate after the fragment is
     * recreated.
     */
    public static FbWalletFragment getInstance(int type) {
        FbWalletFragment instance = new FbWalletFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public String getFragmentRefer() {
        // This refer string is also handed to the adapter and to logout.
        return mType == 0 ? "fb_income" : "fb_expose";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key falls back to 0, which means income.
            mType = bundle.getInt("type", 0);
        }
        // Read only once here; if it is null, no request is ever sent, including pull-to-refresh
        // and more-loads.
        mUserInfo = Session.getInstance().getCurUserInfo();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_list;
    }

    @Override
    public void initData() {
        requestLoadData(LoadDataTask.LOAD_TYPE_NORMAL);
    }

    @Override
    public void initView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swe_refresh_layout);
        mRecyclerView = (BullRecyclerView) mRootView.findViewById(R.id.recyclerView);
        mAdapter = new HomeRecAdapter(mActivity, getFragmentRefer());
        mEmptyTipView = (TextView) mRootView.findViewById(R.id.tv_empty_tip);

        mRecyclerView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
        mRecyclerView.setSwipeRefreshLayout(mSwipeRefreshLayout);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnLoadMoreListener(this);
    }

    private void requestLoadData(int loadType) {
        if (mUserInfo != null) {
            new LoadDataTask(loadType).start();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Only a result with request code 152 and RESULT_OK triggers a full reload from the
            // first page.
            if (requestCode == 152) {
                requestLoadData(LoadDataTask.LOAD_TYPE_NORMAL);
            }
        }
    }

    @Override
    public void onRefresh() {
        requestLoadData(LoadDataTask.LOAD_TYPE_NORMAL);
    }

    @Override
    public void onMore() {
        // Paging needs a previous response whose cursor is not -1 and a non-empty list; for
        // example, with lastPos -1 nothing is requested.
        if (mContent != null && mContent.lastPos != -1 && mAdapter.getCount() > 0) {
            requestLoadData(LoadDataTask.LOAD_TYPE_MORE);
        }
    }

    private class LoadDataTask extends GsonRequestWrapper<WalletContent> {

        private static final int LOAD_TYPE_NORMAL = 1;
        private static final int LOAD_TYPE_MORE = 2;

        private int mLoadType = LOAD_TYPE_NORMAL;

        private LoadDataTask(int loadType) {
            this.mLoadType = loadType;
        }

        public void start() {
            start(WalletContent.class);
        }

        @Override
        protected String generalUrl() {
            ParamBuilder paramBuilder = new ParamBuilder();
            // Pages hold 30 rows, and a normal load leaves out "start" so the first page comes
            // back.
            paramBuilder.append("size", 30);
            paramBuilder.append("type", "XQ");
            if (mContent != null && mLoadType != LOAD_TYPE_NORMAL) {
                // The cursor returned with the previous page marks where the next page begins.
                paramBuilder.append("start", mContent.lastPos);
            }
            String url = mType == 0 ? WaquAPI.getInstance().WALLET_INCOME : WaquAPI.getInstance().WALLET_EXPENSE;
            return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), url);
        }

        @Override
        protected void onPreExecute() {
            // On a first load into an empty list, the list and the spinner are hidden and the tip
            // view is shown while the request runs.
            if (mLoadType == LOAD_TYPE_NORMAL && mAdapter.getCount() == 0) {
                mSwipeRefreshLayout.setRefreshing(false);
                mRecyclerView.setVisibility(View.GONE);
                mEmptyTipView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            // Called first so the refresh or footer state ends on every path.
            mRecyclerView.loadComplete();
            // A 403 code logs the user out, but the error is still shown below.
            if (errorCode == 403) {
                BullApplication.getInstance().logout(getFragmentRefer());
            }
            //无数据则提示，有数据则不提示，只是刷新提示
            if (mLoadType == LOAD_TYPE_NORMAL && mAdapter.getCount() == 0) {
                // The tip view replaces an empty list; when rows already exist they stay, and a
                // toast picks its text by connectivity.
                setErrorTip(null);
            } else {
                if (NetworkUtil.isConnected(mActivity)) {
                    UIUtils.INSTANCE.showShortMessage(mActivity, R.string.ali_service_error);
                } else {
                    UIUtils.INSTANCE.showShortMessage(mActivity, R.string.no_net_error);
                }
            }
        }

        @Override
        protected void onError(int errorCode, RequestError error) {
            // Same handling as the auth failure, apart from the logout.
            mRecyclerView.loadComplete();
            //无数据则提示，有数据则不提示，只是刷新提示
            if (mLoadType == LOAD_TYPE_NORMAL && mAdapter.getCount() == 0) {
                setErrorTip(null);
            } else {
                if (NetworkUtil.isConnected(mActivity)) {
                    UIUtils.INSTANCE.showShortMessage(mActivity, R.string.ali_service_error);
                } else {
                    UIUtils.INSTANCE.showShortMessage(mActivity, R.string.no_net_error);
                }
            }
        }

        @Override
        protected void onSuccess(WalletContent result) {
            // Assigned before the null check, so a null result clears the cursor.
            mContent = result;
            mRecyclerView.loadComplete();
            mEmptyTipView.setVisibility(View.GONE);
            if (result != null) {
                // The balance is refreshed only on normal loads; the cast requires the host to be
                // FbWalletActivity.
                if (mLoadType == LOAD_TYPE_NORMAL) {
                    ((FbWalletActivity) mActivity).updateBalance(result);
                }
            }
            //更新VIew
            if (mContent == null || !mContent.success || CommonUtil.isEmpty(mContent.cards)) {//后台出错或者没数据
                //无数据则提示，有数据则不提示，只是刷新提示
                if (mLoadType == LOAD_TYPE_NORMAL && mAdapter.getCount() == 0) {
                    // A server message is shown only when a normal load left the list empty; with
                    // existing rows only the footer is hidden.
                    setErrorTip(mContent == null ? "" : mContent.msg);
                }
                mRecyclerView.setHideFooter();
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                if (mLoadType == LOAD_TYPE_NORMAL) {
                    // Clearing first makes a refresh replace the list rather than append to it.
                    mAdapter.clean();
                    mAdapter.notifyAllChanged();
                }
                // Inserting from the old count notifies only the new rows, e.g. 30 existing plus
                // 30 new gives notifyRangeInserted(30, 30).
                int offset = mAdapter.getCount();
                mAdapter.addAll(mContent.cards);
                mAdapter.notifyRangeInserted(offset, mContent.cards.size());
                // A cursor of -1 tells the list that no more pages exist.
                mRecyclerView.updateLoadMoreStatus(mContent.lastPos == -1);
            }
        }
    }

    /**
     * When offline, the no-network text wins; when online, income shows msg if it is set and
     * otherwise default text, while expense always ignores msg.
     */
    private void setErrorTip(String msg) {
        mRecyclerView.setVisibility(View.GONE);
        mEmptyTipView.setVisibility(View.VISIBLE);
        if (NetworkUtil.isConnected(mActivity)) {
            if (mType == 0) {
                if (StringUtil.isNotNull(msg)) {
                    mEmptyTipView.setText(msg);
                } else {
                    mEmptyTipView.setText(R.string.wallet_no_income_data);
                }
            } else {
                mEmptyTipView.setText(R.string.wallet_no_out_data);
            }
        } else {
            mEmptyTipView.setText(R.string.no_net_error);
        }
    }

}
