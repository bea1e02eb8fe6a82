/*
 * Shows a paged list of gift messages in a recycler view with pull-to-refresh and load-more. Every
 * load runs through LoadDataTask, whose type sets the behaviour: 1 reloads the first page and
 * replaces the list, and any other value appends the page that starts at the previous response's
 * lastPos. The latest response is kept in mContent, which both onMore and the next URL read, and a
 * lastPos of -1 marks the end and hides the footer. Failures and an empty first page are shown in
 * the load-status view, whose retry callbacks start a fresh first-page load.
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

/**
 * 礼物消息
 *
 */
public class GiftMsgListActivity extends BaseTitleBarActivity implements View.OnClickListener,
        BullRecyclerView.OnPullDownListener, LoadStatusView.OnLoadErrorListener {

    private BullRecyclerView mListView;
    private LoadStatusView mStatusView;
    private SimpleRecAdapter mAdapter;
    /**
     * Holds the most recent response and is overwritten on every success, even with null; its
     * lastPos is the paging cursor.
     */
    private SysMessageContent mContent;
    private SwipeRefreshLayout mRefreshLayout;

    public static void invoke(Activity context) {
        Intent intent = new Intent(context, GiftMsgListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_sys_message_list);
        initView();
        registListener();
        // The first load uses type 1, so the request carries no start and the list is filled from
        // the first page.
        requestLoadData(1);
    }

    @Override
    public String getRefer() {
        return "pmsg_gift";
    }

    private void requestLoadData(int type) {
        new LoadDataTask(type).start(SysMessageContent.class);
    }

    private void initView() {
        initTitleBar().setTitle(R.string.s_msg_get_gift);
        mListView = (BullRecyclerView) findViewById(R.id.v_list);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_refresh_layout);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
        mListView.setMode(BullRecyclerView.MODE_LINEAR, R.drawable.bg_divider_vertical_tran_3, 0, 0);
        mListView.setSwipeRefreshLayout(mRefreshLayout);
        mAdapter = new SimpleRecAdapter(this, 10, getRefer());
        mListView.setAdapter(mAdapter);
    }

    private void registListener() {
        mListView.setOnLoadMoreListener(this);
        mStatusView.setLoadErrorListener(this);
    }

    @Override
    public void onRefresh() {
        requestLoadData(1);
    }

    @Override
    public void onMore() {
        // No request is made unless items are shown, a previous response exists and its lastPos is
        // not -1. For example, once a page returns lastPos -1, reaching the end of the list does
        // nothing.
        if (mAdapter != null && mAdapter.getCount() > 0 && mContent != null
                && mContent.lastPos != -1) {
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

    @Override
    public void onClick(View v) {

    }

    private class LoadDataTask extends GsonRequestWrapper<SysMessageContent> {

        /**
         * The default is always replaced by the constructor argument.
         */
        private int mLoadType = 2;

        public LoadDataTask(int type) {
            mLoadType = type;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder builder = new ParamBuilder();
            // Each page asks for 30 items. start is added only for non-refresh loads that follow a
            // response, so a first page that returned lastPos 30 leads to size 30 and start 30.
            builder.append("size", 30);
            if (mContent != null && mLoadType != 1) {
                builder.append("start", mContent.lastPos);
            }
            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().GET_GIFT_MESSAGE_URL);
        }

        @Override
        protected void onPreExecute() {
            // Setup applies to refreshes only, and the full-page status is shown only when the
            // adapter is empty, so existing items stay visible while a refresh runs.
            if (mLoadType == 1) {
                //如果缓存无数据，则显示Loading状态
                if (CommonUtil.isEmpty(mAdapter.getList())) {
                    mStatusView.setStatus(0, getRefer());
                }
                mListView.setHideFooter();
            }
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            mListView.loadComplete();
            mStatusView.setStatus(3, getRefer());
            if (errorCode == 403) {//403错误码为需要强制登录
                // The logout is tagged with this page's refer.
                BullApplication.getInstance().logout(getRefer());
            }
            mListView.setHideFooter();
            // The full-page status replaces the list only when a refresh leaves nothing shown: 1
            // when the device is connected, 2 when it is not.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(GiftMsgListActivity.this) ? 1 : 2, getRefer());
            }
        }

        @Override
        protected void onError(int errorCode, RequestError error) {
            mListView.loadComplete();
            mStatusView.setStatus(3, getRefer());
            mListView.setHideFooter();
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(GiftMsgListActivity.this) ?
                        1 : 2, getRefer());
            }
        }

        @Override
        protected void onSuccess(SysMessageContent content) {
            // Stored even when null; a null response then makes onMore refuse further pages
            // because its null check fails.
            GiftMsgListActivity.this.mContent = content;
            mListView.loadComplete();
            if (mLoadType == 1) {
                mStatusView.setStatus(3, getRefer());
            }
            if (GiftMsgListActivity.this.mContent != null && !CommonUtil
                    .isEmpty(GiftMsgListActivity.this.mContent.messages)) {
                // A refresh replaces the items and a load-more appends to them.
                if (mLoadType == 1) {
                    mAdapter.setList(GiftMsgListActivity.this.mContent.messages);
                } else {
                    mAdapter.addAll(GiftMsgListActivity.this.mContent.messages);
                }
                mAdapter.notifyDataSetChanged();
                setFooter();
            } else {
                setEmptyView();
            }
        }

        /**
         * On an empty load-more page only the footer is hidden. On an empty refresh with no items,
         * the status view is set to 1.
         */
        private void setEmptyView() {
            mListView.setHideFooter();
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(1, getRefer());
            }
        }

        private void setFooter() {
            // Called only after mContent has been checked as non-null with messages, so lastPos is
            // read without a further null check.
            if (GiftMsgListActivity.this.mContent.lastPos == -1) {
                mListView.setHideFooter();
            } else {
                mListView.setShowFooter();
            }
        }
    }
}
