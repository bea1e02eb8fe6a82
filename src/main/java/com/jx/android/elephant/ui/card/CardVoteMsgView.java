/*
 * Shows one system message about a video as a list card and sends taps to video playback or to the
 * sender's profile. setCardContent stores the message and position in inherited fields, and
 * onClick later reads them, so a tap always acts on the most recently bound message. The video's
 * status picks the badge. Status 2 or 99 shows a status text and hides the play icon, and any
 * other status shows the play icon. A tap on the card opens playback only when the status is 1 or
 * lower.
 */
package com.jx.android.elephant.ui.card;

import android.content.Context;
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
import com.jx.android.elephant.ui.UserInfoActivity;
import com.jx.android.elephant.ui.widget.CircleImageView;
import com.jx.android.elephant.utils.DateHelper;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

public class CardVoteMsgView extends AbsMessageCardView implements View.OnClickListener{
	
	private TextView mMsgTitleTv;
	private TextView mMsgTimeTv;
	private CircleImageView mUserPiciv;
	private TextView mMsgVideoTitleTv;
	private ImageView mMsgVideoIv;
	private TextView mVideoStatusTv;
	
	private RelativeLayout mVideoPicRl;
	private ImageView mVideoPlayIv;

	public CardVoteMsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CardVoteMsgView(Context context, String refer) {
		super(context, refer);
		init();
	
	}

	/**
	 * Inflates the layout into this view itself, so the findViewById lookups below find the
	 * inflated children; both constructors call this after super, which must already have set
	 * mContext.
	 */
	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.list_item_vote_msg, this);
		mMsgTitleTv = (TextView) findViewById(R.id.tv_msg_title);
		mMsgTimeTv = (TextView) findViewById(R.id.tv_msg_time);
		mUserPiciv = (CircleImageView) findViewById(R.id.iv_user_pic);
		mMsgVideoTitleTv = (TextView) findViewById(R.id.tv_video_title);
		mMsgVideoIv = (ImageView) findViewById(R.id.iv_video_msg_pic);
		mVideoStatusTv = (TextView) findViewById(R.id.tv_video_status);
		
		mVideoPicRl = (RelativeLayout) findViewById(R.id.rl_video_pic);
		mVideoPlayIv = (ImageView) findViewById(R.id.iv_play_video);
		
		// The avatar and the whole card share one listener; onClick tells them apart by comparing
		// the clicked view's identity.
		mUserPiciv.setOnClickListener(this);
		setOnClickListener(this);
		setViewOnLongClickListener();
	}

	@Override
	public void setCardContent(SystemMessage itemObj, int position, ViewGroup parent) {
		// A null message returns before any field is touched, so a reused view keeps showing
		// whatever it was last bound to.
		if(itemObj==null)
			return;
		mItemObj = itemObj;
		mPosition = position;
		setValueInfo();
		analyticsScanUsers();
	}

	private void setValueInfo() {
		if(mItemObj.video==null){
			// INVISIBLE rather than GONE keeps the picture's space reserved, so cards with and
			// without a video keep the same layout.
			mVideoPicRl.setVisibility(View.INVISIBLE);
		}else{
			mVideoPicRl.setVisibility(View.VISIBLE);
			ImageLoaderUtil.loadImage(mItemObj.video.getShareImg(), mMsgVideoIv);
			
			// Only 2 and 99 get a status text, and both hide the play icon; every other value
			// falls to the last branch, which hides the text and shows the icon.
			if(mItemObj.video.status==2){
				mVideoStatusTv.setVisibility(View.VISIBLE);
				mVideoStatusTv.setText(mContext.getString(R.string.s_video_underline));
				mVideoPlayIv.setVisibility(View.GONE);
			}else if(mItemObj.video.status==99){
				mVideoStatusTv.setVisibility(View.VISIBLE);
				mVideoStatusTv.setText(mContext.getString(R.string.s_video_delete));
				mVideoPlayIv.setVisibility(View.GONE);
			}else{
				mVideoStatusTv.setVisibility(View.GONE);
				mVideoPlayIv.setVisibility(View.VISIBLE);
			}
		}
		// A missing user loads an empty address instead of dereferencing null.
		ImageLoaderUtil.loadImage(mItemObj.user==null?"":mItemObj.user.picAddress, mUserPiciv);
		mMsgTitleTv.setText(mItemObj.title);
		mMsgVideoTitleTv.setText(mItemObj.content);
		// createTime is turned into a string before DateHelper formats it.
		mMsgTimeTv.setText(DateHelper.transTimeToString(String.valueOf(mItemObj.createTime)));
		
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v==this){
			// Playback needs a bound message with a video whose status is at most 1, so a status 2
			// or 99 card ignores taps on its body.
			if(mItemObj!=null&&mItemObj.video!=null&&mItemObj.video.status<=1){
				PlayVideoActivity.invoke(mContext, mItemObj.video.wid);
				Analytics.getInstance().event("ldwc", "wid:"+mItemObj.video.wid, "refer:"+mRefer, "ctag:"+mItemObj.video.ctag);
			}
		}else if(mUserPiciv==v){
			UserInfoActivity.invoke(mContext, mItemObj.user);
		}
	}

}
