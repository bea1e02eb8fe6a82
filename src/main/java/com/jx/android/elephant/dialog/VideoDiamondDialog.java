/*
 * Full-width dialog listing users' diamond contributions for one video, paged with the server's
 * lastPos cursor. showDialog resets the view for a new video and starts a first-page load;
 * onRefresh reloads the first page and onMore asks for the next one while a cursor remains. Each
 * LoadDataTask captures the video current at its creation and drops its result if showDialog has
 * switched videos since. mContent holds the last successful page, supplying the start cursor and
 * the end test.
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
import com.jx.android.elephant.content.VideoDiamondContent;
import com.jx.android.elephant.model.CoinVideo;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.jx.android.elephant.ui.adapter.SimpleRecAdapter;
import com.jx.android.elephant.ui.widget.BullRecyclerView;
import com.jx.android.elephant.utils.UIUtils;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;

import unnamed.RequestError;

/**
 * 视频钻石贡献列表（video/reward/detail.json），加载后更新视频的钻石总数
 */
public class VideoDiamondDialog extends Dialog implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BullRecyclerView.OnPullDownListener {
    private LinearLayout mRootView;
    private BullRecyclerView mListView;
    private SwipeRefreshLayout mRefreshLayout;
    private ImageView mCloseIv;
    private TextView mTotalTv;
    private TextView mDataErrorTv;
    private SimpleRecAdapter mAdapter;
    /**
     * Null after showDialog until the first successful load, which keeps onMore from paging and
     * makes requests start at the first page.
     */
    private VideoDiamondContent mContent;
    private BaseActivity mContext;
    /**
     * LoadDataTask compares its captured video with this field by reference to discard results for
     * a previous video.
     */
    private CoinVideo mVideo;

    //跳转的页面来源
    private String mRefer;

    public VideoDiamondDialog(@NonNull BaseActivity activity, String refer) {
        super(activity, R.style.all_screen_dialog_style);
        this.mRefer = refer;
        this.mContext = activity;
        // Views and listeners are set up once here; showDialog can then be called again for other
        // videos.
        init();
    }

