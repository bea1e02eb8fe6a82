/*
 * Shows a paged list of members fetched from the KICK_MEMBER_LIST endpoint, either the "only" list
 * (type 0) or the "forever" list (any other type), for one live session id. Every load goes
 * through LoadDataTask: load type 1 replaces the list and is used for the first load, pull-down
 * refresh and an OK result for request 152, while type 2 appends the next page from the last
 * response's lastPos. mContent holds the latest response and drives paging, and the task reaches
 * the fragment only through a weak reference, dropping any callback once the fragment is gone or
 * its activity is finishing.
 */
package com.jx.android.elephant.live.txy.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.UserContent;
import com.jx.android.elephant.live.txy.LiveKickActivity;
import com.jx.android.elephant.ui.adapter.SimpleRecAdapter;
import com.jx.android.elephant.ui.fragments.BaseFragment;
import com.jx.android.elephant.ui.widget.BullRecyclerView;
import com.jx.android.elephant.utils.UIUtils;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

import java.lang.ref.WeakReference;

import unnamed.RequestError;

/**
 * 踢人列表
 */

public class LiveKickFragment extends BaseFragment implements BullRecyclerView.OnPullDownListener {

    /**
     * Set by the cast in onAttach; the task uses it as the context and checks isFinishing before
     * touching views.
     */
    private LiveKickActivity mActivity;
    /**
     * 0 selects the "only" list, the "kick_current" refer and adapter kind 14; any other value
     * selects "forever", "kick_forever" and 15.
     */
    private int            mType;

