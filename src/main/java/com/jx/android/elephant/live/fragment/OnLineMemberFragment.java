/*
 * Shows a paged list of chatroom members for a live stream and, for the stream's creator only,
 * links to the mute and kick lists. onCreateView builds the views once and starts the first load.
 * Pull-down, status-view retries and refreshData reload from position 0, while onMore asks for the
 * next page starting at the lastPos of the previous response. Each load runs a LoadDataTask that
 * holds the fragment weakly, builds the member-list URL from the live's chatroomId and stores the
 * response in mContent, which later pages read. updateAnchorStatus patches the focus flag of one
 * listed member in place.
 */
package com.jx.android.elephant.live.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.UserContent;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.live.txy.ForbidListActivity;
import com.jx.android.elephant.live.txy.LiveKickActivity;
import com.jx.android.elephant.ui.adapter.SimpleRecAdapter;
import com.jx.android.elephant.ui.fragments.BaseFragment;
import com.jx.android.elephant.ui.widget.BullRecyclerView;
import com.jx.android.elephant.ui.widget.LoadStatusView;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.RequestError;

/**
 * The host must be an AvLiveActivity, since onAttach casts to it; mContent stays null until a load
 * succeeds.
 */
public class OnLineMemberFragment extends BaseFragment implements View.OnClickListener, BullRecyclerView.OnPullDownListener,LoadStatusView.OnLoadErrorListener {
    private View mRootView;
    private BullRecyclerView mListView;
    private SwipeRefreshLayout mRefreshLayout;
    private SimpleRecAdapter mAdapter;
    private LoadStatusView mStatusView;
    private Live mLive;
    private AvLiveActivity mContext;
    private LinearLayout mForbidLayout;// 禁言踢人列表
    private TextView mNoSpeakingTv;
    private TextView mKickingTv;
    private UserInfo mUserInfo;

    /**
     * Last member-list response; its lastPos is the start of the next page, and -1 ends paging in
     * both onMore and setFooter.
     */
    private UserContent mContent;

