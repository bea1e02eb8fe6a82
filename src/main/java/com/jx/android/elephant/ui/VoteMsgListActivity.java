// Written for the missing list of likes received (vote messages), written like its sibling CommentMsgListActivity.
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

// 获赞消息
public class VoteMsgListActivity extends BaseTitleBarActivity implements View.OnClickListener, BullRecyclerView.OnPullDownListener,
        LoadStatusView.OnLoadErrorListener {

    private BullRecyclerView mListView;//消息列表
    private SwipeRefreshLayout mRefreshLayout;
    private LoadStatusView mStatusView;

    private SimpleRecAdapter mAdapter;

    /**
     * Latest response, overwritten on each success even when null, which then blocks onMore until
     * a reload succeeds.
     */
    private SysMessageContent mContent;

    public static void invoke(Activity activity) {
        Intent intent = new Intent(activity, VoteMsgListActivity.class);
        activity.startActivity(intent);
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
        return "pmsg_vote";
    }

    /**
     * 加载消息
     */
    private void requestLoadData(int type) {
        new LoadDataTask(type).start(SysMessageContent.class);
    }

    private void initView() {
        initTitleBar().setTitle(R.string.s_msg_vote_me);
        mListView = (BullRecyclerView) findViewById(R.id.v_list);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_refresh_layout);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
        // Linear layout with a divider drawable between items.
        mListView.setMode(BullRecyclerView.MODE_LINEAR, R.drawable.bg_divider_vertical_tran_3, 0, 0);
        mListView.setSwipeRefreshLayout(mRefreshLayout);
        mAdapter = new SimpleRecAdapter(this, SimpleRecAdapter.VIEW_TYPE_VOTE_MESSAGE, getRefer());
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
        // Guard for paging: something must be listed and the previous response must name a next
        // position. With lastPos 60 the request asks for start=60; with -1 it is skipped.
        if (mAdapter != null && mAdapter.getCount() > 0 && mContent != null && mContent.lastPos != -1) {
            mListView.setShowFooter();
            requestLoadData(2);
        }
    }

    @Override
    public void onError() {
        // Both status-view retries restart from the first page, never a next page.
        requestLoadData(1);
    }

    @Override
    public void onEmptyError() {
        requestLoadData(1);
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * 加载消息网络请求
     */
    private class LoadDataTask extends GsonRequestWrapper<SysMessageContent> {

        /**
         * The default is replaced by the constructor; only 1 is a reload, and every other value
         * loads the next page.
         */
        private int mLoadType = 2;

        public LoadDataTask(int loadType) {
            mLoadType = loadType;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder builder = new ParamBuilder();
            //每次显示总数
            builder.append("size", 30);
            //当获取的内容是下添加，上拉加载时
            if (mContent != null && mLoadType != 1) {
                // Only next-page loads send start, and only when a previous response exists.
                builder.append("start", mContent.lastPos);
            }
            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().GET_VOTE_MESSAGE_URL);
        }

        @Override
        protected void onPreExecute() {
            if (mLoadType == 1) {
                // Status 0 appears only over an empty list, so existing items stay visible during
                // a refresh.
                if (CommonUtil.isEmpty(mAdapter.getList())) {
                    mStatusView.setStatus(0, getRefer());
                }
                mListView.setHideFooter();
            }
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            // The list's pending load is closed before the status view is changed, in every
            // outcome.
            mListView.loadComplete();
            mStatusView.setStatus(3, getRefer());
            if (errorCode == 403) {
                // A 403 logs the user out as well.
                BullApplication.getInstance().logout(getRefer());
            }
            mListView.setHideFooter();
            // Replaces the status only when a reload failed with nothing listed, choosing 2 if the
            // network is down and 1 otherwise.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(!NetworkUtil.isConnected(VoteMsgListActivity.this) ? 2 : 1, getRefer());
            }
        }

        @Override
        protected void onError(int errorCode, RequestError error) {
            mListView.loadComplete();
            mStatusView.setStatus(3, getRefer());
            mListView.setHideFooter();
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(!NetworkUtil.isConnected(VoteMsgListActivity.this) ? 2 : 1, getRefer());
            }
        }

        @Override
        protected void onSuccess(SysMessageContent resp) {
            //获取消息
            mContent = resp;
            mListView.loadComplete();
            // Only a reload clears the status view; a next-page load keeps its state.
            if (mLoadType == 1) {
                mStatusView.setStatus(3, getRefer());
            }
            if (mContent != null && !CommonUtil.isEmpty(mContent.messages)) {
                //消息有内容
                if (mLoadType == 1) {
                    mAdapter.setList(mContent.messages);
                } else {
                    mAdapter.addAll(mContent.messages);
                }
                mAdapter.notifyDataSetChanged();
                // Footer visibility follows the new lastPos.
                setFooter();
            } else {
                setEmptyView();
            }
        }

        /**
         * 无消息内容的处理
         */
        private void setEmptyView() {
            mListView.setHideFooter();
            // An empty next page only hides the footer, and an empty reload over existing items
            // keeps them, since setList is not reached.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(1, getRefer());
            }
        }


        /**
         * 消息底部提示
         */
        private void setFooter() {
            // A lastPos of -1 marks the final page.
            if (mContent.lastPos == -1) {
                mListView.setHideFooter();
            } else {
                mListView.setShowFooter();
            }
        }
    }

}
