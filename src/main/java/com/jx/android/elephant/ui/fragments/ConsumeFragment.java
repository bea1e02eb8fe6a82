/*
 * Shows one of two paged wallet histories of the signed-in user, chosen by the type argument: 0
 * lists recharge income and any other value lists expenses. Load code 1 fetches the first page and
 * replaces the list, while code 2 appends the page starting at lastPos, the same field that marks
 * the end at -1. The inner LoadDataTask builds its URL from the fragment's mContent and mType,
 * stores each response back into mContent, which onMore checks before paging, and updates the
 * fragment's views itself. No request is made when no user was signed in at creation.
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
import com.jx.android.elephant.ui.adapter.HomeRecAdapter;
import com.jx.android.elephant.ui.widget.BullRecyclerView;
import com.jx.android.elephant.utils.UIUtils;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

import unnamed.RequestError;

public class ConsumeFragment extends BaseFragment implements BullRecyclerView.OnPullDownListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private TextView mEmptyTipView;

    private HomeRecAdapter mAdapter;

    private BullRecyclerView mRecyclerView;

    private WalletContent mContent;

    private int mType;

    private UserInfo mUserInfo;

    /**
     * Stores the history type in the arguments; onCreate reads it back, and a missing bundle
     * leaves the recharge type 0.
     */
    public static ConsumeFragment getInstance(int type) {
        ConsumeFragment fragment = new ConsumeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getFragmentRefer() {
        if (mType == 0) {
            return "ft_recharge";
        } else {
            return "ft_consume";
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = bundle.getInt("type");
        }
        // The user is read once, at creation; if it was null, every later load is skipped, refresh
        // included.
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
        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = (BullRecyclerView) mRootView.findViewById(R.id.recyclerView);
        mAdapter = new HomeRecAdapter(mActivity, getFragmentRefer());
        mEmptyTipView = (TextView) mRootView.findViewById(R.id.tv_empty_tip);

        mRecyclerView.setMode(BullRecyclerView.MODE_LINEAR, R.drawable.bg_divider, 0, 0);
        mRecyclerView.setSwipeRefreshLayout(mSwipeRefreshLayout);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnLoadMoreListener(this);
    }

    private void requestLoadData(int type) {
        if (mUserInfo != null) {
            new LoadDataTask(type).start();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with request code 152 and RESULT_OK reloads the history from the first
        // page; other results are ignored.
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
        // Paging is skipped before the first response, after lastPos -1, or while the list is
        // empty.
        if (mContent == null || mContent.lastPos == -1 || mAdapter.getCount() <= 0) {
            return;
        }
        requestLoadData(2);
    }


    /**
     * A non-static inner task, so it reads and writes the fragment's fields and views directly;
     * load type 1 is the first page and 2 a following one.
     */
    private class LoadDataTask extends GsonRequestWrapper<WalletContent> {

        private int mLoadType = 1;

        private LoadDataTask(int type) {
            mLoadType = type;
        }

        public void start() {
            super.start(WalletContent.class);
        }

        @Override
        protected String generalUrl() {
            ParamBuilder builder = new ParamBuilder();
            builder.append("size", 30);
            // type=FT is sent on every request, for both histories.
            builder.append("type", "FT");

            // A following page adds start; after a response with lastPos 30 the request carries
            // size=30, type=FT, start=30.
            if (mContent != null && mLoadType != 1) {
                builder.append("start", mContent.lastPos);
            }
            String url;
            // mType 0 picks the recharge income endpoint; any other value picks the expense
            // endpoint.
            if (mType == 0) {
                url = WaquAPI.getInstance().RECHARGE_INCOME;
            } else {
                url = WaquAPI.getInstance().WALLET_EXPENSE;
            }
            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), url);
        }

        @Override
        protected void onPreExecute() {
            // On a first load into an empty list the refresh spinner is stopped, the list hidden
            // and the tip shown, keeping whatever text the tip had.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mSwipeRefreshLayout.setRefreshing(false);
                mRecyclerView.setVisibility(View.GONE);
                mEmptyTipView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            mRecyclerView.loadComplete();
            if (errorCode == 403) {
                // A 403 logs the user out, passing this fragment's refer.
                BullApplication.getInstance().logout(getFragmentRefer());
            }
            // An empty first load gets the full tip; otherwise the rows stay and a short message
            // reports a service error or missing network.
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
        protected void onError(int code, RequestError error) {
            mRecyclerView.loadComplete();
            // The same split as for auth failures: full tip for an empty first load, short message
            // when rows already exist.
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
            // A successful response with cards shows the list; a first load clears old rows before
            // appending, so both load types share one insert path, and 30 rows plus 30 new cards
            // notifies positions 30 to 59.
            if (mContent != null && mContent.success && !CommonUtil.isEmpty(mContent.cards)) {
                mRecyclerView.setVisibility(View.VISIBLE);
                if (mLoadType == 1) {
                    mAdapter.clean();
                    mAdapter.notifyAllChanged();
                }
                int pos = mAdapter.getCount();
                mAdapter.addAll(mContent.cards);
                mAdapter.notifyRangeInserted(pos, mContent.cards.size());
                mRecyclerView.updateLoadMoreStatus(mContent.lastPos == -1);
            } else {
                // The tip appears only for an empty first load; the footer is hidden in every
                // failed or empty case.
                if (mLoadType == 1 && mAdapter.getCount() == 0) {
                    setErrorTip();
                }
                mRecyclerView.setHideFooter();
            }
        }
    }

    /**
     * Hides the list and, when online, shows the empty text for the current history type, or the
     * no-network text when offline.
     */
    private void setErrorTip() {
        mRecyclerView.setVisibility(View.GONE);
        mEmptyTipView.setVisibility(View.VISIBLE);
        if (NetworkUtil.isConnected(mActivity)) {
            if (mType == 0) {
                mEmptyTipView.setText(R.string.wallet_no_recharge_data);
            } else {
                mEmptyTipView.setText(R.string.wallet_no_consume_data);
            }

        } else {
            mEmptyTipView.setText(R.string.no_net_error);
        }
    }
}
