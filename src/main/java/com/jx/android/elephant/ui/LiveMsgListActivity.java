/*
 * Shows a paged list of live messages in a pull-to-refresh list view. A LoadDataTask fetches 30
 * messages per request: type 1 reloads from the start and replaces the adapter contents, while
 * type 2 appends the next page. The activity and the task share mContent, whose lastPos is both
 * the cursor sent as "start" and the end-of-list signal when it is -1. Reloads are triggered on
 * creation, on pull-down and by the status view's retry callbacks; load-more is triggered by the
 * list's onMore callback.
 */
package com.jx.android.elephant.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.jx.android.elephant.R;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.SysMessageContent;
import com.jx.android.elephant.ui.abs.BaseTitleBarActivity;
import com.jx.android.elephant.ui.adapter.SimpleRecAdapter;
import com.jx.android.elephant.ui.widget.BullRecyclerView;
import com.jx.android.elephant.ui.widget.LoadStatusView;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

import unnamed.RequestError;

public class LiveMsgListActivity extends BaseTitleBarActivity implements View.OnClickListener,
		BullRecyclerView.OnPullDownListener, LoadStatusView.OnLoadErrorListener {

	private BullRecyclerView mListView;
	private SimpleRecAdapter mAdapter;
	/**
	 * Latest response; its lastPos feeds the next page request, and -1 means no further page.
	 */
	private SysMessageContent mContent;
	private SwipeRefreshLayout mRefreshLayout;
	private LoadStatusView mStatusView;
	
	public static void invoke(Activity activity) {
		Intent intent = new Intent(activity, LiveMsgListActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_sys_message_list);

		initView();
		registListener();

		// First load uses type 1, so no "start" parameter is sent.
		requestLoadData(1);
	}

	@Override
	public String getRefer() {
		return "pmsg_live";
	}

	/**
	 * @param type 1 reloads the list, 2 appends the next page
	 */
	private void requestLoadData(int type) {
		// request net
		new LoadDataTask(type).start(SysMessageContent.class);
	}

	private void initView() {
		/************** 初始化标题栏 **********************/
		initTitleBar().setTitle(R.string.s_msg_live);

		mListView = (BullRecyclerView) findViewById(R.id.v_list);
		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_refresh_layout);
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);

		mListView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
		mListView.setSwipeRefreshLayout(mRefreshLayout);

		mAdapter = new SimpleRecAdapter(this, 9, getRefer());
		mListView.setAdapter(mAdapter);
	}


	private void registListener() {
		mListView.setOnLoadMoreListener(this);
		mStatusView.setLoadErrorListener(this);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onRefresh() {
		requestLoadData(1);
	}

	@Override
	public void onMore() {
		// Load-more is skipped until a first page is shown, and once the server has marked the end
		// with lastPos -1.
		if (mAdapter == null || mAdapter.getCount() <= 0) {
			return;
		}
		// A null mContent here also follows an earlier success that returned null content.
		if (mContent == null || mContent.lastPos == -1) {
			return;
		}
		mListView.setShowFooter();
		requestLoadData(2);
	}

	@Override
	public void onError() {
		requestLoadData(1);
	}

	@Override
	public void onEmptyError() {
		requestLoadData(1);
	}

	
	private class LoadDataTask extends GsonRequestWrapper<SysMessageContent> {

		/**
		 * The default of 2 is always overwritten by the constructor.
		 */
		private int mLoadType = 2;

		public LoadDataTask(int loadType) {
			this.mLoadType = loadType;
		}

		@Override
		protected String generalUrl() {
			ParamBuilder paramBuilder = new ParamBuilder();
			paramBuilder.append("size", 30);
			
			// Only a load-more sends "start". For example, if the previous response had lastPos
			// 30, the next URL carries size=30 and start=30, while a reload sends only size=30.
			if (mContent != null && mLoadType != 1) {
				paramBuilder.append("start", mContent.lastPos);
			}

			return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(),
					WaquAPI.getInstance().GET_LIVE_MSG_URL);
		}

		@Override
		protected void onPreExecute() {
			// Load-more skips this because onMore has already shown the footer.
			if (mLoadType == 1) {
				mRefreshLayout.setRefreshing(true);
				mListView.setHideFooter();
			}
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			mListView.loadComplete();
			mStatusView.setStatus(3, getRefer());
			mListView.setHideFooter();
			// Identical to onError: the status view is set to 3 first, then switched to 1 or 2 by
			// connectivity, but only when a reload left the list empty.
			if (mLoadType == 1 && mAdapter.getCount() == 0) {
				mStatusView.setStatus(
						NetworkUtil.isConnected(LiveMsgListActivity.this) 
						? 1 : 2, getRefer());
			}
		}

		@Override
		protected void onError(int errorCode, RequestError e) {
			mListView.loadComplete();
			mStatusView.setStatus(3, getRefer());
			mListView.setHideFooter();
			if (mLoadType == 1 && mAdapter.getCount() == 0) {
				mStatusView.setStatus(
						NetworkUtil.isConnected(LiveMsgListActivity.this) 
						? 1 : 2, getRefer());
			}
		}

		@Override
		protected void onSuccess(SysMessageContent content) {
			// Stored before the emptiness check, so even an empty or null result replaces the
			// paging cursor.
			mContent = content;
			mListView.loadComplete();
			if (mLoadType == 1) {
				mStatusView.setStatus(3, getRefer());
			}

			if (mContent != null && !CommonUtil.isEmpty(mContent.messages)) {
				if (mLoadType == 1) {
					// A reload replaces the list and a load-more appends to it.
					mAdapter.setList(mContent.messages);
				} else {
					mAdapter.addAll(mContent.messages);
				}

				mAdapter.notifyDataSetChanged();
				setFooter();
			} else {
				setEmptyView();
			}
		}

		private void setEmptyView() {
			mListView.setHideFooter();
			// An empty load-more leaves the current rows visible and only hides the footer.
			if (mLoadType == 1 && mAdapter.getCount() == 0) {
				mStatusView.setStatus(1, getRefer());
			}
		}

		private void setFooter() {
			// The footer stays visible only while another page can be requested.
			if (mContent.lastPos == -1) {
				mListView.setHideFooter();
			} else {
				mListView.setShowFooter();
			}
		}
	}
	
}
