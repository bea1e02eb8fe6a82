/*
 * Shows a user's videos in a pull-to-refresh grid, paged from the server; the type argument
 * chooses between shared, voted and published videos. initView builds the grid and adapter.
 * initData and onRefresh request the first page (load type 1), and onMore requests the next page
 * (load type 2) starting from the last position the previous response returned. LoadDataTask holds
 * the fragment through a weak reference, asks it for the URL, and forwards its callbacks to
 * onPreExecute, onError and onSuccess, which replace or append adapter cards. When signed-in users
 * view their own published list and local draft records exist, a "draft" card is kept at position
 * 0. It is added after a first-page load or error and rechecked on each resume; tapping it opens
 * the draft box, while tapping a video opens the player with only the video cards.
 */
package com.jx.android.elephant.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.CardContent;
import com.jx.android.elephant.content.CardContent.Card;
import com.jx.android.elephant.content.VideoRecord;
import com.jx.android.elephant.model.CoinVideo;
import com.jx.android.elephant.snap.DraftBoxActivity;
import com.jx.android.elephant.ui.PlayVideoActivity;
import com.jx.android.elephant.ui.adapter.AbsRecCardAdapter;
import com.jx.android.elephant.ui.adapter.HomeRecAdapter;
import com.jx.android.elephant.ui.widget.BullRecyclerView;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.SimpleDao;
import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.RequestError;

/**
 * @desc : 我的视频列表
 */
