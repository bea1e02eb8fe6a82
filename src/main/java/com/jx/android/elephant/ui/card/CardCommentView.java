/*
 * Card for one video comment, showing the author's avatar, nickname, chat-style time and the
 * content. The content is prefixed by a coloured reply label when the comment answers another
 * user. Clicks reach the adapter's item listener through the base class, and avatar taps also open
 * the author's profile. Long presses go to the adapter's long-click listener, and one
 * SpannableStringBuilder is reused across binds.
 */
package com.jx.android.elephant.ui.card;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.model.VideoComment;
import com.jx.android.elephant.ui.UserInfoActivity;
import com.jx.android.elephant.ui.widget.CircleImageView;
import com.jx.android.elephant.utils.DateHelper;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

public class CardCommentView extends AbstractCard<VideoComment> implements View.OnLongClickListener {

	private CircleImageView mUserPicIv;
	private TextView mUserNickName;
	private TextView mCommentTime;
	private TextView mCommentContent;
	private String mPlaceHolder;
	private SpannableStringBuilder mSpanBuilder;

	public CardCommentView(Context context, String refer) {
		// Only this constructor gets the card click listener from the base class; all three set
		// the avatar click and the long-click listener.
		super(context, refer);
		inflate(mContext, R.layout.list_item_comment, this);
		mUserPicIv = (CircleImageView) findViewById(R.id.cir_comment_user_pic);
		mUserNickName = (TextView) findViewById(R.id.tv_comment_user_name);
		mCommentTime = (TextView) findViewById(R.id.tv_comment_time);
		mCommentContent = (TextView) findViewById(R.id.tv_comment_content);
		// A format string that receives the replied-to user's nickname.
		mPlaceHolder = mContext.getString(R.string.comment_reply);
		mSpanBuilder = new SpannableStringBuilder();
		mUserPicIv.setOnClickListener(this);
		setOnLongClickListener(this);
	}

	public CardCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(mContext, R.layout.list_item_comment, this);
		mUserPicIv = (CircleImageView) findViewById(R.id.cir_comment_user_pic);
		mUserNickName = (TextView) findViewById(R.id.tv_comment_user_name);
		mCommentTime = (TextView) findViewById(R.id.tv_comment_time);
		mCommentContent = (TextView) findViewById(R.id.tv_comment_content);
		mPlaceHolder = mContext.getString(R.string.comment_reply);
		mSpanBuilder = new SpannableStringBuilder();
		mUserPicIv.setOnClickListener(this);
		setOnLongClickListener(this);
	}

	public CardCommentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(mContext, R.layout.list_item_comment, this);
		mUserPicIv = (CircleImageView) findViewById(R.id.cir_comment_user_pic);
		mUserNickName = (TextView) findViewById(R.id.tv_comment_user_name);
		mCommentTime = (TextView) findViewById(R.id.tv_comment_time);
		mCommentContent = (TextView) findViewById(R.id.tv_comment_content);
		mPlaceHolder = mContext.getString(R.string.comment_reply);
		mSpanBuilder = new SpannableStringBuilder();
		mUserPicIv.setOnClickListener(this);
		setOnLongClickListener(this);
	}

	@Override
	public void setCardContent(VideoComment itemObj, int position, ViewGroup parent) {
		// Stored before the null checks, so the position updates even when the item is null.
		mPosition = position;
		// A comment with no user is shown without author details.
		if (itemObj == null || itemObj.user == null) {
			// For a null item nothing else changes, and the views keep the previous content.
			if (itemObj != null) {
				mItemObj = itemObj;
				// Author fields are cleared because a reused card would otherwise show the
				// previous row's author.
				mUserPicIv.setImageDrawable(null);
				mUserNickName.setText(null);
				mCommentTime.setText(null);
				mCommentContent.setText(itemObj.content);
			}
			return;
		}
		mItemObj = itemObj;
		ImageLoaderUtil.loadImage(itemObj.user.picAddress, mUserPicIv);
		mUserNickName.setText(itemObj.user.nickName);
		mCommentTime.setText(DateHelper.getChatTimeStr(itemObj.createTime));
		if (itemObj.atUser != null) {
			// The builder is shared across binds, so it must be emptied first, or labels and
			// content would pile up from earlier rows.
			mSpanBuilder.clear();
			mSpanBuilder.append(String.format(mPlaceHolder, itemObj.atUser.nickName));
			int color = mContext.getResources().getColor(R.color.red_normal);
			// The span covers only the formatted label, since it is set before the content is
			// appended; for a 6-character label it covers 0 to 6. EXCLUSIVE_EXCLUSIVE keeps the
			// appended content in the default colour.
			mSpanBuilder.setSpan(new ForegroundColorSpan(color), 0, mSpanBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mSpanBuilder.append(itemObj.content);
			mCommentContent.setText(mSpanBuilder);
		} else {
			mCommentContent.setText(itemObj.content);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Avatar taps act only when the comment has a user, which matches the bind that leaves the
		// avatar empty in that case.
		if (v == mUserPicIv && mItemObj.user != null) {
			UserInfoActivity.invoke(mContext, mItemObj.user);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// The listener's result decides whether the press is consumed; with no adapter or no
		// listener it returns false.
		return (mAdapter != null && mAdapter.mItemLongClickListener != null) ? mAdapter.mItemLongClickListener.onItemLongClick(mItemObj) : false;
	}
}
