/*
 * Lists the users muted in one live's chat room, fetched from FORBID_LIST with the room's
 * chatroomId as groupId and shown through SimpleRecAdapter in a pull-to-refresh list. Every load
 * goes through requestLoadData, which starts a LoadDataTask tagged 1 for a fresh load (first open,
 * swipe refresh, retry from the status view) or 2 for the next page. The task holds the activity
 * weakly and writes its results back into mContent, mAdapter, mListView and mStatusView.
 * mContent.lastPos decides whether the footer shows and whether onMore may ask for another page.
 */
package com.jx.android.elephant.live.txy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.jx.android.elephant.R;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.UserContent;
import com.jx.android.elephant.ui.abs.BaseTitleBarActivity;
import com.jx.android.elephant.ui.adapter.SimpleRecAdapter;
import com.jx.android.elephant.ui.widget.BullRecyclerView;
import com.jx.android.elephant.ui.widget.LoadStatusView;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

import java.lang.ref.WeakReference;

import unnamed.RequestError;

/**
 * @detail 禁言列表
 */
public class ForbidListActivity extends BaseTitleBarActivity implements View.OnClickListener, BullRecyclerView.OnPullDownListener, LoadStatusView.OnLoadErrorListener {

    private BullRecyclerView mListView;
    private SwipeRefreshLayout mRefreshLayout;
    private SimpleRecAdapter mAdapter;
    private LoadStatusView mStatusView;
    private UserContent mContent;
    /**
     * Supplies chatroomId for the request URL; it is read in initExtra before the first load
     * starts.
     */
    private Live mLive;

