package com.jx.android.elephant.ui.fragments;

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
import com.jx.android.elephant.ui.IncomeTicketWalletActivity;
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
 * 收入详情
 */
public class IncomeTicketWalletFragment extends BaseFragment implements BullRecyclerView.OnPullDownListener {

	private BullRecyclerView mRecyclerView;
	private HomeRecAdapter mAdapter;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private TextView mEmptyTipView;
	private WalletContent mContent;
	/**
	 * Also chooses the endpoint, refer tag and empty-tip text.
	 */
	private int mType;//0 收入 1 支出
	private UserInfo mUserInfo;


	public static IncomeTicketWalletFragment getInstance(int tag) {
		IncomeTicketWalletFragment fragment = new IncomeTicketWalletFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", tag);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public String getFragmentRefer() {
		// The refer tag follows mType, so it is fixed once onCreate has read the arguments.
		return mType == 0 ? "fti_income" : "fti_expose";
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mType = bundle.getInt("type");
		}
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
		mRecyclerView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
		mRecyclerView.setSwipeRefreshLayout(mSwipeRefreshLayout);
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.setOnLoadMoreListener(this);
	}

	// loadtype: 1 = first page / refresh, 2 = next page
	private void requestLoadData(int loadtype) {
		// With no logged-in user at onCreate, no request is sent, so the list never fills.
		if (mUserInfo != null) {
			new LoadDataTask(loadtype).start();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result of -1 (RESULT_OK) from request 152 reloads the first page.
		if (resultCode == -1 && requestCode == 152) {
			requestLoadData(1);
		}
	}

	@Override
	public void onRefresh() {
		requestLoadData(1);
	}

	@Override
	public void onMore() {
		// Paging stops when nothing has loaded yet, when the server marked the end with lastPos ==
		// -1, or when the list is empty, so a failed first page never triggers a next-page
		// request.
		if (mContent == null || mContent.lastPos == -1 || mAdapter.getCount() <= 0) {
			return;
		}
		requestLoadData(2);
	}

	private class LoadDataTask extends GsonRequestWrapper<WalletContent> {
		private int mLoadType = 1;

		private LoadDataTask(int loadType) {
			mLoadType = loadType;
		}

		public void start() {
			start(WalletContent.class);
		}

		@Override
		protected String generalUrl() {
			ParamBuilder paramBuilder = new ParamBuilder();
			paramBuilder.append("size", 30);
			paramBuilder.append("type", "FTI");
			// Only a next-page load sends "start"; a refresh always asks the server for the first
			// page again, even when earlier data is held.
			if (mContent != null && mLoadType != 1) {
				paramBuilder.append("start", mContent.lastPos);
			}
			String url = mType == 0 ? WaquAPI.getInstance().WALLET_INCOME : WaquAPI.getInstance().WALLET_EXPENSE;
			return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), url);
		}

		@Override
		protected void onPreExecute() {
			// For a first load into an empty list, the empty tip shows and the list hides until
			// data arrives; onSuccess then hides the tip again.
			if (mLoadType == 1 && mAdapter.getCount() == 0) {
				mSwipeRefreshLayout.setRefreshing(false);
				mRecyclerView.setVisibility(View.GONE);
				mEmptyTipView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onAuthFailure(int errorNo) {
			mRecyclerView.loadComplete();
			// A 403 logs the user out before the usual error display runs.
			if (errorNo == 403) {
				BullApplication.getInstance().logout(getFragmentRefer());
			}
			// With no rows to keep, the whole view turns into the tip; otherwise the existing rows
			// stay and only a toast is shown.
			if (mLoadType == 1 && mAdapter.getCount() == 0) {
				setErrorTip();
			} else if (NetworkUtil.isConnected(mActivity)) {
				UIUtils.INSTANCE.showShortMessage(mActivity, R.string.ali_service_error);
			} else {
				UIUtils.INSTANCE.showShortMessage(mActivity, R.string.no_net_error);
			}
		}

		@Override
		protected void onError(int errorNo, RequestError error) {
			mRecyclerView.loadComplete();
			if (mLoadType == 1 && mAdapter.getCount() == 0) {
				setErrorTip();
			} else if (NetworkUtil.isConnected(mActivity)) {
				UIUtils.INSTANCE.showShortMessage(mActivity, R.string.ali_service_error);
			} else {
				UIUtils.INSTANCE.showShortMessage(mActivity, R.string.no_net_error);
			}
		}

		@Override
		protected void onSuccess(WalletContent model) {
			// The response is stored even when null or unsuccessful, so a failed page leaves
			// mContent null or flagged and onMore then refuses further paging.
			mContent = model;
			mRecyclerView.loadComplete();
			mEmptyTipView.setVisibility(View.GONE);
			// The balance header is refreshed only on a first-page load, and mActivity must be an
			// IncomeTicketWalletActivity or this cast throws.
			if (model != null && mLoadType == 1) {
				((IncomeTicketWalletActivity) mActivity).updateBalance(mContent);
			}
			if (mContent != null && mContent.success && !CommonUtil.isEmpty(mContent.cards)) {
				mRecyclerView.setVisibility(View.VISIBLE);
				if (mLoadType == 1) {
					// A refresh clears the old rows before appending, so startPos below becomes 0
					// and only the new page counts as inserted.
					mAdapter.clean();
					mAdapter.notifyAllChanged();
				}
				int startPos = mAdapter.getCount();
				mAdapter.addAll(mContent.cards);
				mAdapter.notifyRangeInserted(startPos, mContent.cards.size());
				// The footer's no-more state follows lastPos == -1, the same end marker onMore
				// checks.
				mRecyclerView.updateLoadMoreStatus(mContent.lastPos == -1);
			} else {
				if (mLoadType == 1 && mAdapter.getCount() == 0) {
					setErrorTip();
				}
				mRecyclerView.setHideFooter();
			}
		}
	}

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
}