    /**
     * Both values travel in the arguments Bundle and are read back in onCreate, so they come back
     * whenever the framework restores the fragment.
     */
    public static LiveKickFragment getInstance(int type, String lsid) {
        LiveKickFragment fragment = new LiveKickFragment();
        Bundle              args     = new Bundle();
        args.putInt("type", type);
        args.putString("lsid", lsid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sent as the "lsid" parameter on every request; it stays null if the fragment has no
     * arguments.
     */
    private String lsid;

    @Override
    public String getFragmentRefer() {
        return mType == 0 ? "kick_current" : "kick_forever";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a LiveKickActivity.
        mActivity = (LiveKickActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments mType keeps its default of 0, so the "only" list is requested.
        if(bundle != null){
            mType = bundle.getInt("type");
            lsid=bundle.getString("lsid");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_list;
    }

    @Override
    public void initData() {
        // The first load is a full replace (type 1), so the empty tip can show if nothing comes
        // back.
        requestLoadData(1);

    }

    @Override
    public void initView() {
        mSwipeRefreshLayout =  (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (BullRecyclerView) mRootView.findViewById(R.id.recyclerView);
        // The adapter's second argument is picked by mType: 14 for type 0, 15 otherwise.
        mAdapter = new SimpleRecAdapter
                (mActivity, mType == 0 ? 14 : 15, getFragmentRefer());
        mEmptyTipView = (TextView) mRootView.findViewById(R.id.tv_empty_tip);
        mRecyclerView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
        mRecyclerView.setSwipeRefreshLayout(mSwipeRefreshLayout);
        mRecyclerView.setAdapter(mAdapter);
        // This fragment receives both pull-down refresh (onRefresh) and load-more (onMore) through
        // OnPullDownListener.
        mRecyclerView.setOnLoadMoreListener(this);


    }

    private void requestLoadData(int loadType) {
        // Each call starts a fresh task bound to the fragment's current state; loadType 1 replaces
        // the rows and 2 appends them.
        new LoadDataTask(this, loadType).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 152 reloads from the first page.
        if(resultCode == Activity.RESULT_OK && requestCode == 152){
            requestLoadData(1);
        }
    }

    @Override
    public void onRefresh() {
        requestLoadData(1);
    }

    @Override
    public void onMore() {
        // Paging is skipped before any response, when the server marked the end with lastPos -1,
        // or when no rows are shown.
        if (mContent == null || mContent.lastPos == -1 || mAdapter.getCount() <= 0) {
            return;
        }
        requestLoadData(2);
    }


    /**
     * Used only for an empty list: it swaps the list for the tip and picks "no data" or "no
     * network" by current connectivity.
     */
    private void setErrorTip() {
        mRecyclerView.setVisibility(View.GONE);
        mEmptyTipView.setVisibility(View.VISIBLE);
        if (NetworkUtil.isConnected(mActivity)) {
            mEmptyTipView.setText(R.string.has_no_data);
        } else {
            mEmptyTipView.setText(R.string.no_net_error);
        }
    }


    /**
     * Being static with a WeakReference, an in-flight request holds no strong reference to the
     * fragment.
     */
    private static class LoadDataTask extends GsonRequestWrapper<UserContent> {

        private WeakReference<LiveKickFragment> mWeak;
        private int mLoadType = 1;

        public LoadDataTask(LiveKickFragment activity, int loadType) {
            mLoadType = loadType;
            mWeak = new WeakReference<>(activity);
        }

        public void start() {
            start(UserContent.class);
        }

        @Override
        protected String generalUrl() {
            String url = "";
            LiveKickFragment activity = mWeak.get();
            if (activity == null || activity.mActivity == null || activity.mActivity.isFinishing()) {
                return url;
            }

            ParamBuilder builder = new ParamBuilder();
            // The page size is fixed at 30 rows per request.
            builder.append("size", 30);
            builder.append("lsid", activity.lsid);
            if (activity.mType == 0) {
                builder.append("type", "only");
            } else {
                builder.append("type", "forever");
            }
            // Only a load-more adds "start"; if the previous response had lastPos 30, the request
            // carries start=30.
            if (activity.mContent != null && mLoadType != 1) {
                builder.append("start", activity.mContent.lastPos);
            }
            url = WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().KICK_MEMBER_LIST);
            return url;
        }

        @Override
        protected void onPreExecute() {
            LiveKickFragment activity = mWeak.get();
            if (activity == null || activity.mActivity == null || activity.mActivity.isFinishing()) {
                return;
            }

            // Before a first load into an empty list, the spinner stops and the tip view replaces
            // the list, keeping whatever text it already had.
            if (mLoadType == 1 && activity.mAdapter.getCount() == 0) {
                activity.mSwipeRefreshLayout.setRefreshing(false);
                activity.mRecyclerView.setVisibility(View.GONE);
                activity.mEmptyTipView.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected void onAuthFailure(int errorCode) {
            LiveKickFragment activity = mWeak.get();
            if (activity == null || activity.mActivity == null || activity.mActivity.isFinishing()) {
                return;
            }
            // The load state ends before the outcome is shown, so the footer or spinner is not
            // left running.
            activity.mRecyclerView.loadComplete();
            // A failed first load with no rows shows the full-screen tip; otherwise a toast keeps
            // the rows already shown.
            if (mLoadType == 1
                    && activity.mAdapter.getCount() == 0) {
                activity.setErrorTip();
            } else {
                if (NetworkUtil.isConnected(activity.mActivity)) {
                    UIUtils.INSTANCE.showShortMessage(activity.mActivity, R.string.ali_service_error);
                } else {
                    UIUtils.INSTANCE.showShortMessage(activity.mActivity, R.string.no_net_error);
                }
            }
        }

        @Override
        protected void onError(int errorStatus, RequestError error) {
            LiveKickFragment activity = mWeak.get();
            if (activity == null || activity.mActivity == null || activity.mActivity.isFinishing()) {
                return;
            }
            //加载失败。
            activity.mRecyclerView.loadComplete();
            if (mLoadType == 1
                    && activity.mAdapter.getCount() == 0) {
                activity.setErrorTip();
            } else {
                if (NetworkUtil.isConnected(activity.mActivity)) {
                    UIUtils.INSTANCE.showShortMessage(activity.mActivity, R.string.ali_service_error);
                } else {
                    UIUtils.INSTANCE.showShortMessage(activity.mActivity, R.string.no_net_error);
                }
            }
        }

        @Override
        protected void onSuccess(UserContent content) {
            LiveKickFragment activity = mWeak.get();
            if (activity == null || activity.mActivity == null || activity.mActivity.isFinishing()) {
                return;
            }
            // Stored even when unsuccessful, so the next onMore reads lastPos from this response,
            // and a null response blocks paging.
            activity.mContent = content;
            activity.mRecyclerView.loadComplete();
            activity.mEmptyTipView.setVisibility(View.GONE);
            if (activity.mContent != null && activity.mContent.success && !CommonUtil.isEmpty(activity.mContent.userFaces)) {
                activity.mRecyclerView.setVisibility(View.VISIBLE);
                // A refresh clears the old rows before the new page is appended.
                if (mLoadType == 1) {
                    activity.mAdapter.clean();
                    activity.mAdapter.notifyAllChanged();
                }
                // Rows are counted before appending, so with 30 shown and 30 received the call is
                // notifyRangeInserted(30, 30).
                int start = activity.mAdapter.getCount();
                activity.mAdapter.addAll(activity.mContent.userFaces);
                activity.mAdapter.notifyRangeInserted(start,activity.mContent.userFaces.size());
                // Passes true when lastPos is -1, the server's sign that this was the last page.
                activity.mRecyclerView.updateLoadMoreStatus(activity.mContent.lastPos == -1);
            } else {
                // An empty or unsuccessful page hides the footer; a successful empty refresh clears
                // the old rows, and the error tip appears only when the list is empty.
                if (mLoadType == 1 && activity.mContent != null && activity.mContent.success) {
                    activity.mAdapter.clean();
                    activity.mAdapter.notifyAllChanged();
                }
                if (mLoadType == 1 && activity.mAdapter.getCount() == 0) {
                    activity.setErrorTip();
                }
                activity.mRecyclerView.setHideFooter();
            }
        }

    }

    /**
     * The latest response; onMore and generalUrl read its lastPos.
     */
    private UserContent mContent;
    private BullRecyclerView mRecyclerView;
    private SimpleRecAdapter mAdapter;
    private TextView mEmptyTipView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
}
