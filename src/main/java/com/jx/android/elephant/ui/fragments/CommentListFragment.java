/*
 * Shows a bottom sheet listing the comments of one video, lets the user post a comment or a reply,
 * and lets the video's publisher or a comment's author delete a comment by long press. The video
 * arrives as a serialized argument read in onCreate, and initView builds the list and then starts
 * the first load. LoadDataTask fetches pages of 30 comments and stores each response in mContent,
 * whose lastPos is both the start of the next page and, at -1, the sign that no page is left.
 * Posting, deleting and each successful non-empty load rewrite the title count; deletes and such
 * loads also post a comment event carrying the video id.
 */
package com.jx.android.elephant.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.components.EventHandler;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.CommentContent;
import com.jx.android.elephant.model.CoinVideo;
import com.jx.android.elephant.model.VideoComment;
import com.jx.android.elephant.task.CommentDeleteTask;
import com.jx.android.elephant.task.CommentTask;
import com.jx.android.elephant.ui.adapter.AbsRecCardAdapter;
import com.jx.android.elephant.ui.adapter.SimpleRecAdapter;
import com.jx.android.elephant.ui.widget.BullRecyclerView;
import com.jx.android.elephant.ui.widget.LoadStatusView;
import com.jx.android.elephant.utils.ShortcutsUtil;
import com.jx.android.elephant.utils.UIUtils;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;

import unnamed.RequestError;

/**
 * 评论界面
 */