    private void init() {
        setContentView(R.layout.include_video_diamond_view);
        initWindow();
        mRootView = (LinearLayout) findViewById(R.id.v_video_diamond_root);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_refresh_layout);
        mListView = (BullRecyclerView) findViewById(R.id.v_list);
        mCloseIv = (ImageView) findViewById(R.id.iv_close);
        mTotalTv = (TextView) findViewById(R.id.tv_video_diamond_total);
        mDataErrorTv = (TextView) findViewById(R.id.tv_data_error);
        mAdapter = new SimpleRecAdapter(mContext, SimpleRecAdapter.VIEW_TYPE_VIDEO_DIAMOND, mRefer);
        mListView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
        mListView.setSwipeRefreshLayout(mRefreshLayout);
        mListView.setAdapter(mAdapter);
        // Clicks on the root layout that no child takes, and clicks on the close icon, both reach
        // onClick and dismiss.
        mRootView.setOnClickListener(this);
        mCloseIv.setOnClickListener(this);
        // The dialog receives BullRecyclerView's load-more callback as onMore.
        mListView.setOnLoadMoreListener(this);
    }

    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            // 去掉默认的Padding值，宽度全屏
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wl);
        }
        setCanceledOnTouchOutside(true);
    }

    public void showDialog(CoinVideo video) {
        // A null video or a finishing activity returns without showing anything.
        if (video == null || mContext == null || mContext.isFinishing()) {
            return;
        }
        // Logs a click event tagged with the refer and type video_diamond each time the dialog
        // opens for a video.
        Analytics.getInstance().event("btncli", "refer:" + mRefer, "type:" + "video_diamond");
        mVideo = video;
        // Dropping the previous page blocks onMore and makes the next request start from the first
        // page.
        mContent = null;
        // Shows the total the video already carries; a successful refresh replaces it with the
        // server's value.
        mTotalTv.setText(mContext.getString(R.string.video_diamond_total, UIUtils.INSTANCE.getDouble2String(video.totalDiamond)));
        mDataErrorTv.setVisibility(View.GONE);
        mAdapter.clean();
        mAdapter.notifyDataSetChanged();
        show();
        // First-page request for the video just set; an older task still in flight for a previous
        // video finds mVideo changed and ignores its result.
        new LoadDataTask(1).start(VideoDiamondContent.class);
    }

    @Override
    public void dismiss() {
        // Once the activity is destroyed, dismiss does nothing.
        if (mContext != null && !mContext.isDestroyed()) {
            super.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mRootView || v == mCloseIv) {
            dismiss();
        }
    }

    @Override
    public void onRefresh() {
        new LoadDataTask(1).start(VideoDiamondContent.class);
    }

    @Override
    public void onMore() {
        // Pages only when rows are shown, a page has loaded and its lastPos is not -1, which marks
        // the last page.
        if (mAdapter.getCount() > 0 && mContent != null && mContent.lastPos != -1) {
            new LoadDataTask(2).start(VideoDiamondContent.class);
        }
    }

    /**
     * Clears the rows and shows the message view, with the error text after a failed first page
     * and the empty text when the first page has no users.
     */
    private void setEmptyView(boolean error) {
        mListView.setHideFooter();
        mAdapter.clean();
        mAdapter.notifyDataSetChanged();
        mDataErrorTv.setVisibility(View.VISIBLE);
        mDataErrorTv.setText(error ? R.string.s_video_diamond_error : R.string.video_diamond_empty);
    }

    private class LoadDataTask extends GsonRequestWrapper<VideoDiamondContent> {
        // 1: 刷新, 2: 加载更多
        private int mLoadType;
        private CoinVideo mLoadVideo;

        LoadDataTask(int loadType) {
            this.mLoadType = loadType;
            // Captured at construction, so the url and the stale-result checks use this video even
            // if mVideo changes later.
            this.mLoadVideo = mVideo;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder params = new ParamBuilder();
            params.append("wid", mLoadVideo.wid);
            params.append("size", 20);
            // A refresh never sends start and gets the first page; load-more sends the last page's
            // cursor. Example: after a page whose lastPos is 20, onMore requests wid, size 20 and
            // start 20.
            if (mContent != null && mLoadType != 1) {
                params.append("start", mContent.lastPos);
            }
            return WaquAPI.getInstance().parseGetUrl(params.getParamList(), WaquAPI.getInstance().GET_VIDEO_DIAMOND_LIST_URL);
        }

        @Override
        protected void onPreExecute() {
            // Only a refresh turns on the spinner and hides the footer; load-more leaves both as
            // they are.
            if (mLoadType == 1) {
                mRefreshLayout.setRefreshing(true);
                mListView.setHideFooter();
            }
        }

        @Override
        protected void onAuthFailure(int errorNo) {
            onFail();
        }

        @Override
        protected void onError(int errorNo, RequestError error) {
            onFail();
        }

        private void onFail() {
            // 已切换到其他视频时丢弃结果
            if (mLoadVideo != mVideo) {
                return;
            }
            // Ends the loading state for either type; only a failed first page swaps the list for
            // the error view, so a failed later page keeps the rows already shown.
            mListView.loadComplete();
            if (mLoadType == 1) {
                setEmptyView(true);
            }
        }

        @Override
        protected void onSuccess(VideoDiamondContent data) {
            if (mLoadVideo != mVideo) {
                return;
            }
            mListView.loadComplete();
            // A null body is handled as a failure; onFail calls loadComplete again, which this
            // path has already done.
            if (data == null) {
                onFail();
                return;
            }
            // Stored before the users check, so this page's lastPos drives the next onMore even
            // when it held no users.
            mContent = data;
            if (mLoadType == 1) {
                // Writes the new total into the shared CoinVideo, so other holders of this object
                // see the updated count.
                mVideo.totalDiamond = data.totalDiamond;
                mTotalTv.setText(mContext.getString(R.string.video_diamond_total, UIUtils.INSTANCE.getDouble2String(data.totalDiamond)));
            }
            if (!CommonUtil.isEmpty(data.users)) {
                mDataErrorTv.setVisibility(View.GONE);
                if (mLoadType == 1) {
                    // A refresh replaces the rows; load-more appends to them.
                    mAdapter.setList(data.users);
                } else {
                    mAdapter.addAll(data.users);
                }
                mAdapter.notifyDataSetChanged();
                // lastPos -1 marks the last page and hides the footer; any other value shows it so
                // onMore can fire again.
                if (data.lastPos == -1) {
                    mListView.setHideFooter();
                } else {
                    mListView.setShowFooter();
                }
            } else {
                // An empty first page shows the empty message; an empty later page only hides the
                // footer and keeps the earlier rows.
                if (mLoadType == 1) {
                    setEmptyView(false);
                }
                mListView.setHideFooter();
            }
        }
    }
}