public abstract class BaseVideoGridListFragment extends BaseFragment
        implements AbsRecCardAdapter.OnItemClickListener<Card>, BullRecyclerView.OnPullDownListener {


    /**
     * Comes from the "type" argument and picks the endpoint; draft handling only applies when it
     * equals "type_publish".
     */
    protected String mType;
    protected HomeRecAdapter mAdapter;
    protected UserInfo mUserInfo;
    /**
     * The latest response; its lastPos is the start of the next page, and -1 means there are no
     * more pages. It stays null until a response arrives.
     */
    protected CardContent mContent;
    protected BullRecyclerView mRecyclerView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected TextView mEmptyTipView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            mType = arguments.getString("type", "type_publish");
            // When this is null, requestLoadData never starts a request and only clears the list.
            mUserInfo = (UserInfo) arguments.getSerializable("extra_anchor");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_list;
    }

    @Override
    public void initData() {
        // requestLoadData uses mAdapter and mSwipeRefreshLayout, so initView must have run before
        // this.
        requestLoadData(1);
    }

    @Override
    public void initView() {

        mEmptyTipView = (TextView) mRootView.findViewById(R.id.tv_empty_tip);
        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh);
        mRecyclerView = (BullRecyclerView) mRootView.findViewById(R.id.recyclerView);
        // Grid mode with vertical and horizontal divider drawables.
        mRecyclerView.setMode(BullRecyclerView.MODE_GRID, R.drawable.bg_divider_vertical_tran_3, R.drawable
                .bg_divider_horizontal_tran_3, 3);
        mRecyclerView.setSwipeRefreshLayout(mSwipeRefreshLayout);
        mRecyclerView.setOnLoadMoreListener(this);

        mAdapter = new HomeRecAdapter(getContext(), getFragmentRefer());
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
    }

    /**
     * loadType 1 loads the first page and replaces the list; 2 appends the next page.
     */
    private void requestLoadData(int loadType) {
        if (mUserInfo == null) {
            mAdapter.clean();
            mAdapter.notifyAllChanged();
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            // The task keeps only a weak reference, so a pending request does not keep the
            // fragment alive, and callbacks that arrive after it is gone or detached are dropped.
            new LoadDataTask(loadType, this).start(CardContent.class);
        }
    }

    @Override
    public void onRefresh() {
        requestLoadData(1);
    }

    @Override
    public void onMore() {
        // Paging needs a previous response that reports more pages and a non-empty list; otherwise
        // nothing is requested.
        if (mContent != null && mContent.lastPos != -1 && mAdapter.getCount() > 0) {
            requestLoadData(2);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        checkDraftVideo();
    }


    /**
     * Brings the draft card in line with the local draft count, because drafts may have been saved
     * or deleted while the fragment was hidden.
     */
    private void checkDraftVideo() {
        if (mUserInfo != null && "type_publish".equals(mType) && Session.getInstance().isCurrentUser(mUserInfo.uid)) {
            SimpleDao dao = DaoManager.getInstance().getDao(VideoRecord.class);
            // A missing DAO counts as zero drafts.
            long count = dao == null ? 0 : dao.count();
            boolean hasDraftCard = hasDraftVideoInUI();
            if (!hasDraftCard) {
                if (count > 0) {
                    Card card = new Card();
                    card.ct = "draft";
                    mAdapter.getList().add(0, card);
                    mAdapter.notifyAllChanged();
                    mRecyclerView.smoothScrollToPosition(0);
                    showErrorTipView(false);
                }
            } else {
                if (count > 0) {
                    // Redraws the existing draft card in place, which assumes it sits at index 0.
                    mAdapter.notifyItemChanged(0);
                } else {
                    // Removes index 0 without checking it, relying on every insertion path putting
                    // the draft card first.
                    mAdapter.getList().remove(0);
                    mAdapter.notifyAllChanged();
                    if (mAdapter.getCount() == 0) {
                        showErrorTipView(true);
                    }
                }
            }
        }
    }

    private boolean hasDraftVideoInUI() {
        if (mAdapter.getCount() > 0) {
            for (Card card : mAdapter.getList()) {
                if ("draft".equals(card.ct)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onItemClick(Card data, int pos) {
        //草稿框
        if ("draft".equals(data.ct)) {
            DraftBoxActivity.Companion.invoke(mActivity);
        } else {
            // The player receives a copy with only the "video" cards. lastPos comes from the last
            // response, or from the adapter count if no response has arrived yet.
            CardContent content = new CardContent();
            content.cards = new ArrayList<Card>();
            if (mContent != null) {
                content.lastPos = mContent.lastPos;
            } else {
                content.lastPos = mAdapter.getCount();
            }
            boolean hasOtherCard = false;
            for (Card card : mAdapter.getList()) {
                if ("video".equals(card.ct)) {
                    content.cards.add(card);
                } else {
                    hasOtherCard = true;
                }
            }
            // The position is remapped into the filtered list by reference. Example: for [draft,
            // v1, v2], tapping v2 at pos 2 gives [v1, v2] and pos 1.
            if (hasOtherCard) {
                for (int j = 0; j < content.cards.size(); j++) {
                    if (content.cards.get(j) == data) {
                        pos = j;
                    }
                }
            }

            PlayVideoActivity.invoke(getContext(), pos, mType, mUserInfo, content);

            CoinVideo coinVideo = data.video;
            if (coinVideo != null) {
                Analytics.getInstance().event("ldwc",
                        "wid:" + coinVideo.wid,
                        "refer:" + getFragmentRefer(),
                        "ctag:" + coinVideo.ctag);
            }
        }
    }


    /**
     * Example: a second page after lastPos 10 sends size 10, start 10 and showUid. A first load
     * omits start, so it always begins at the top.
     */
    private String generalUrl(int loadType) {
        String url;
        ParamBuilder params = new ParamBuilder();
        params.append("size", 10);
        if (mContent != null && loadType != 1) {
            params.append("start", mContent.lastPos);
        }
        // mUserInfo is non-null here because requestLoadData starts a task only when it is set.
        params.append("showUid", mUserInfo.uid);
        if ("type_share".equals(mType)) {
            url = WaquAPI.getInstance().USER_SHARE_VIDEOS;
        } else if ("type_vote".equals(mType)) {
            url = WaquAPI.getInstance().USER_VOTE_VIDEOS;
        } else {
            url = WaquAPI.getInstance().USER_PUBLISH_VIDEOS;
        }
        return WaquAPI.getInstance().parseGetUrl(params.getParamList(), url);
    }


    private void onPreExecute(int loadType) {
        // On a first load with an empty list, the grid is hidden and the tip view shows a loading
        // text. With items already shown, the refresh spinner is shown instead.
        if (loadType == 1 && mAdapter.getCount() == 0) {
            mSwipeRefreshLayout.setRefreshing(false);
            mRecyclerView.setVisibility(View.GONE);
            mEmptyTipView.setVisibility(View.VISIBLE);
            mEmptyTipView.setText(R.string.load_video_data);
        } else if (loadType == 1 && mAdapter.getCount() > 0) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    private void onError(int loadType) {
        mRecyclerView.loadComplete();
        // After the error tip appears, addDraftCard may add a draft card and switch back to the
        // grid.
        if (loadType == 1 && mAdapter.getCount() == 0) {
            showErrorTipView(true);
        }

        //有草稿立即显示
        if (loadType == 1) {
            addDraftCard();
        }
    }


    private void onSuccess(int loadType, CardContent content) {
        // mContent is replaced even when the response is null, which blocks onMore until a later
        // response sets lastPos again.
        mContent = content;
        mRecyclerView.loadComplete();
        mEmptyTipView.setVisibility(View.GONE);

        //如果本次加载是个人空间，而且是第一次，则要查看草稿是否存在，若存在，则添加进去
        if (loadType == 1 && Session.getInstance().isCurrentUser(mUserInfo.uid) && "type_publish".equals(mType)) {
            SimpleDao dao = DaoManager.getInstance().getDao(VideoRecord.class);
            if (dao != null && dao.count() > 0) {
                Card card = new Card();
                card.ct = "draft";
                if (mContent == null) {
                    mContent = new CardContent();
                    mContent.cards = new ArrayList<>();
                } else if (mContent.cards == null) {
                    mContent.cards = new ArrayList<>();
                }
                mContent.cards.add(0, card);//数据中有就显示到第一个
            }
        }

        if (mContent != null && mContent.success && !CommonUtil.isEmpty(mContent.cards)) {
            mRecyclerView.setVisibility(View.VISIBLE);
            if (loadType == 1) {
                // The list is cleared and refilled with the new cards, then scrolled to the top.
                mAdapter.clean();
                mAdapter.notifyAllChanged();
                mAdapter.addAll(mContent.cards);
                mAdapter.notifyAllChanged();
                mRecyclerView.updateLoadMoreStatus(mContent.lastPos == -1);
                mRecyclerView.smoothScrollToPosition(0);
            } else {
                // Only the new range is reported. Example: with 10 cards shown and 10 arriving, 10
                // insertions are reported starting at 10.
                int size = mAdapter.getCount();
                mAdapter.addAll(mContent.cards);
                mAdapter.notifyRangeInserted(size, mContent.cards.size());
                mRecyclerView.updateLoadMoreStatus(mContent.lastPos == -1);
            }
        } else {
            // On failure or an empty result, cards already on screen stay; the empty tip only
            // replaces an empty first page.
            if (loadType == 1 && mAdapter.getCount() == 0) {
                showErrorTipView(true);
            }
            mRecyclerView.setHideFooter();
        }
    }

    /**
     * Used after an error so drafts still show offline. The card goes into both mContent and the
     * adapter unless a draft card is already listed.
     */
    private void addDraftCard() {
        if (Session.getInstance().isCurrentUser(mUserInfo.uid) && "type_publish".equals(mType)) {
            SimpleDao dao = DaoManager.getInstance().getDao(VideoRecord.class);
            if (dao != null && dao.count() > 0) {
                if (mContent != null) {
                    if (mContent.cards == null) {
                        mContent.cards = new ArrayList<>();
                    }
                } else {
                    mContent = new CardContent();
                    mContent.cards = new ArrayList<>();
                }
                boolean draftCardExist = false;
                for (Card card : mAdapter.getList()) {
                    if ("draft".equals(card.ct)) {
                        draftCardExist = true;
                        break;
                    }
                }
                if (!draftCardExist) {
                    Card card = new Card();
                    card.ct = "draft";
                    mContent.cards.add(0, card);//数据中有就显示到第一个
                    mAdapter.add(0, card);
                    mAdapter.notifyItemInserted(0);

                    showErrorTipView(false);
                }
            }
        }
    }

    /**
     * true hides the grid and shows a tip, whose text depends on connectivity; false shows the
     * grid again.
     */
    private void showErrorTipView(boolean isErrorTip) {
        if (isErrorTip) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyTipView.setVisibility(View.VISIBLE);
            if (NetworkUtil.isConnected(mActivity)) {
                mEmptyTipView.setText(R.string.no_video_data);
            } else {
                mEmptyTipView.setText(R.string.no_net_error);
            }
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyTipView.setVisibility(View.GONE);
        }
    }


    private static class LoadDataTask extends GsonRequestWrapper<CardContent> {
        private int mLoadType = 1;
        private WeakReference<BaseVideoGridListFragment> mOwner;

        private LoadDataTask(int loadType, BaseVideoGridListFragment owner) {
            this.mLoadType = loadType;
            this.mOwner = new WeakReference<>(owner);
        }

        @Override
        protected String generalUrl() {
            BaseVideoGridListFragment fragment = mOwner.get();
            if (fragment == null || fragment.isDetached()) {
                return "";
            }

            return fragment.generalUrl(mLoadType);
        }

        @Override
        protected void onPreExecute() {
            BaseVideoGridListFragment owner = this.mOwner.get();
            if (owner == null || owner.isDetached()) {
                return;
            }

            owner.onPreExecute(mLoadType);
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            // Only code 403 logs the user out; auth failures are not forwarded to the fragment.
            if (errorCode == 403) {
                BullApplication.getInstance().logout("");
            }
        }

        @Override
        protected void onError(int errorCode, RequestError error) {
            BaseVideoGridListFragment owner = this.mOwner.get();
            if (owner == null || owner.isDetached()) {
                return;
            }
            owner.onError(mLoadType);
        }

        @Override
        protected void onSuccess(CardContent cardContent) {
            BaseVideoGridListFragment owner = this.mOwner.get();
            if (owner == null || owner.isDetached()) {
                return;
            }
            owner.onSuccess(mLoadType, cardContent);
        }
    }
}
