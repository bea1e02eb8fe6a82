/*
 * Shows a paged list of invited friends with a header tip and a total count, and opens a web page
 * for inviting more friends. Every load goes through LoadDataTask with a load type: 1 reloads from
 * the start and 2 appends the next page. Pull-to-refresh and both error-retry callbacks request
 * type 1, while reaching the list end requests type 2. The last successful response is kept in
 * mContent, and its lastPos both serves as the next page's start value and, when -1, marks that no
 * pages remain.
 */
package com.jx.android.elephant.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.InviteFriendContent;
import com.jx.android.elephant.ui.abs.BaseTitleBarActivity;
import com.jx.android.elephant.ui.adapter.SimpleRecAdapter;
import com.jx.android.elephant.ui.widget.BullRecyclerView;
import com.jx.android.elephant.ui.widget.LoadStatusView;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

import unnamed.RequestError;

/**
 * A list screen that acts as its own click, pull and load-error listener, so all reload triggers
 * end in requestLoadData.
 */
public class InviteFriendListActivity extends BaseTitleBarActivity implements View.OnClickListener,
        BullRecyclerView.OnPullDownListener, LoadStatusView.OnLoadErrorListener {

    public static void invoke(Activity context) {
        Intent inviteIntent = new Intent(context, InviteFriendListActivity.class);
        context.startActivity(inviteIntent);
    }

    private BullRecyclerView mListView;
    private LoadStatusView mStatusView;
    private TextView mInviteTipTv;
    private TextView mInviteCountTv;

    private SwipeRefreshLayout mRefreshLayout;

    private SimpleRecAdapter mAdapter;
    private InviteFriendContent mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_invite_friend_list);
        initView();
        registerListener();
        requestLoadData(1);
    }

    @Override
    public String getRefer() {
        return "friends";
    }

    /**
     * A new task is built per request because each carries its own load type; 1 means full reload
     * and any other value means append.
     */
    private void requestLoadData(int loadType) {
        LoadDataTask loadDataTask = new LoadDataTask(loadType);
        loadDataTask.start(InviteFriendContent.class);
    }

    private void initView() {
        initTitleBar().setTitle(R.string.s_invite_friend);

        mListView = (BullRecyclerView) findViewById(R.id.v_list);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_refresh_layout);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
        mInviteTipTv = (TextView) findViewById(R.id.iv_invite_tip);
        mInviteCountTv = (TextView) findViewById(R.id.tv_invite_friend_count);
        mInviteCountTv.setText(String.format(getString(R.string.s_invite_friend_count_tip), 0));

        // The adapter starts empty; rows arrive only through setList or addAll in
        // LoadDataTask.onSuccess.
        mAdapter = new SimpleRecAdapter(this, 8, getRefer());
        mListView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);

        mListView.setSwipeRefreshLayout(mRefreshLayout);
        mListView.setAdapter(mAdapter);
    }

    private void registerListener() {
        mInviteTipTv.setOnClickListener(this);
        mListView.setOnLoadMoreListener(this);
        mStatusView.setLoadErrorListener(this);
    }

    @Override
    public void onRefresh() {
        requestLoadData(1);
    }

    @Override
    public void onMore() {
        // Paging is refused while nothing has loaded yet or when the last response's lastPos is
        // -1, so no request is sent past the final page.
        if (mAdapter == null || mAdapter.getCount() <= 0 || mContent == null
                || mContent.lastPos == -1) {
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


    @Override
    public void onClick(View view) {
        if(view == mInviteTipTv){
            Message message = new Message();
            // The invite page URL is a format template filled with the current user's roomId, so a
            // logged-in session is assumed here.
            message.url = String.format(WaquAPI.getInstance().TASK_INVITE_FRIEND, Session.getInstance().getCurUserInfo().roomId);
            message.title = getString(R.string.task_invite_friend);
            message.refer = "invite";
            message.source = getRefer();
            CommonWebviewActivity.invoke(this, message);
            Analytics.getInstance().event("btncli", "type:invite","refer:"+getRefer());
        }
    }

    /**
     * Fetches one page of up to 30 invited users and applies it to the list, footer and status
     * view according to its load type.
     */
    private class LoadDataTask extends GsonRequestWrapper<InviteFriendContent> {
        /**
         * The default of 2 is always replaced by the constructor argument.
         */
        private int mLoadType = 2;

        public LoadDataTask(int type) {
            mLoadType = type;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder params = new ParamBuilder();
            params.append("size", 30);

            // A reload sends no start value so the server returns the first page; an append
            // continues from the previous response's lastPos, e.g. lastPos 30 asks for the page
            // starting at 30.
            if (mContent != null && mLoadType != 1) {
                params.append("start", mContent.lastPos);
            }
            return WaquAPI.getInstance().parseGetUrl(params.getParamList(),
                    WaquAPI.getInstance().GET_INVITE_LIST_URL);
        }

        @Override
        protected void onPreExecute() {
            // Only a full reload shows the refresh spinner; an append relies on the footer that
            // onMore already showed.
            if (mLoadType == 1) {
                mRefreshLayout.setRefreshing(true);
                mListView.setHideFooter();
            }
        }


        @Override
        protected void onAuthFailure(int code) {
            mListView.loadComplete();
            mStatusView.setStatus(3, getRefer());
            mListView.setHideFooter();
            // A failure only replaces the list with a full-screen status when a reload fails and
            // nothing is shown yet, choosing status 1 when connected and 2 when offline; a failed
            // append keeps the existing rows.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(InviteFriendListActivity.this) ? 1
                        : 2, getRefer());
            }
        }

        @Override
        protected void onError(int code, RequestError error) {
            mListView.loadComplete();
            mStatusView.setStatus(3, getRefer());
            mListView.setHideFooter();
            // Same rule as onAuthFailure: existing rows stay visible, and only an empty list after
            // a failed reload gets a connectivity-based status.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(InviteFriendListActivity.this) ? 1
                        : 2, getRefer());
            }
        }

        @Override
        protected void onSuccess(InviteFriendContent content) {
            // The response is stored before any check, so even a null or empty page replaces
            // mContent and its lastPos.
            mContent = content;
            mListView.loadComplete();
            // Header text and the total count are only refreshed on a reload; the title is kept
            // unless the server sends a non-empty one.
            if(mLoadType == 1){
                if(mContent != null) {
                    if (StringUtil.isNotNull(mContent.title)) {
                        mInviteTipTv.setText(mContent.title);
                    }
                    mInviteCountTv.setText(String.format(getString(R.string.s_invite_friend_count_tip), mContent.total));
                }
            }
            if (mLoadType == 1) {
                mStatusView.setStatus(3, getRefer());
            }
            if (mContent != null && !CommonUtil.isEmpty(mContent.users)) {
                if (mLoadType == 1) {
                    // A reload replaces all rows while an append adds to the end, so duplicate
                    // pages would show twice if the same start were sent again.
                    mAdapter.setList(mContent.users);
                } else {
                    mAdapter.addAll(mContent.users);
                }
                mAdapter.notifyDataSetChanged();
                setFooter();
            } else {
                if (mLoadType == 1) {
                    // An empty reload shows the empty status; an empty append just hides the
                    // footer.
                    setEmptyView();
                } else {
                    mListView.setHideFooter();
                }
            }
        }

        /**
         * 列表加载为空时设置
         */
        private void setEmptyView() {
            mListView.setHideFooter();
            // The status is set to 1 only when the adapter holds no rows at all.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(1, getRefer());
            }
        }

        /**
         * 处理底部显示
         */
        private void setFooter() {
            // Called only after a non-empty page, so mContent is not null here; lastPos -1 means
            // the server has no further page.
            if (mContent.lastPos == -1) {
                mListView.setHideFooter();
            } else {
                mListView.setShowFooter();
            }
        }
    }

}
