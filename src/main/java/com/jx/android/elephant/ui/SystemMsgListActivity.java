/*
 * Shows a paged list of system messages that refreshes from the start on pull-down and appends the
 * next page on scroll. onCreate builds the views, wires the listeners and issues the first
 * refresh, and every later load starts a new LoadDataTask through requestLoadData. The task builds
 * its URL from the shared mContent and overwrites it with each response, so the lastPos of one
 * response becomes the start of the next request, and a lastPos of -1 ends paging. Rows are spaced
 * by a divider drawable.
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

public class SystemMsgListActivity extends BaseTitleBarActivity implements View.OnClickListener, BullRecyclerView.OnPullDownListener, LoadStatusView.OnLoadErrorListener{

    private SwipeRefreshLayout mRefreshLayout;
    private BullRecyclerView mListView;
    private LoadStatusView mStatusView;

    private SimpleRecAdapter mAdapter;
    /**
     * The response of the most recent successful load, including a null one; onMore refuses to
     * page while it is null, and its lastPos feeds the start parameter.
     */
    private SysMessageContent mContent;

    public static void invoke(Activity context) {
        Intent intent = new Intent(context, SystemMsgListActivity.class);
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
        return "pmsg_sys";
    }

    private void requestLoadData(int type) {
        new LoadDataTask(type).start(SysMessageContent.class);
    }

    private void initView() {
        initTitleBar().setTitle(R.string.s_msg_community);

        mListView = (BullRecyclerView)findViewById(R.id.v_list);
        mRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.v_refresh_layout);
        mStatusView = (LoadStatusView)findViewById(R.id.lsv_context);

        // Unlike the dividend list, rows here are separated by the given divider drawable.
        mListView.setMode(BullRecyclerView.MODE_LINEAR, R.drawable.bg_divider_vertical_tran_3, 0, 0);
        mListView.setSwipeRefreshLayout(mRefreshLayout);
        // Every loaded message lives in this adapter, and its count decides whether the status
        // view may cover the list after a load.
        mAdapter = new SimpleRecAdapter(this, 2, getRefer());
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
        // Loads more only if rows exist and the last response did not end with lastPos -1;
        // otherwise the scroll is ignored and no footer appears.
        if (mAdapter != null && mAdapter.getCount() > 0
                && mContent != null && mContent.lastPos != -1) {
            mListView.setShowFooter();
            requestLoadData(2);
        }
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

        // 1 = refresh, 2 = load more
        private int mLoadType = 2;

        public LoadDataTask(int loadType) {
            mLoadType = loadType;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder params = new ParamBuilder();
            params.append("size", 30);
            // The start cursor goes out only on load-more; for example, after a response with
            // lastPos 60 the next request asks for size=30 starting at 60, while a refresh asks
            // for the first 30.
            if (mContent != null && mLoadType != 1) {
                params.append("start", mContent.lastPos);
            }
            return WaquAPI.getInstance().parseGetUrl(params.getParamList(), WaquAPI.getInstance().GET_SYS_MESSAGE_URL);
        }

        @Override
        protected void onPreExecute() {
            if (mLoadType == 1) {
                // A refresh over an empty list puts the status view into state 0 instead of a
                // spinner, and a refresh with rows keeps them visible; both hide the footer.
                if (CommonUtil.isEmpty(mAdapter.getList())) {
                    mStatusView.setStatus(0,getRefer());
                }
                mListView.setHideFooter();
            }
        }

        @Override
        protected void onAuthFailure(int errCode) {
            mListView.loadComplete();
            mStatusView.setStatus(3,getRefer());
            // On 403 the user is also logged out under this screen's refer.
            if(errCode == 403){
                BullApplication.getInstance().logout(getRefer());
            }
            mListView.setHideFooter();
            // The state 3 set above is overwritten only if a refresh left nothing to show, with 1
            // when connected or 2 when offline, so a failed load-more never hides existing rows.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(SystemMsgListActivity.this) ? 1 : 2,getRefer());
            }
        }

        @Override
        protected void onError(int code, RequestError err) {
            mListView.loadComplete();
            mStatusView.setStatus(3,getRefer());
            mListView.setHideFooter();
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(SystemMsgListActivity.this) ? 1 : 2,getRefer());
            }
        }

        @Override
        protected void onSuccess(SysMessageContent content) {
            // Assigned before checking for null or empty, so even an empty page resets the cursor
            // that later requests use.
            mContent = content;
            mListView.loadComplete();
            if (mLoadType == 1) {
                mStatusView.setStatus(3,getRefer());
            }
            if (mContent == null || CommonUtil.isEmpty(mContent.messages)) {
                setEmptyView();
            } else {
                // A refresh replaces the rows with this page, and a load-more adds them after the
                // ones already shown.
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
            // An empty result on refresh keeps any earlier rows, because setList is skipped; state
            // 1 appears only when the list was already empty.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(1,getRefer());
            }
        }

        private void setFooter() {
            // The footer stays visible while more pages exist and hides when lastPos is -1,
            // matching the stop condition in onMore.
            if (mContent.lastPos == -1) {
                mListView.setHideFooter();
            } else {
                mListView.setShowFooter();
            }
        }
    }
}
