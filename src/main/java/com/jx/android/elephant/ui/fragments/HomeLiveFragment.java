/*
 * Shows a two-column grid of live-stream cards, loaded page by page, with an optional banner
 * header above the cards. Every load goes through requestLoadData, which starts a LoadDataTask;
 * the task calls back into generalUrl, onPreExecute, onError and onSuccess on this fragment. Load
 * type 1 replaces the list and type 2 appends a page. mContent keeps the latest response, and its
 * lastPos is both the cursor for the next page and the end marker (-1). hasLoadData makes sure the
 * first load runs only once.
 */
package com.jx.android.elephant.ui.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.CardContent;
import com.jx.android.elephant.dialog.LiveAttendAnchorDialog;
import com.jx.android.elephant.ui.adapter.HomeRecAdapter;
import com.jx.android.elephant.ui.extendview.BannerView;
import com.jx.android.elephant.ui.widget.BullRecyclerView;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;

import java.lang.ref.WeakReference;

import unnamed.RequestError;

/**
 * 直播列表页
 */
public class HomeLiveFragment extends BaseFragment implements View.OnClickListener, BullRecyclerView.OnPullDownListener, BullRecyclerView.OnSlideListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private BullRecyclerView mRecyclerView;
    private TextView mEmptyTipView;
    private HomeRecAdapter mAdapter;
    private CardContent mContent;

    /**
     * Set to true just before the first request and never reset here, so loadDataFirst triggers
     * initData at most once; refreshData also uses it to choose between a scrolled refresh and a
     * first load.
     */
    private boolean hasLoadData;
    private BannerView mBannerView;
    private RelativeLayout mAttendEnterLayout;
    private LiveAttendAnchorDialog mAttendDialog;

    /**
     * rseq goes into the arguments bundle, which Android keeps when it re-creates the fragment.
     */
    public static HomeLiveFragment getInstance(long rseq) {
        HomeLiveFragment fragment = new HomeLiveFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("rseq", rseq);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getFragmentRefer() {
        return "phome_live";
    }

    @Override
    public int getLayoutId() {
        return R.layout.include_home_live;
    }

    @Override
    protected void initView() {
        mEmptyTipView = (TextView) mRootView.findViewById(R.id.tv_empty_tip);
        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.srl_home_live);
        mRecyclerView = (BullRecyclerView) mRootView.findViewById(R.id.rcv_home_live);
        // Sets grid mode with 2 columns and the given divider drawables. It registers this
        // fragment for pull-down (onRefresh, onMore) and slide (onSlide2Up, onSlide2Down)
        // callbacks.
        mRecyclerView.setMode(BullRecyclerView.MODE_GRID, R.drawable.bg_divider_vertical_tran_3, R.drawable.bg_divider_horizontal_tran_3, 2);
        mRecyclerView.setSwipeRefreshLayout(mSwipeRefreshLayout);
        mRecyclerView.setOnLoadMoreListener(this);
        mRecyclerView.setOnSlideListener(this);

        // One banner view is created and reused as the adapter header on every load; it is only
        // attached when a response carries op entries.
        mBannerView = new BannerView(mActivity);
        mAdapter = new HomeRecAdapter(getContext(), getFragmentRefer());
        mAttendEnterLayout = (RelativeLayout) mRootView.findViewById(R.id.rlayout_live_attend);
        mRecyclerView.setAdapter(mAdapter);

        mAttendEnterLayout.setOnClickListener(this);

        // Defaults to 2 when nothing is stored. HomeVideoFragment stores 3 when the live tab is
        // chosen, so the list loads at once only if live was the last selected tab.
        int lastHomeTab = PrefsUtil.getCommonIntPrefs("sp_last_home_tab", 2);
        if(lastHomeTab == 3){
            loadDataFirst();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // The banner rolls only while shown and this fragment is resumed; onFragmentPause stops it
        // the same way.
        if(mBannerView != null && mBannerView.hasShown()){
            mBannerView.startRoll();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if(mBannerView != null && mBannerView.hasShown()){
            mBannerView.stopRoll();
        }
    }

    @Override
    public void initData() {
        requestLoadData(1);
    }

    @Override
    public void refreshData() {
        // Once data exists, the list scrolls to the top and reloads page 1. Otherwise this becomes
        // the first load.
        if(hasLoadData){
            mRecyclerView.smoothScrollToPosition(0);
            onRefresh();
        }else{
            loadDataFirst();
        }
    }

    @Override
    public void onRefresh() {
        requestLoadData(1);
    }

    @Override
    public void onMore() {
        // A next page is requested only when a previous response exists, its lastPos is not -1 (no
        // more pages) and the list already has items.
        if(mContent != null && mContent.lastPos != -1 && mAdapter.getCount() > 0){
            requestLoadData(2);
        }
    }
    
    @Override
    public void onSlide2Up() {
        if(mAttendEnterLayout != null){
            // Shifts the attend entry right by half of 65dp in pixels; for example, at 2x density
            // 130 px gives 65 px. onSlide2Down sets it back to 0.
            mAttendEnterLayout.setTranslationX(ScreenUtil.dip2px(mActivity, 65.0F)/2);
        }
    }

    @Override
    public void onSlide2Down() {
        if(mAttendEnterLayout != null){
            mAttendEnterLayout.setTranslationX(0);
        }
    }

    public void loadDataFirst() {
        if (!hasLoadData) {
            hasLoadData = true;
            initData();
        }
    }

    /**
     * 请求直播列表推荐数据
     */
    private void requestLoadData(int loadType) {
        // Each request uses a new task, and the response is parsed into CardContent.
        new LoadDataTask(loadType, this).start(CardContent.class);
    }

    @Override
    public void onClick(View v) {
        if(v == mAttendEnterLayout ){
            // The dialog is built lazily on the first click and reused after that.
            if(mAttendDialog == null){
                mAttendDialog = new LiveAttendAnchorDialog(mActivity, getFragmentRefer());
            }
            mAttendDialog.showDialog();
            Analytics.getInstance().event("btncli", "type:live_windown");
        }
    }

    /**
     * The task is static and holds the fragment only through a WeakReference, so a pending request
     * does not keep the fragment alive. Each callback drops its work if the fragment is gone or
     * detached. Auth failures are ignored.
     */
    private static class LoadDataTask extends GsonRequestWrapper<CardContent> {
        private WeakReference<HomeLiveFragment> mOwner;
        private int mLoadType = 1;

        private LoadDataTask(int loadType, HomeLiveFragment fragment) {
            mLoadType = loadType;
            mOwner = new WeakReference<HomeLiveFragment>(fragment);
        }

        @Override
        protected String generalUrl() {
            HomeLiveFragment fragment = mOwner.get();
            if (fragment == null || fragment.isDetached())
                return "";
            return fragment.generalUrl(mLoadType);
        }

        @Override
        protected void onPreExecute() {
            HomeLiveFragment fragment = mOwner.get();
            if (fragment == null || fragment.isDetached())
                return;
            fragment.onPreExecute(mLoadType);
        }

        @Override
        protected void onAuthFailure(int retCode) {
        }

        @Override
        protected void onError(int retCode, RequestError e) {
            HomeLiveFragment fragment = mOwner.get();
            if (fragment == null || fragment.isDetached())
                return;
            fragment.onError(mLoadType);
        }

        @Override
        protected void onSuccess(CardContent result) {
            HomeLiveFragment fragment = mOwner.get();
            if (fragment == null || fragment.isDetached())
                return;
            fragment.onSuccess(mLoadType, result);
        }
    }


    /**
     * Every request asks for 30 items. Only appending loads with a previous response add
     * start=lastPos; for example, a lastPos of 30 sends start 30, while a refresh sends no start
     * and begins from the first page.
     */
    private String generalUrl(int loadType) {
        ParamBuilder param = new ParamBuilder();
        param.append("size", 30);
        if (mContent != null && loadType != 1) {
            param.append("start", mContent.lastPos);
        }
        String url = WaquAPI.getInstance().parseGetUrl(param.getParamList(), WaquAPI.getInstance().LIVE_RECOMM_LIST);
        return url;
    }

    private void onPreExecute(int loadType) {
        // On a refresh with an empty list, the grid is swapped for a loading text and the spinner
        // is turned off. With items present, only the spinner shows. Appending loads change
        // nothing here.
        if (loadType == 1 && mAdapter.getCount() == 0) {
            mSwipeRefreshLayout.setRefreshing(false);
            mRecyclerView.setVisibility(View.GONE);
            mEmptyTipView.setVisibility(View.VISIBLE);
            mEmptyTipView.setText(R.string.load_video_data);
        }else if(loadType == 1 && mAdapter.getCount() > 0){
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    private void onError(int loadType) {
        // Loading state ends either way. The error tip replaces the list only when a refresh fails
        // with nothing shown; items already shown stay.
        mRecyclerView.loadComplete();

        if (loadType == 1 && mAdapter.getCount() == 0) {
            showErrorTipView();
        }
    }

    private void onSuccess(int loadType, CardContent result) {
        // Every response replaces mContent, including null or failed ones; a null mContent then
        // blocks onMore until the next success.
        mContent = result;
        mRecyclerView.loadComplete();
        mEmptyTipView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        // Covers a null, failed or card-less response. On a refresh the items are cleared, and the
        // banner stays if op entries came back; otherwise it is removed and the error tip hides
        // the grid shown just above. The footer is hidden for both load types.
        if (mContent == null || !mContent.success || CommonUtil.isEmpty(mContent.cards)) {
            if (loadType == 1) {
                mAdapter.clean();
                mAdapter.notifyAllChanged();
                if(mContent != null && !CommonUtil.isEmpty(mContent.op)){
                    mBannerView.setBannerList(result.op);
                    mAdapter.addHeaderView(mBannerView);
                }else{
                    mAdapter.removeHeaderView(mBannerView);
                    showErrorTipView();
                }
            }
            mRecyclerView.setHideFooter();
        } else {
            if (loadType == 1) {
                // The banner header is updated before the items are cleared and re-added.
                if (!CommonUtil.isEmpty(result.op)) {
                    mBannerView.setBannerList(result.op);
                    mAdapter.addHeaderView(mBannerView);
                } else {
                    mAdapter.removeHeaderView(mBannerView);
                }
                mAdapter.clean();
                mAdapter.notifyAllChanged();
                mAdapter.addAll(mContent.cards);
                mAdapter.notifyAllChanged();
                // Passes whether lastPos is -1, the same end marker onMore checks.
                mRecyclerView.updateLoadMoreStatus(mContent.lastPos == -1);
            } else {
                // pos is the count before adding, so only the new range is notified; for example,
                // 30 shown plus 30 new inserts 30 items at position 30.
                int pos = mAdapter.getCount();
                mAdapter.addAll(mContent.cards);
                mAdapter.notifyRangeInserted(pos, mContent.cards.size());
                mRecyclerView.updateLoadMoreStatus(mContent.lastPos == -1);
            }
        }
    }

    private void showErrorTipView() {
        mRecyclerView.setVisibility(View.GONE);
        mEmptyTipView.setVisibility(View.VISIBLE);
        // With a network connection, the empty result is shown as no data; without one, as a
        // network error.
        if (NetworkUtil.isConnected(getContext())) {
            mEmptyTipView.setText(R.string.live_no_data);
        } else {
            mEmptyTipView.setText(R.string.no_net_error);
        }
    }

}
