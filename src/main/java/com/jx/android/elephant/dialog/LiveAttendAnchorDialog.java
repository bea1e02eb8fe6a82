/*
 * Shows a full-width dialog listing the anchors the user follows, loaded page by page from the
 * live focus list API. show() starts a refresh load, onRefresh repeats it, and onMore asks for the
 * next page when the list scrolls down. Each load is a LoadDataTask whose callbacks fill or append
 * to the adapter and update the footer and the empty or error text. The shared field mContent
 * keeps the last response, and its lastPos is the cursor for the next page, with -1 meaning no
 * more pages.
 */
package com.jx.android.elephant.dialog;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.CardContent;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.jx.android.elephant.ui.adapter.SimpleRecAdapter;
import com.jx.android.elephant.ui.widget.BullRecyclerView;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;

import unnamed.RequestError;

/**
 * 关注主播列表
 */

public class LiveAttendAnchorDialog extends Dialog implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BullRecyclerView.OnPullDownListener {
    // 关注主播列表
    private LinearLayout mRootView;
    private BullRecyclerView mListView;
    private SwipeRefreshLayout mRefreshLayout;
    private ImageView mCloseIv;
    private TextView mDataErrorTv;
    //关注主播的列表
    private SimpleRecAdapter mAdapter;
    private CardContent mContent;
    private BaseActivity mContext;

    //跳转的页面来源
    private String mRefer;

    /**
     * init runs inside the constructor, so the views and adapter exist before showDialog or show
     * can touch them. The refer string goes to both the adapter and the analytics event.
     */
    public LiveAttendAnchorDialog(@NonNull BaseActivity activity, String refer) {
        super(activity, R.style.all_screen_dialog_style);
        this.mRefer = refer;
        this.mContext = activity;
        init();
    }