    public static void invoke(Activity activity, Live live) {
        Intent intent = new Intent(activity, ForbidListActivity.class);
        intent.putExtra("extra_live", live);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_sys_message_list);
        initExtra();
        // initView must create the adapter and status view before requestLoadData, because the
        // task's onPreExecute reads both.
        initView();
        registListener();
        requestLoadData(1);
    }

    private void initExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            mLive = (Live) intent.getSerializableExtra("extra_live");
        }
    }


    @Override
    public String getRefer() {
        return "pforid_speak";
    }

    private void requestLoadData(int loadType) {
        new LoadDataTask(this, loadType).start(UserContent.class);
    }

    /**
     * A static nested class holding a WeakReference, so a pending request keeps no strong hold on
     * the activity; every callback returns early once the activity is gone or finishing.
     */
    private static class LoadDataTask extends GsonRequestWrapper<UserContent> {
        private WeakReference<ForbidListActivity> mWeak;

        // 1 = initial load, 2 = load more
        private int mLoadType = 2;

        public LoadDataTask(ForbidListActivity activity, int loadType) {
            mLoadType = loadType;
            mWeak = new WeakReference<>(activity);
        }

        @Override
        protected String generalUrl() {
            // The empty URL is what comes back when the activity is no longer available.
            String url = "";
            if (mWeak == null || mWeak.get() == null || mWeak.get().isFinishing())
                return url;
            ForbidListActivity activity = mWeak.get();
            ParamBuilder builder = new ParamBuilder();
            // The chat room id, read from the live that was passed in; a load-more also sends where
            // the next page starts.
            builder.append("groupId", activity.mLive.chatroomId);
            if (activity.mContent != null && mLoadType != 1) {
                builder.append("start", activity.mContent.lastPos);
            }

            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().FORBID_LIST);
        }

        @Override
        protected void onPreExecute() {
            if (mWeak == null || mWeak.get() == null || mWeak.get().isFinishing())
                return;
            ForbidListActivity activity = mWeak.get();
            if (mLoadType == 1) {
                // 若列表有数据，不清空显示
                if (CommonUtil.isEmpty(activity.mAdapter.getList())) {
                    activity.mStatusView.setStatus(0, activity.getRefer());
                }
                // A fresh load hides the footer up front; setFooter shows it again after a
                // successful page that is not the last.
                activity.mListView.setHideFooter();
            }
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            // Auth failures take the same path as any other error, with no RequestError attached.
            onError(errorCode, null);
        }

        @Override
        protected void onError(int errorCode, RequestError error) {
            if (mWeak == null || mWeak.get() == null || mWeak.get().isFinishing())
                return;

            ForbidListActivity activity = mWeak.get();
            activity.mListView.loadComplete();
            // Status 3 is set every time, then replaced for a fresh load that left the adapter
            // empty: 1 when the device is connected, 2 when it is not.
            activity.mStatusView.setStatus(3, activity.getRefer());
            activity.mListView.setHideFooter();
            if (mLoadType == 1 && activity.mAdapter.getCount() == 0) {
                int status = NetworkUtil.isConnected(activity) ? 1 : 2;
                activity.mStatusView.setStatus(status, activity.getRefer());
            }
        }

        @Override
        protected void onSuccess(UserContent request) {
            if (mWeak == null || mWeak.get() == null || mWeak.get().isFinishing())
                return;

            ForbidListActivity activity = mWeak.get();
            // The response is stored before the empty check, so onMore and setFooter always see
            // the newest page's lastPos.
            activity.mContent = request;
            activity.mListView.loadComplete();
            if (mLoadType == 1) {
                activity.mStatusView.setStatus(3, activity.getRefer());
            }

            // A null response or empty userFaces ends the load here. A successful empty refresh
            // clears the old rows, and status 1 appears only when the adapter is empty.
            if (activity.mContent == null || CommonUtil.isEmpty(activity.mContent.userFaces)) {
                setEmptyView();
                return;
            }
            // Type 1 replaces the whole list and type 2 appends the new page after the rows
            // already loaded.
            if (mLoadType == 1) {
                activity.mAdapter.setList(activity.mContent.userFaces);
            } else {
                activity.mAdapter.addAll(activity.mContent.userFaces);
            }
            activity.mAdapter.notifyDataSetChanged();
            setFooter();
        }

        private void setEmptyView() {
            if (mWeak == null || mWeak.get() == null || mWeak.get().isFinishing())
                return;

            ForbidListActivity activity = mWeak.get();
            activity.mListView.setHideFooter();
            if (mLoadType == 1 && activity.mContent != null && activity.mContent.success) {
                activity.mAdapter.clean();
                activity.mAdapter.notifyDataSetChanged();
            }
            if (mLoadType == 1 && activity.mAdapter.getCount() == 0) {
                activity.mStatusView.setStatus(1, activity.getRefer());
            }
        }

        private void setFooter() {
            if (mWeak == null || mWeak.get() == null || mWeak.get().isFinishing())
                return;

            ForbidListActivity activity = mWeak.get();
            // A lastPos of -1 marks the last page; any other value keeps the footer visible so
            // that onMore can continue.
            if (activity.mContent.lastPos == -1) {
                activity.mListView.setHideFooter();
            } else {
                activity.mListView.setShowFooter();
            }
        }
    }

    private void initView() {
        initTitleBar().setTitle(R.string.s_no_speaking_list);
        mListView = (BullRecyclerView) findViewById(R.id.v_list);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_refresh_layout);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
        mListView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
        mListView.setSwipeRefreshLayout(mRefreshLayout);
        mAdapter = new SimpleRecAdapter(this, 12, getRefer());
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
        // Paging is skipped before any row is shown, before a response has been stored, or once
        // lastPos is -1, so a page request never runs ahead of the first load.
        if (mAdapter == null || mAdapter.getCount() <= 0 || mContent == null || mContent.lastPos == -1)
            return;

        mListView.setShowFooter();
        requestLoadData(2);
    }

    /**
     * Both retry callbacks from the status view start again with a fresh load of type 1.
     */
    @Override
    public void onError() {
        requestLoadData(1);
    }

    @Override
    public void onEmptyError() {
        requestLoadData(1);
    }
}
