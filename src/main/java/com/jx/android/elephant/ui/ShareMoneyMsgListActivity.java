/*
 * Shows a paged list of dividend messages from the server, where the user pulls down to reload
 * from the start and scrolls to fetch the next page. onCreate builds the views, wires the
 * listeners and issues the first refresh, and every later load goes through requestLoadData, which
 * starts a new LoadDataTask. The task reads the shared mContent to build its URL and replaces it
 * with each response it receives, so mContent.lastPos carries the paging cursor from one response
 * to the next request. A lastPos of -1 hides the footer and makes onMore ignore further scroll
 * events.
 */
package com.jx.android.elephant.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.jx.android.elephant.BullApplication;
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

public class ShareMoneyMsgListActivity extends BaseTitleBarActivity implements View.OnClickListener, BullRecyclerView.OnPullDownListener, LoadStatusView.OnLoadErrorListener{

    private SwipeRefreshLayout mRefreshLayout;
    private BullRecyclerView mListView;
    private LoadStatusView mStatusView;

    private SimpleRecAdapter mAdapter;
    /**
     * Holds the last response and is replaced on every success, even a null one; its lastPos is
     * the start value for the next page, and while it is null onMore sends no request.
     */
    private SysMessageContent mContent;

    public static void invoke(Activity context) {
        Intent intent = new Intent(context, ShareMoneyMsgListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_sys_message_list);
        initView();
        registListener();
        requestLoadData(1);
    }

    @Override
    public String getRefer() {
        return "pmsg_dividend";
    }

    private void requestLoadData(int type) {
        new LoadDataTask(type).start(SysMessageContent.class);
    }

    private void initView() {
        initTitleBar().setTitle(R.string.s_msg_share_money);

        mListView = (BullRecyclerView)findViewById(R.id.v_list);
        mRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.v_refresh_layout);
        mStatusView = (LoadStatusView)findViewById(R.id.lsv_context);

        mListView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
        mListView.setSwipeRefreshLayout(mRefreshLayout);
        // The adapter holds every loaded row, and its getCount decides in each callback whether
        // the empty or error state may be shown.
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
        // Pages only when rows are already shown and the last response gave a cursor other than
        // -1, so a scroll before the first load or after the last page sends nothing.
        if (mAdapter != null && mAdapter.getCount() > 0
                && mContent != null && mContent.lastPos != -1) {
            mListView.setShowFooter();
            requestLoadData(2);
        }
    }

    /**
     * Both retry paths from the status view reload from the first page rather than repeating the
     * page that failed.
     */
    @Override
    public void onError() {
        requestLoadData(1);
    }

    @Override
    public void onEmptyError() {
        requestLoadData(1);
    }

    private class LoadDataTask extends GsonRequestWrapper<SysMessageContent> {

        // 1 = refresh, 2 = load more
        private int mLoadType = 2;

        public LoadDataTask(int loadType) {
            mLoadType = loadType;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder params = new ParamBuilder();
            params.append("size", 30);
            // A refresh leaves out start so the server begins at the first page, and a load-more
            // sends the previous lastPos; for example, if the last response had lastPos 30, the
            // next URL carries size=30 and start=30.
            if (mContent != null && mLoadType != 1) {
                params.append("start", mContent.lastPos);
            }
            return WaquAPI.getInstance().parseGetUrl(params.getParamList(), WaquAPI.getInstance().GET_DIVIDEND_MSG_URL);
        }

        @Override
        protected void onPreExecute() {
            // Only a refresh shows the spinner and hides the footer, while a load-more keeps the
            // footer that onMore already showed.
            if (mLoadType == 1) {
                mRefreshLayout.setRefreshing(true);
                mListView.setHideFooter();
            }
        }

        @Override
        protected void onAuthFailure(int errCode) {
            mListView.loadComplete();
            mStatusView.setStatus(3,getRefer());
            // A 403 also logs the user out, tagged with this screen's refer.
            if(errCode == 403){
                BullApplication.getInstance().logout(getRefer());
            }
            mListView.setHideFooter();
            // Status 3 set above is replaced only when a refresh leaves the list empty, with 1
            // when the device is connected and 2 when it is not, so existing rows stay visible
            // after a failure.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(ShareMoneyMsgListActivity.this) ? 1 : 2,getRefer());
            }
        }

        @Override
        protected void onError(int code, RequestError err) {
            mListView.loadComplete();
            mStatusView.setStatus(3,getRefer());
            mListView.setHideFooter();
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(ShareMoneyMsgListActivity.this) ? 1 : 2,getRefer());
            }
        }

        @Override
        protected void onSuccess(SysMessageContent content) {
            // Stored before the null check, so an empty or null response also resets the cursor
            // that onMore and generalUrl read.
            mContent = content;
            mListView.loadComplete();
            if (mLoadType == 1) {
                mStatusView.setStatus(3,getRefer());
            }
            if (mContent == null || CommonUtil.isEmpty(mContent.messages)) {
                setEmptyView();
            } else {
                // A refresh swaps in the new page and a load-more appends it, keeping earlier
                // pages in order.
                if (mLoadType == 1) {
                    mAdapter.setList(mContent.messages);
                } else {
                    mAdapter.addAll(mContent.messages);
                }
                mAdapter.notifyDataSetChanged();
                setFooter();
            }
        }

        private void setEmptyView() {
            mListView.setHideFooter();
            // An empty refresh does not call setList, so older rows stay on screen and the empty
            // state appears only when none were there.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(1,getRefer());
            }
        }

        private void setFooter() {
            // A lastPos of -1 hides the footer, matching the check in onMore that stops paging;
            // any other value keeps it shown.
            if (mContent.lastPos == -1) {
                mListView.setHideFooter();
            } else {
                mListView.setShowFooter();
            }
        }
    }
}