public class CommentListFragment extends BaseBottomFragment implements View.OnClickListener, AbsRecCardAdapter.OnItemClickListener<VideoComment>,
        AbsRecCardAdapter.OnItemLongClickListener<VideoComment>, BullRecyclerView.OnPullDownListener, LoadStatusView.OnLoadErrorListener {

    private ImageButton mCloseBtn;

    private TextView mStatusView;

    private BullRecyclerView mRecyclerView;

    private SimpleRecAdapter mAdapter;

    private TextView mCommentTitleTv;

    private EditText mCommentEt;

    private TextView mCommentSendBtn;

    private CommentContent mContent;

    private CoinVideo mCurVideo;

    private VideoComment mReplyComment;

    /**
     * Packs the video into the arguments bundle under the key onCreate reads back, so the video is
     * restored along with the fragment's arguments.
     */
    public static CommentListFragment getCommentFragment(CoinVideo video) {
        CommentListFragment commentFragment = new CommentListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_video", video);
        commentFragment.setArguments(bundle);
        return commentFragment;
    }

    @Override
    public String getFragmentRefer() {
        return "pv_comment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null) {
            // mCurVideo stays null without arguments, yet initView, sendComment and the load task
            // dereference it, so the fragment has to be created through getCommentFragment.
            mCurVideo = (CoinVideo)bundle.getSerializable("extra_video");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.include_comment_list_view;
    }

    @Override
    protected void initView() {
        mCloseBtn = (ImageButton) mRootView.findViewById(R.id.imgbtn_comment_close);
        mStatusView = (TextView) mRootView.findViewById(R.id.tv_empty_tip);

        mRecyclerView = (BullRecyclerView) mRootView.findViewById(R.id.sol_comment_view);
        mAdapter = new SimpleRecAdapter(mActivity, 7, getFragmentRefer());
        mRecyclerView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
        mRecyclerView.setAdapter(mAdapter);

        mCommentTitleTv = (TextView) mRootView.findViewById(R.id.tv_comment_title);
        mCommentTitleTv.setText(String.format(mActivity.getString(R.string.comment_title), CommonUtil.getFilterCount(mCurVideo.commentCount)));
        mCommentEt = (EditText) mRootView.findViewById(R.id.et_comment);
        mCommentSendBtn = (TextView) mRootView.findViewById(R.id.tv_comment_send);

        // The fragment is its own pull-down listener; only onMore does work, because onRefresh is
        // empty.
        mRecyclerView.setOnLoadMoreListener(this);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemLongClickListener(this);

        mStatusView.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        mCommentSendBtn.setOnClickListener(this);

        // Loading starts only after every view and listener is set, because the task callbacks
        // write into mStatusView, mAdapter and mRecyclerView.
        initData();
    }

    @Override
    public void initData() {
        // An init load sends no start value and, when it returns comments, replaces the whole
        // list.
        new LoadDataTask(LoadDataTask.LOAD_DATA_INIT, this).start();
    }

    @Override
    public void onRefresh() {}

    @Override
    public void onMore() {
        // Paging is skipped before any load has finished, after a response with lastPos -1 (no
        // further page), or while the list is empty; a failed load also nulls mContent, so paging
        // stays off until a later load succeeds.
        if(mContent == null || mContent.lastPos == -1 || mAdapter.getCount() <= 0) {
            return;
        }
        new LoadDataTask(LoadDataTask.LOAD_DATA_MORE, this).start();
    }

    /**
     * Both retry callbacks from the load-status view restart from the first page.
     */
    @Override
    public void onError() {
        initData();
    }

    @Override
    public void onEmptyError() {
        initData();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the reply target here means the next send after reopening posts a top-level
        // comment, not a reply.
        resetComment();
    }

    private void resetComment() {
        mReplyComment = null;
        mCommentEt.setText("");
        mCommentEt.setHint(R.string.comment_hint);
    }

    @Override
    public void onClick(View v) {
        if (v == mCloseBtn){
            dismiss();
        } else if (v == mCommentSendBtn) {
            sendComment();
        } else if (v == mStatusView) {
            initData();
        }
    }

    private void sendComment() {
        String commentContent = mCommentEt.getText().toString();
        // Blank input is rejected with a short message and no request is made; StringUtil.isNull
        // decides what counts as blank.
        if (StringUtil.isNull(commentContent)) {
            UIUtils.INSTANCE.showShortMessage(mRootView, R.string.comment_null);
            return;
        }
        // The button stays disabled until the task reports back, which blocks a second post of the
        // same text; it is enabled again whether or not the post succeeded.
        mCommentSendBtn.setEnabled(false);
        // An empty reply id posts a top-level comment; otherwise the comment answers the one
        // picked by tapping.
        String replyCid = mReplyComment == null ? "" : mReplyComment.id;
        CommentTask commentTask = new CommentTask(commentContent, replyCid, mCurVideo.wid);
        commentTask.setCommentListener(success -> {
            mCommentSendBtn.setEnabled(true);
            if (success) {
                resetComment();
                // The list reloads from the first page while the count goes up by one locally; if
                // the reload returns comments, the server total then overwrites this count.
                initData();
                mCurVideo.commentCount += 1;
                mCommentTitleTv.setText(String.format(mActivity.getString(R.string.comment_title), CommonUtil.getFilterCount(mCurVideo.commentCount)));
                // Hiding the keyboard is posted to the view's queue so it runs after the current
                // callback has finished.
                mRootView.post(() -> ShortcutsUtil.hideSoftInput(mActivity, mRootView));
                Analytics.getInstance().event("comm", "wid:" + mCurVideo.wid, "refer:" + getFragmentRefer());
            }
        });
        commentTask.post();
    }

    @Override
    public void onItemClick(VideoComment item, int pos) {
        // Tapping a comment whose author is known makes it the reply target and puts the author's
        // nickname in the hint; any text already typed is kept.
        if (item != null && item.user != null) {
            mReplyComment = item;
            mCommentEt.setHint(String.format(mActivity.getString(R.string.comment_reply), mReplyComment.user.nickName));
            // Focus and keyboard are requested on a later pass of the message queue, not inside
            // the click callback.
            mRootView.post(() -> {
                mCommentEt.requestFocus();
                ShortcutsUtil.showSoftInput(mActivity, mCommentEt);
            });
        }
    }

    @Override
    public boolean onItemLongClick(VideoComment comment) {
        // Deletion is offered only when the current user published the video or wrote the comment;
        // in every other case the method returns false, so the long press is not consumed.
        if (mCurVideo != null && mCurVideo.publisher != null && comment != null && comment.user != null &&
                (Session.getInstance().isCurrentUser(mCurVideo.publisher.uid) || Session.getInstance().isCurrentUser(comment.user.uid))) {
            UIUtils.INSTANCE.showYesNoDialog(mActivity, mActivity.getString(R.string.comment_delete), new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    CommentDeleteTask deleteTask = new CommentDeleteTask();
                    deleteTask.deleteTask(mActivity, comment, new CommentDeleteTask.OnCommentDeleteListener() {
                        @Override
                        public void onCommentDeleteSuccess(VideoComment removeComment) {
                            deleteCommentSuccess(removeComment);
                        }
                    });
                }
            });

            // The long press is consumed as soon as the confirmation dialog is shown; the delete
            // request is sent only after the user confirms.
            return true;
        }
        return false;
    }

    private void deleteCommentSuccess(VideoComment removeComment) {
        if(mAdapter != null) {
            // Removes the first row whose id equals the deleted comment's id and notifies only
            // that position; the cast requires every row in the list to be a VideoComment.
            for(int i=0; i<mAdapter.getCount(); i++) {
                if(((VideoComment) mAdapter.getList().get(i)).id.equals(removeComment.id)) {
                    mAdapter.getList().remove(i);
                    mAdapter.notifyItemRemoved(i);
                    break;
                }
            }
            if (mAdapter.getCount() == 0) {
                // When the last visible comment is gone but the server has more pages, the list is
                // reloaded from the top instead of showing the empty tip.
                if (mContent != null && mContent.lastPos != -1) {
                    initData();
                } else {
                    mStatusView.setVisibility(View.VISIBLE);
                    mStatusView.setText(R.string.no_comment_data);
                }
            }
        }
        // The count drops by one once the delete is reported successful, whether or not a matching
        // row was found.
        mCurVideo.commentCount -= 1;
        updateCommentCount(mCurVideo.commentCount);
    }

    /**
     * Writes the count back onto the video object the fragment holds, refreshes the title, and
     * posts an EVENT_COMMENT event whose object is the video id.
     */
    private void updateCommentCount(int commentCount) {
        mCurVideo.commentCount = commentCount;
        mCommentTitleTv.setText(String.format(mActivity.getString(R.string.comment_title), CommonUtil.getFilterCount(commentCount)));

        EventHandler.Event event = new EventHandler.Event();
        event.setObj(mCurVideo.wid);
        event.setWhat(EventHandler.INSTANCE.getEVENT_COMMENT());
        EventHandler.INSTANCE.postEvent(event);
    }

    /**
     * 获取评论列表任务
     */
    private static class LoadDataTask extends GsonRequestWrapper<CommentContent> {

        /**
         * LOAD_DATA_INIT asks for the first page and replaces the list; LOAD_DATA_MORE sends
         * lastPos as start and appends the page.
         */
        public static final int LOAD_DATA_INIT = 1;

        public static final int LOAD_DATA_MORE = 2;

        private int mLoadType = LOAD_DATA_INIT;

        /**
         * The fragment is held weakly so a pending request does not keep a closed sheet reachable;
         * each callback returns early once the fragment is gone or detached.
         */
        private WeakReference<CommentListFragment> mOwner;

        private LoadDataTask(int type, CommentListFragment fragment) {
            mLoadType = type;
            mOwner = new WeakReference<>(fragment);
        }

        public void start() {
            super.start(CommentContent.class);
        }

        @Override
        protected String generalUrl() {
            CommentListFragment fragment = mOwner.get();
            if(fragment == null || fragment.isDetached()) {
                return null;
            }
            ParamBuilder builder = new ParamBuilder();
            builder.append("size", 30);
            // start is sent only on paging loads: if the previous response had lastPos 30, a more
            // load asks for size=30, start=30 and the video's wid.
            if (fragment.mContent != null && mLoadType != LOAD_DATA_INIT) {
                builder.append("start", fragment.mContent.lastPos);
            }
            builder.append("wid", fragment.mCurVideo.wid);
            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().COMMENT_LIST);
        }

        @Override
        protected void onPreExecute() {
            CommentListFragment fragment = mOwner.get();
            if(fragment == null || fragment.isDetached()) {
                return;
            }
            // The loading tip appears only for a first load into an empty list, so a reload after
            // a post or delete keeps the current comments on screen.
            if (mLoadType == LOAD_DATA_INIT && fragment.mAdapter.getCount() == 0) {
                fragment.mStatusView.setVisibility(View.VISIBLE);
                fragment.mStatusView.setText(R.string.load_video_data);
            }
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            // Only a 403 auth failure logs the user out; other codes leave the screen as it is.
            if (errorCode == 403) {
                BullApplication.getInstance().logout("");
            }
        }

        @Override
        protected void onError(int code, RequestError error) {
            CommentListFragment fragment = mOwner.get();
            if(fragment == null || fragment.isDetached()) {
                return;
            }
            // Nulling mContent on failure makes onMore refuse further pages until a later load
            // succeeds.
            fragment.mContent = null;
            if (mLoadType == LOAD_DATA_INIT && fragment.mAdapter.getCount() == 0) {
                fragment.mStatusView.setVisibility(View.VISIBLE);
                // Offline and server failure are told apart by the device's current connection,
                // not by the error code.
                if (NetworkUtil.isConnected(fragment.mActivity)) {
                    fragment.mStatusView.setText(R.string.no_comment_data);
                } else {
                    fragment.mStatusView.setText(R.string.no_net_error);
                }
            }
        }

        @Override
        protected void onSuccess(CommentContent content) {
            CommentListFragment fragment = mOwner.get();
            if(fragment == null || fragment.isDetached()) {
                return;
            }
            // The response is stored before it is checked, so even an empty or unsuccessful one
            // replaces the paging position.
            fragment.mContent = content;
            fragment.mRecyclerView.loadComplete();
            fragment.mStatusView.setVisibility(View.GONE);
            // Only a successful response with at least one comment changes the rows; an empty page
            // leaves the existing ones in place.
            if (fragment.mContent != null && fragment.mContent.success && !CommonUtil.isEmpty(fragment.mContent.comments)) {
                if (mLoadType == LOAD_DATA_INIT) {
                    fragment.mAdapter.setList(fragment.mContent.comments);
                    fragment.mAdapter.notifyAllChanged();
                    fragment.mRecyclerView.smoothScrollToPosition(0);
                } else {
                    // The count is read before appending so the inserted range is exact: 30 rows
                    // plus a page of 12 notifies positions 30 to 41.
                    int pos = fragment.mAdapter.getCount();
                    fragment.mAdapter.addAll(fragment.mContent.comments);
                    fragment.mAdapter.notifyRangeInserted(pos, fragment.mContent.comments.size());
                }
                // The server total replaces the locally adjusted count and is posted as an event.
                fragment.updateCommentCount(content.total);
                // lastPos -1 tells the list that there is nothing more to load.
                fragment.mRecyclerView.updateLoadMoreStatus(fragment.mContent.lastPos == -1);
            } else {
                // The empty tip appears only when a first load left the list empty; the footer is
                // hidden in every failed or empty case.
                if (mLoadType == LOAD_DATA_INIT && fragment.mAdapter.getCount() == 0) {
                    fragment.mStatusView.setVisibility(View.VISIBLE);
                    if (NetworkUtil.isConnected(fragment.mActivity)) {
                        fragment.mStatusView.setText(R.string.no_comment_data);
                    } else {
                        fragment.mStatusView.setText(R.string.no_net_error);
                    }
                }
                fragment.mRecyclerView.setHideFooter();
            }
        }
    }
}
