/*
 * Shows one system message. It highlights part of the title, shows a relative time and, when a
 * video is attached, shows its cover with either a play icon or a status label. setCardContent
 * stores the message, fills the views and calls analyticsScanUsers. Clicks on the card open the
 * attached video and log an analytics event, but only when the video's status is at most 1. A
 * long-click listener from the base class is attached in init.
 */
package com.jx.android.elephant.ui.card;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.model.SystemMessage;
import com.jx.android.elephant.ui.PlayVideoActivity;
import com.jx.android.elephant.utils.DateHelper;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 系统消息卡片
 */
public class CardSystemMsgView extends AbsMessageCardView implements View.OnClickListener {

	private TextView mMsgTitleTv, mMsgTimeTv, mVideoStatusTv;
	private RelativeLayout mVideoPicRl;
	private ImageView mVideoPlayIv, mMsgVideoIv;

	public CardSystemMsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CardSystemMsgView(Context ctx, String refer) {
		super(ctx, refer);
		init();
	}

	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.list_item_system_msg, this);
		mMsgTitleTv = (TextView) findViewById(R.id.tv_msg_title);
		mMsgTimeTv = (TextView) findViewById(R.id.tv_msg_time);
		mVideoStatusTv = (TextView) findViewById(R.id.tv_video_status);
		mVideoPlayIv = (ImageView) findViewById(R.id.iv_play_video);
		mMsgVideoIv = (ImageView) findViewById(R.id.iv_video_msg_pic);
		mVideoPicRl = (RelativeLayout) findViewById(R.id.rl_video_pic);

		setOnClickListener(this);
		setViewOnLongClickListener();
	}

	@Override
	public void setCardContent(SystemMessage mItemObj, int position, ViewGroup parent) {
		if (mItemObj != null) {
			this.mItemObj = mItemObj;
			this.mPosition = position;
			this.setValueInfo();
			this.analyticsScanUsers();
		}
	}

	private void setValueInfo() {
		// INVISIBLE keeps the space of the video box, so rows without a video keep the same layout
		// width.
		if (mItemObj.video == null) {
			mVideoPicRl.setVisibility(View.INVISIBLE);
		} else {
			mVideoPicRl.setVisibility(View.VISIBLE);
			ImageLoaderUtil.loadImage(mItemObj.video.getShareImg(), mMsgVideoIv);
			// Status 2 and status 99 each show their own label and hide the play icon. Every other
			// status shows the play icon and no label.
			if (mItemObj.video.status == 2) {
				mVideoStatusTv.setVisibility(View.VISIBLE);
				mVideoStatusTv.setText(mContext.getString(R.string.s_video_underline));
				mVideoPlayIv.setVisibility(View.GONE);
			} else if (mItemObj.video.status == 99) {
				mVideoStatusTv.setVisibility(View.VISIBLE);
				mVideoStatusTv.setText(mContext.getString(R.string.s_video_delete));
				mVideoPlayIv.setVisibility(View.GONE);
			} else {
				mVideoStatusTv.setVisibility(View.GONE);
				mVideoPlayIv.setVisibility(View.VISIBLE);
			}
		}

		// Only the first occurrence of red in the title is coloured. For the title "hello world"
		// with red "world", start is 6 and the span covers characters 6 to 11.
		if (StringUtil.isNotNull(mItemObj.red) && mItemObj.title.contains(mItemObj.red)) {
			SpannableString spannableString = new SpannableString(mItemObj.title);
			int start = mItemObj.title.indexOf(mItemObj.red);
			ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_8c));
			spannableString.setSpan(span, start, start + mItemObj.red.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mMsgTitleTv.setText(spannableString);
		} else {
			mMsgTitleTv.setText(mItemObj.title);
		}
		// createTime is converted to a string before DateHelper formats it.
		mMsgTimeTv.setText(DateHelper.transTimeToString(String.valueOf(mItemObj.createTime)));
	}

	@Override
	public void onClick(View v) {
		// Statuses above 1, including 2 and 99, which show a status label, do not open the player.
		if (v == this && mItemObj != null && mItemObj.video != null && mItemObj.video.status <= 1) {
			PlayVideoActivity.invoke(mContext, mItemObj.video.wid);
			Analytics.getInstance().event("ldwc", "wid:" + mItemObj.video.wid, "refer:" + mRefer, "ctag:"
					+ mItemObj.video.ctag);
		}
	}
}
