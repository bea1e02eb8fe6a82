/*
 * Shows the server's list of follow-me messages in a pull-to-refresh list and pages through it 30
 * at a time. Every load goes through a new LoadDataTask. Type 1 reloads from the first page and
 * replaces the adapter's list. Type 2 asks for the page starting at the previous response's
 * lastPos and appends it. The field mContent holds the latest response and is shared by the
 * activity and the task; its lastPos is both the paging cursor and, at -1, the end marker. The
 * first load runs at the end of onCreate, after the views and listeners exist.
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

// 关注消息
public class AttentionMsgListActivity extends BaseTitleBarActivity implements View.OnClickListener, BullRecyclerView.OnPullDownListener,
        LoadStatusView.OnLoadErrorListener {

    private BullRecyclerView mListView;//消息列表
    private SwipeRefreshLayout mRefreshLayout;
    private LoadStatusView mStatusView;

    private SimpleRecAdapter mAdapter;

    /**
     * Replaced by every successful response, even a null or empty one, so a null result stops
     * onMore until a reload succeeds.
     */
    private SysMessageContent mContent;

    public static void invoke(Activity activity) {
        Intent intent = new Intent(activity, AttentionMsgListActivity.class);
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
        return "pmsg_fans";
    }

    /**
     * 加载消息
     */
    private void requestLoadData(int type) {
        new LoadDataTask(type).start(SysMessageContent.class);
    }

    private void initView() {
        initTitleBar().setTitle(R.string.s_msg_attention_me);
        mListView = (BullRecyclerView) findViewById(R.id.v_list);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_refresh_layout);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
        mListView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
        mListView.setSwipeRefreshLayout(mRefreshLayout);
        mAdapter = new SimpleRecAdapter(this, 4, getRefer());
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
        // Loads more only when items are already shown and the last response has a further page.
        // For example, after a first page with lastPos 30 the next request carries start=30, while
        // lastPos -1 does nothing.
        if (mAdapter != null && mAdapter.getCount() > 0 && mContent != null && mContent.lastPos != -1) {
            mListView.setShowFooter();
            requestLoadData(2);
        }
    }

    @Override
    public void onError() {
        // Retry from the status view always restarts from the first page.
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
         * Always overwritten by the constructor; 1 means reload, and any other value is treated as
         * a next-page load.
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
            //根据获取的内容判断是下添加，上拉加载
            if (mContent != null && mLoadType != 1) {
                // Omitted on reloads, so the server returns the first page.
                builder.append("start", mContent.lastPos);
            }
            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().GET_FOLLOW_ME_MESSAGE_URL);
        }

        @Override
        protected void onPreExecute() {
            if (mLoadType == 1) {
                // The loading status is only shown over an empty list, so a refresh keeps the
                // current items visible.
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
            // A 403 also logs the user out, tagged with this screen's refer.
            if (errorCode == 403) {
                BullApplication.getInstance().logout(getRefer());
            }
            mListView.setHideFooter();
            // Only a failed reload with nothing shown replaces the status: 2 when the device is
            // offline, 1 otherwise. A failed next-page load keeps the items already listed.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(!NetworkUtil.isConnected(AttentionMsgListActivity.this) ? 2 : 1, getRefer());
            }
        }

        @Override
        protected void onError(int errorCode, RequestError error) {
            mListView.loadComplete();
            mStatusView.setStatus(3, getRefer());
            mListView.setHideFooter();
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(!NetworkUtil.isConnected(AttentionMsgListActivity.this) ? 2 : 1, getRefer());
            }
        }


        @Override
        protected void onSuccess(SysMessageContent resp) {
            //获取消息
            mContent = resp;
            mListView.loadComplete();
            // The status view is reset only on reloads; next-page loads leave it untouched.
            if (mLoadType == 1) {
                mStatusView.setStatus(3, getRefer());
            }
            if (mContent != null && !CommonUtil.isEmpty(mContent.messages)) {
                // A reload replaces the list, and a next-page load appends to it.
                if (mLoadType == 1) {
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
            // An empty page only shows status 1 after a reload into an empty list. An empty reload
            // over existing items leaves them in place, since setList is not called.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(1, getRefer());
            }
        }

        private void setFooter() {
            if (mContent.lastPos == -1) {
                mListView.setHideFooter();
            } else {
                mListView.setShowFooter();
            }
        }
    }

}