    /**
     * The live travels in the arguments as a Serializable under "extra_live" so onCreate can read
     * it back, also after the fragment is recreated.
     */
    public static OnLineMemberFragment getInstance(Live live) {
        OnLineMemberFragment fragment = new OnLineMemberFragment();
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("extra_live",live);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host activity throws ClassCastException here; onClick hands this activity to
        // the mute and kick screens.
        mContext = (AvLiveActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            mLive = (Live) getArguments().getSerializable("extra_live");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views and the first load happen only on the first call; later calls return the cached
        // root, so the loaded rows are kept.
        if(mRootView == null){
            initView();
            getData(1);
        }
        return mRootView;
    }

    @Override
    public String getFragmentRefer() {
        return "paudience";
    }

    @Override
    public int getLayoutId() {
        // initView inflates live_online_list_view itself, so no layout id is returned.
        return 0;
    }

    @Override
    public void refreshData() {
        getData(1);
    }

    @Override
    protected void initView() {
        mRootView = View.inflate(mContext, R.layout.live_online_list_view,null);
        mUserInfo = Session.getInstance().getCurUserInfo();
        mListView = (BullRecyclerView) mRootView.findViewById(R.id.v_list);
        mRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.v_refresh_layout);
        mStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);
        mListView.setMode(BullRecyclerView.MODE_LINEAR, 0,0,0);
        mListView.setSwipeRefreshLayout(mRefreshLayout);
        mAdapter = new SimpleRecAdapter(mActivity,13, getFragmentRefer());
        mListView.setAdapter(mAdapter);
        mStatusView.setLoadErrorListener(this);
        mStatusView.setStatusBackgroudColor(mActivity.getResources().getColor(R.color.transparent));
        mForbidLayout = (LinearLayout) mRootView.findViewById(R.id.ll_forbid_layout);
        mNoSpeakingTv = (TextView) mRootView.findViewById(R.id.tv_no_speaking_list);
        mKickingTv = (TextView) mRootView.findViewById(R.id.tv_kick_list);
        mNoSpeakingTv.setOnClickListener(this);
        mKickingTv.setOnClickListener(this);
        mListView.setOnLoadMoreListener(this);// 设置加载更多监听
        // Must run after mForbidLayout is found and mUserInfo is read, both above.
        isShowForbidAndKickList();
    }

    @Override
    public void initData() {

    }

    /**
     * Desc: 只有直播创建者可以看到禁言和踢人的列表
     */
    private void isShowForbidAndKickList() {

        // The layout stays hidden when the live, its anchor or the current user is missing, or
        // when either uid is empty. Only then do isLiveCreater and a matching anchor uid decide.
        if (mLive == null || mUserInfo == null || mLive.anchor == null || StringUtil.isNull(mLive.anchor.uid) || StringUtil.isNull(mUserInfo.uid)) {

            mForbidLayout.setVisibility(View.GONE);
        } else if (mUserInfo.isLiveCreater && mLive.anchor.uid.equals(mUserInfo.uid)) {
            mForbidLayout.setVisibility(View.VISIBLE);
        } else {
            mForbidLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 更新主播关注状态
     * @param newAnchor
     */
    public void updateAnchorStatus(Anchor newAnchor) {
        // Nothing to do for a null or uid-less anchor, before the adapter exists, or for an empty
        // list.
        if (newAnchor == null || StringUtil.isNull(newAnchor.uid) || mAdapter == null || CommonUtil.isEmpty(mAdapter.getList()))
            return;
        // The list is raw and each non-null item is cast to Anchor; only the first item with the
        // same uid is updated and redrawn, then the loop stops, so later duplicates keep their old
        // flag.
        List anchors = mAdapter.getList();
        for (int i = 0; i < anchors.size(); i++) {
            Anchor anchor = (Anchor) anchors.get(i);
            if (anchor == null || !newAnchor.uid.equals(anchor.uid)) {
                continue;
            }
            anchor.isFocus = newAnchor.isFocus;
            mAdapter.notifyItemChanged(i);
            break;
        }
    }

    @Override
    public void onRefresh() {
        // Skips reloading before initView has created the adapter.
        if(mAdapter != null){
            getData(1);
        }
    }

    @Override
    public void onMore() {
        // No page can follow until a first response exists, and lastPos -1 marks the end; these
        // checks also keep generalUrl from reading a null mContent when it builds a load-more URL.
        if(mContent == null){
            return;
        }
        if(-1 == mContent.lastPos){
            return;
        }
        // The footer is shown before the request starts; setFooter or the error handlers hide it
        // again.
        mListView.setShowFooter();
        getData(2);
    }

    @Override
    public void onError() {
        getData(1);
    }

    @Override
    public void onEmptyError() {
        getData(1);
    }

    /**
     * loadType 1 requests from start 0 and replaces the list; 2 requests from mContent.lastPos and
     * appends.
     */
    private void getData(int loadType){
        new LoadDataTask(this, loadType).start(UserContent.class);
    }

    @Override
    public void onClick(View v) {
        if(v == mNoSpeakingTv){
            ForbidListActivity.invoke(mContext,mLive);
        }else if(v == mKickingTv){
            LiveKickActivity.invoke(mContext,mLive);
        }
    }

    /**
     * Static and weakly referenced so a pending request does not keep the fragment alive; each
     * callback first returns if the fragment is gone or its activity is finishing.
     */
    private static class LoadDataTask extends GsonRequestWrapper<UserContent>{
        private WeakReference<OnLineMemberFragment> mWeak;
        private int mLoadType = 2;

        public LoadDataTask(OnLineMemberFragment fragment,int loadType){
            this.mLoadType = loadType;
            mWeak = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            OnLineMemberFragment fragment = mWeak.get();
            if(fragment == null || fragment.mActivity == null || fragment.mActivity.isFinishing()){
                return;
            }
            // The spinner and status 3 appear only on a reload into an empty list; reloads over
            // existing rows and load-more show nothing here.
            if(mLoadType != 1 || fragment.mAdapter.getCount() != 0){
                return;
            }
            fragment.mRefreshLayout.setRefreshing(true);
            fragment.mStatusView.setStatus(3, fragment.getFragmentRefer());
        }

        @Override
        protected String generalUrl() {
            String url = "";
            OnLineMemberFragment fragment = mWeak.get();
            if(fragment == null || fragment.mActivity == null || fragment.mActivity.isFinishing()){
                return url;
            }
            ParamBuilder builder = new ParamBuilder();
            // groupId is left out when the live has no chatroomId.
            if(fragment.mLive != null && StringUtil.isNotNull(fragment.mLive.chatroomId)){
                builder.append("groupId",fragment.mLive.chatroomId);
            }
            builder.append("size",10);
            // Example: the first load requests size 10 from start 0; if that response has lastPos
            // 10, the next onMore requests start 10.
            builder.append("start",mLoadType == 1 ? 0 : fragment.mContent.lastPos);
            builder.append("withOwner",0);
            url = WaquAPI.getInstance().parseGetUrl(builder.getParamList(),WaquAPI.getInstance().GROUP_MEMBER_LIST);
            return url;
        }

        @Override
        protected void onAuthFailure(int code) {
            OnLineMemberFragment fragment = mWeak.get();
            if(fragment == null || fragment.mActivity == null || fragment.mActivity.isFinishing()){
                return;
            }
            // Handled the same as onError: footer hidden, loading ended, status 3 kept if rows
            // exist, otherwise status 1 when connected and 2 when not.
            fragment.mListView.setHideFooter();
            fragment.mListView.loadComplete();
            if (fragment.mAdapter.getList() != null && fragment.mAdapter.getList().size() > 0) {
                fragment.mStatusView.setStatus(3, fragment.getFragmentRefer());
            } else {
                fragment.mStatusView.setStatus(NetworkUtil.isConnected(fragment.mActivity) ? 1 : 2,fragment.getFragmentRefer());
            }
        }

        @Override
        protected void onError(int reason, RequestError errorListener) {
            OnLineMemberFragment fragment = mWeak.get();
            if(fragment == null || fragment.mActivity == null || fragment.mActivity.isFinishing()){
                return;
            }
            fragment.mListView.setHideFooter();
            fragment.mListView.loadComplete();
            if (fragment.mAdapter.getList() != null && fragment.mAdapter.getList().size() > 0) {
                fragment.mStatusView.setStatus(3, fragment.getFragmentRefer());
            } else {
                fragment.mStatusView.setStatus(NetworkUtil.isConnected(fragment.mActivity) ? 1 : 2, fragment.getFragmentRefer());
            }
        }

        @Override
        protected void onSuccess(UserContent response) {
            OnLineMemberFragment fragment = mWeak.get();
            if(fragment == null || fragment.mActivity == null || fragment.mActivity.isFinishing()){
                return;
            }
            // Stored even when null; a null response makes later onMore calls return early until a
            // reload succeeds.
            fragment.mContent = response;
            fragment.mListView.loadComplete();
            fragment.mStatusView.setStatus(3, fragment.getFragmentRefer());
            // An empty or null response clears the whole list on a reload and keeps it on a
            // load-more. Status 1 is shown below if the list is empty.
            if(response == null || CommonUtil.isEmpty(response.userFaces)){
                if(fragment.mAdapter != null && mLoadType == 1){
                    fragment.mAdapter.getList().clear();
                }
            }else{
                if (mLoadType == 1) {
                    fragment.mAdapter.setList(response.userFaces);
                } else {
                    fragment.mAdapter.addAll(response.userFaces);
                }
            }
            // Runs in every case, so a cleared list is redrawn too.
            fragment.mAdapter.notifyDataSetChanged();
            // A load-more that returns nothing keeps the earlier rows, so status 3 set above
            // stays.
            if (fragment.mAdapter != null && CommonUtil.isEmpty(fragment.mAdapter.getList())) {
                fragment.mStatusView.setStatus(1, fragment.getFragmentRefer());
            }
            // A null response hides the footer.
            setFooter(response);
        }

        /**
         * A lastPos of -1 means no further page, matching the check in onMore, so the footer stays
         * hidden and load-more stops.
         */
        private void setFooter(UserContent response) {
            OnLineMemberFragment fragment = mWeak.get();
            if(fragment == null || fragment.mActivity == null || fragment.mActivity.isFinishing()){
                return;
            }
            if(response == null || response.lastPos == -1){
                fragment.mListView.setHideFooter();
            }else{
                fragment.mListView.setShowFooter();
            }
        }
    }
}
