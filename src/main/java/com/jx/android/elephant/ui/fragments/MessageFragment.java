package com.jx.android.elephant.ui.fragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.ui.AttentionMsgListActivity;
import com.jx.android.elephant.ui.CommentMsgListActivity;
import com.jx.android.elephant.ui.SystemMsgListActivity;
import com.jx.android.elephant.ui.VoteMsgListActivity;
import com.belvilor.android.framework.utils.PrefsUtil;

/**
 * 消息提醒
 */
public class MessageFragment extends BaseFragment implements View.OnClickListener {

	private RelativeLayout mVoteNumRl;
	private TextView mVoteNumTv;
	private RelativeLayout mCommentNumRl;
	private TextView mCommentNumTv;
	private RelativeLayout mAttentionNumRl;
	private TextView mAttentionNumTv;
	private RelativeLayout mCommunitionNumRl;
	private TextView mCommunitionNumTv;

    @Override
    public String getFragmentRefer() {
        return "pmessage";
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_message_list;
    }

    @Override
    protected void initView() {
        mVoteNumRl = (RelativeLayout) mRootView.findViewById(R.id.rl_get_vote);
        mCommentNumRl = (RelativeLayout) mRootView.findViewById(R.id.rl_comment_me);
        mAttentionNumRl = (RelativeLayout) mRootView.findViewById(R.id.rl_attention_me);
        mCommunitionNumRl = (RelativeLayout) mRootView.findViewById(R.id.rl_msg_communition);
        mVoteNumTv = (TextView) mRootView.findViewById(R.id.tv_msg_vote_num);
        mCommentNumTv = (TextView) mRootView.findViewById(R.id.tv_msg_comment_num);
        mAttentionNumTv = (TextView) mRootView.findViewById(R.id.tv_msg_attention_num);
        mCommunitionNumTv = (TextView) mRootView.findViewById(R.id.tv_msg_communition_num);
        setMsgValue();
        registListener();
    }

    /**
     * Nothing to load; the badges come only from stored preferences.
     */
    @Override
    public void initData() {
    }

    private void setMsgValue() {
        // The four counters are read once when the view is built, so changes made while this
        // fragment is shown do not appear until initView runs again.
        int voteNum = PrefsUtil.getCommonIntPrefs("flag_vote_count", 0);
        int commentNum = PrefsUtil.getCommonIntPrefs("flag_comment_count", 0);
        int attentionNum = PrefsUtil.getCommonIntPrefs("flag_follows_count", 0);
        int communitionNum = PrefsUtil.getCommonIntPrefs("flag_notice_count", 0);
        if (voteNum > 0) {
            mVoteNumTv.setVisibility(View.VISIBLE);
            // Counts above 99 are capped for display, e.g. 150 shows as "99+"; zero or negative
            // counts hide the badge.
            mVoteNumTv.setText(voteNum > 99 ? "99+" : voteNum + "");
        } else {
            mVoteNumTv.setVisibility(View.GONE);
        }
        if (commentNum > 0) {
            mCommentNumTv.setVisibility(View.VISIBLE);
            mCommentNumTv.setText(commentNum > 99 ? "99+" : commentNum + "");
        } else {
            mCommentNumTv.setVisibility(View.GONE);
        }
        if (attentionNum > 0) {
            mAttentionNumTv.setVisibility(View.VISIBLE);
            mAttentionNumTv.setText(attentionNum > 99 ? "99+" : attentionNum + "");
        } else {
            mAttentionNumTv.setVisibility(View.GONE);
        }
        if (communitionNum > 0) {
            mCommunitionNumTv.setVisibility(View.VISIBLE);
            mCommunitionNumTv.setText(communitionNum > 99 ? "99+" : communitionNum + "");
        } else {
            mCommunitionNumTv.setVisibility(View.GONE);
        }
    }

    /**
     * Every row shares this fragment as listener; onClick tells them apart by view identity.
     */
    private void registListener() {
        mVoteNumRl.setOnClickListener(this);
        mCommentNumRl.setOnClickListener(this);
        mAttentionNumRl.setOnClickListener(this);
        mCommunitionNumRl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each row hides its badge and resets its stored count to 0 before opening its list, so
        // the badge stays cleared after returning.
        if (v == mVoteNumRl) {
            // 获赞榜
            mVoteNumTv.setVisibility(View.GONE);
            // The key must match the one read in setMsgValue, or the badge comes back on the next
            // build.
            PrefsUtil.saveCommonIntPrefs("flag_vote_count",0);
            VoteMsgListActivity.invoke(mActivity);
        } else if (v == mCommentNumRl) {
            // 评论回复
            mCommentNumTv.setVisibility(View.GONE);
            PrefsUtil.saveCommonIntPrefs("flag_comment_count",0);
            CommentMsgListActivity.invoke(mActivity);
        } else if (v == mAttentionNumRl) {
            // 新增关注
            mAttentionNumTv.setVisibility(View.GONE);
            PrefsUtil.saveCommonIntPrefs("flag_follows_count",0);
            AttentionMsgListActivity.invoke(mActivity);
        } else if (v == mCommunitionNumRl) {
            // 系统消息
            mCommunitionNumTv.setVisibility(View.GONE);
            PrefsUtil.saveCommonIntPrefs("flag_notice_count",0);
            SystemMsgListActivity.invoke(mActivity);
        }
    }
}
