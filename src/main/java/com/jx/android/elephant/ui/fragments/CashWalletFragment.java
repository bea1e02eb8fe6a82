/*
 * Lists cash wallet transactions, income for type 0 and expense otherwise, as a paged linear list.
 * getInstance stores the type, and onCreate reads it along with the session's current user.
 * initData, onRefresh and an OK result for request 152 reload the first page; onMore appends the
 * next one from lastPos. The inner LoadDataTask reads and writes the fragment's fields directly.
 * On a first-page success it also passes the content to the hosting CashWalletActivity to update
 * the balance. Errors show a tip when the list is empty, otherwise a short message.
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
import com.jx.android.elephant.ui.CashWalletActivity;
import com.jx.android.elephant.ui.adapter.HomeRecAdapter;
import com.jx.android.elephant.ui.widget.BullRecyclerView;
import com.jx.android.elephant.utils.UIUtils;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

import unnamed.RequestError;

/**
 * @desc : 现金，收益，支出交易记录
 */
public class CashWalletFragment extends BaseFragment implements BullRecyclerView.OnPullDownListener {

    /**
     * 0 means income, any other value means expense; it also picks the refer tag and the empty-tip
     * text.
     */
    private int mType;
    private UserInfo mUserInfo;
    private HomeRecAdapter mAdapter;
    private TextView mEmptyTipView;
    private WalletContent mContent;
    private BullRecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public static CashWalletFragment getInstance(int type) {
        CashWalletFragment fragment = new CashWalletFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);// 0 收益 1 支出
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getFragmentRefer() {
        return mType == 0 ? "cash_income" : "cash_expose";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing "type" reads as 0, which means income.
            mType = arguments.getInt("type");
        }
        // The user is read once at creation; without one, requestLoadData does nothing.
        mUserInfo = Session.getInstance().getCurUserInfo();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_list;
    }

    @Override
    public void initData() {
        requestLoadData(1);
    }

    @Override
    public void initView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh);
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
            switch (requestCode) {
                // Only request 152 triggers a reload; other results are ignored.
                case 152:
                    requestLoadData(1);
                    break;
            }
        }
    }


    @Override
    public void onRefresh() {
        requestLoadData(1);
    }

    @Override
    public void onMore() {
        // The next page loads only after a response that reports more pages, and only while the
        // list is not empty.
        if (mContent != null && mContent.lastPos != -1 && mAdapter.getCount() > 0) {
            requestLoadData(2);
        }
    }

    /**
     * Hides the list and explains the empty state: a type-specific "no data" text when online, a
     * network error text when offline.
     */
    private void setErrorTip() {
        mRecyclerView.setVisibility(View.GONE);
        mEmptyTipView.setVisibility(View.VISIBLE);
        if (NetworkUtil.isConnected(mActivity)) {
            if (mType == 0) {
                mEmptyTipView.setText(R.string.wallet_no_income_data);
            } else {
                mEmptyTipView.setText(R.string.wallet_no_out_data);
            }
        } else {
            mEmptyTipView.setText(R.string.no_net_error);
        }
    }

    /**
     * A non-static inner class, so its callbacks use the fragment's views and mContent directly.
     */
    private class LoadDataTask extends GsonRequestWrapper<WalletContent> {

        private LoadDataTask(int loadType) {
            this.mLoadType = loadType;
        }

        /**
         * Field initializers run before the constructor body, so the constructor's loadType
         * overrides this default.
         */
        private int mLoadType = 1;

        public void start() {
            start(WalletContent.class);
        }

        @Override
        protected String generalUrl() {
            String url;
            ParamBuilder params = new ParamBuilder();
            params.append("type", "CNY");
            params.append("size", 30);
            // Example: with lastPos 30, a second page sends start 30 with size 30; first loads
            // omit start.
            if (mContent != null && mLoadType != 1) {
                params.append("start", mContent.lastPos);
            }
            if (mType == 0) {
                url = WaquAPI.getInstance().WALLET_INCOME;
            } else {
                url = WaquAPI.getInstance().WALLET_EXPENSE;
            }
            return WaquAPI.getInstance().parseGetUrl(params.getParamList(), url);
        }

        @Override
        protected void onPreExecute() {

            // On a first load with nothing shown, the list is hidden and the tip view is shown
            // with its current text.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mSwipeRefreshLayout.setRefreshing(false);
                mRecyclerView.setVisibility(View.GONE);
                mEmptyTipView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            // Loading is marked complete first so the footer stops, whatever the code.
            mRecyclerView.loadComplete();
            if (errorCode == 403) {
                BullApplication.getInstance().logout(getFragmentRefer());
            }
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                setErrorTip();
            } else {
                // Items are already on screen, so they stay and only a short message reports the
                // failure.
                if (NetworkUtil.isConnected(mActivity)) {
                    UIUtils.INSTANCE.showShortMessage(mActivity, R.string.ali_service_error);
                } else {
                    UIUtils.INSTANCE.showShortMessage(mActivity, R.string.no_net_error);
                }
            }
        }

        @Override
        protected void onError(int errorCode, RequestError error) {
            mRecyclerView.loadComplete();
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                setErrorTip();
            } else {
                if (NetworkUtil.isConnected(mActivity)) {
                    UIUtils.INSTANCE.showShortMessage(mActivity, R.string.ali_service_error);
                } else {
                    UIUtils.INSTANCE.showShortMessage(mActivity, R.string.no_net_error);
                }
            }
        }

        @Override
        protected void onSuccess(WalletContent content) {
            mContent = content;
            mRecyclerView.loadComplete();
            mEmptyTipView.setVisibility(View.GONE);
            // The balance is refreshed only on first-page loads. The host must be a
            // CashWalletActivity.
            if (mContent != null && mLoadType == 1 && mActivity != null) {
                ((CashWalletActivity) mActivity).updateBalance(content);
            }
            if (mContent != null && mContent.success && !CommonUtil.isEmpty(mContent.cards)) {
                mRecyclerView.setVisibility(View.VISIBLE);
                // A reload clears the list first, so size below is 0. Example: 30 cards insert at
                // 0 to 30, and the next page inserts 30 more starting at 30.
                if (mLoadType == 1) {
                    mAdapter.clean();
                    mAdapter.notifyAllChanged();
                }
                int size = mAdapter.getCount();
                mAdapter.addAll(mContent.cards);
                mAdapter.notifyRangeInserted(size, mContent.cards.size());
                mRecyclerView.updateLoadMoreStatus(mContent.lastPos == -1);
            } else {
                // On failure or an empty page, existing items stay and only the footer is hidden.
                if (mLoadType == 1 && mAdapter.getCount() == 0) {
                    setErrorTip();
                }
                mRecyclerView.setHideFooter();
            }
        }
    }
}