    private void init() {
        setContentView(R.layout.include_live_attend_anchor_view);
        initWindow();
        mRootView = (LinearLayout) findViewById(R.id.v_live_attend_root);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_refresh_layout);
        mListView = (BullRecyclerView) findViewById(R.id.v_list);
        mCloseIv = (ImageView) findViewById(R.id.iv_close);
        mDataErrorTv = (TextView) findViewById(R.id.tv_data_error);
        mAdapter = new SimpleRecAdapter(mContext, 18, mRefer);
        mListView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
        mListView.setSwipeRefreshLayout(mRefreshLayout);
        mListView.setAdapter(mAdapter);
        registerListeners();
    }

    /**
     * The decor view padding is cleared and the width set to match the parent so the content spans
     * the screen, while the height wraps the list. A touch outside the window cancels the dialog.
     */
    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            // 去掉默认的Padding值，使对话框全屏
            window.getDecorView().setPadding(0, 0, 0, 0);
            // 获取和改变布局属性的对象
            WindowManager.LayoutParams wl = window.getAttributes();
            // 设置布局的宽为全屏
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            // 高度为包裹内容
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wl);
        }
        setCanceledOnTouchOutside(true);
    }

    /**
     * A click on the root layout or on the close icon dismisses the dialog, and the list's
     * load-more callback is onMore.
     */
    private void registerListeners() {
        mRootView.setOnClickListener(this);
        mCloseIv.setOnClickListener(this);
        mListView.setOnLoadMoreListener(this);
    }

    /**
     * Old cards are cleared before show() so a reopened dialog does not show the previous list
     * while the new refresh load runs.
     */
    public void showDialog() {
        Analytics.getInstance().event("btncli", "refer:" + mRefer, "type:" + "income");
        mAdapter.clean();
        mAdapter.notifyDataSetChanged();
        show();
    }

    /**
     * Every failure or empty result ends the list's loading state and hides the footer. Only a
     * refresh (type 1) goes on to clear the list and show the message, which is the error text
     * when error is true and the no-anchor text otherwise.
     */
    private void setEmptyView(int loadType, boolean error) {
        mListView.setHideFooter();
        mListView.loadComplete();
        if (loadType != 1) {
            return;
        }
        mAdapter.clean();
        mAdapter.notifyDataSetChanged();
        mDataErrorTv.setVisibility(View.VISIBLE);
        // A load more returns above and keeps the cards already listed. After the clean, the
        // count is always 0, so a refresh always sets the message text.
        if ((loadType == 1) && mAdapter.getCount() == 0) {
            if (error) {
                mDataErrorTv.setText(mContext.getString(R.string.s_video_diamond_error));
            } else {
                mDataErrorTv.setText(R.string.live_attend_no_anchor);
            }
        }
    }

    /**
     * A lastPos of -1 means the server has no further page, so the footer is hidden and onMore
     * will not start another load.
     */
    private void setFooter() {
        if (mContent.lastPos == -1) {
            mListView.setHideFooter();
        } else {
            mListView.setShowFooter();
        }
    }

    @Override
    public void show() {
        // When the activity is finishing, the dialog is not shown and no load starts, because the
        // refresh load is only started here.
        if (mContext != null && !mContext.isFinishing()) {
            super.show();
            new LoadDataTask(1).start(CardContent.class);
        }
    }

    @Override
    public void dismiss() {
        // Dismiss still runs while the activity is finishing, so its window does not leak; it is
        // skipped once the activity is destroyed.
        if (mContext != null && !mContext.isDestroyed()) {
            super.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mRootView) {
            dismiss();
        } else if (v == mCloseIv) {
            dismiss();
        }
    }

    @Override
    public void onRefresh() {
        new LoadDataTask(1).start(CardContent.class);
    }

    @Override
    public void onMore() {
        // Load more needs at least one card on screen and a cursor other than -1. mContent is null
        // until the first response arrives.
        if (mAdapter != null && mAdapter.getCount() > 0) {
            if (mContent != null && mContent.lastPos != -1) {
                new LoadDataTask(2).start(CardContent.class);
            }
        }
    }

    private class LoadDataTask extends GsonRequestWrapper<CardContent> {
        // 1: 刷新, 2: 加载更多
        private int mLoadType = 2;

        public LoadDataTask(int loadType) {
            this.mLoadType = loadType;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder params = new ParamBuilder();
            params.append("size", 10);
            // A refresh sends only size=10, so it restarts from the first page. If that response
            // has lastPos 10, the next load more sends size=10 and start=10.
            if (null != mContent && mLoadType != 1) {
                params.append("start", mContent.lastPos);
            }
            return WaquAPI.getInstance().parseGetUrl(params.getParamList(), WaquAPI.getInstance().LIVE_FOCUS_LIST);
        }

        @Override
        protected void onPreExecute() {
            // Only a refresh shows the swipe spinner. A load more relies on the list's footer
            // instead.
            if (mLoadType == 1) {
                mRefreshLayout.setRefreshing(true);
                mListView.setHideFooter();
            }
        }

        @Override
        protected void onAuthFailure(int errorNo) {
            // Auth failures are handled the same way as request errors.
            mListView.loadComplete();
            setEmptyView(mLoadType, true);
        }

        @Override
        protected void onError(int errorNo, RequestError error) {
            mListView.loadComplete();
            setEmptyView(mLoadType, true);
        }

        @Override
        protected void onSuccess(CardContent data) {
            // mContent is replaced even when the data is null or has no cards. A null result
            // leaves onMore with no cursor, so paging stops.
            mContent = data;
            mListView.loadComplete();
            if (mContent != null && !CommonUtil.isEmpty(mContent.cards)) {
                mDataErrorTv.setVisibility(View.GONE);
                // A refresh replaces the whole list, while a load more appends the new page after
                // the cards already shown.
                if (mLoadType == 1) {
                    mAdapter.setList(mContent.cards);
                } else {
                    mAdapter.addAll(mContent.cards);
                }
                mAdapter.notifyDataSetChanged();
                setFooter();
            } else {
                // An empty page after a load more only hides the footer and keeps the cards
                // already listed.
                if (mLoadType == 1) {
                    setEmptyView(mLoadType, false);
                }
                mListView.setHideFooter();
            }
        }
    }
}
