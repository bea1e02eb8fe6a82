/*
 * Shows a user found by search: avatar, nickname, room id, publish count, a VIP marker and a live
 * indicator. setCardContent stores the card and position, fills the views, then records the user
 * with analyticsScanUsers. A click opens the user's profile page, passing the refer id taken from
 * the adapter. The format strings are read once in init and reused on every bind.
 */
package com.jx.android.elephant.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.content.CardContent;
import com.jx.android.elephant.ui.UserInfoActivity;
import com.jx.android.elephant.ui.widget.CircleImageView;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 搜索用户卡片
 */
public class CardSearchUserView extends AbstractCard<CardContent.Card> implements View.OnClickListener {

	private CircleImageView mUserPicIv;
	private TextView mUserNameTv, mUserIdTv, mUserDiamondCountTv, mVipOriginalTv;
	private TextView mLiveStatusTv;
	private ImageView mVipFlagIv;

	/**
	 * These are format patterns read once from resources. They are applied with String.format to
	 * the room id and the publish count.
	 */
	private String mRoomIdFormat, mVideosFormat;

	public CardSearchUserView(Context ctx, String refer) {
		super(ctx, refer);
		init();
	}
	
	public CardSearchUserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.list_item_user, this);
		mUserPicIv = (CircleImageView) findViewById(R.id.iv_user_pic);
		mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
		mUserIdTv = (TextView) findViewById(R.id.tv_user_id);
		mUserDiamondCountTv = (TextView) findViewById(R.id.tv_user_diamond);
		mVipOriginalTv = (TextView) findViewById(R.id.tv_vip_original);
		mVipFlagIv = (ImageView) findViewById(R.id.iv_vip_flag);
		mUserDiamondCountTv = (TextView) findViewById(R.id.tv_user_diamond);
		mLiveStatusTv = (TextView) findViewById(R.id.tv_live_status);

		mRoomIdFormat = getContext().getString(R.string.user_room_id);
		mVideosFormat = getContext().getString(R.string.s_user_videos);
	}

	@Override
	public void setCardContent(CardContent.Card mItemObj, int position, ViewGroup parent) {
		// Cards without a user are ignored, and the views keep their previous values.
		if (mItemObj != null && mItemObj.user != null) {
			this.mPosition = position;
			this.mItemObj = mItemObj;
			setValueInfo();
			analyticsScanUsers();
		}
	}

	private void setValueInfo() {
		ImageLoaderUtil.loadImage(mItemObj.user.picAddress, mUserPicIv);
		mUserNameTv.setText(mItemObj.user.nickName);
		mUserIdTv.setText(String.format(mRoomIdFormat, mItemObj.user.roomId));
		mUserDiamondCountTv.setText(String.format(mVideosFormat, mItemObj.user.pubCount));

		// Both VIP views are hidden first so a reused card does not keep an earlier user's marker.
		// vip 1 shows the text label, 2 shows the yellow badge and 3 shows the blue badge. Any
		// other value leaves both hidden.
		mVipFlagIv.setVisibility(View.GONE);
		mVipOriginalTv.setVisibility(View.GONE);
		if (mItemObj.user.vip == 1) {
			mVipOriginalTv.setVisibility(View.VISIBLE);
		}else if (mItemObj.user.vip == 2){
			mVipFlagIv.setVisibility(View.VISIBLE);
			mVipFlagIv.setImageResource(R.mipmap.ic_vip_little_yellow);
		}else if (mItemObj.user.vip == 3){
			mVipFlagIv.setVisibility(View.VISIBLE);
			mVipFlagIv.setImageResource(R.mipmap.ic_vip_little_blue);
		}
		// A non-empty lsid shows the live-status label; otherwise the label is hidden.
		if (StringUtil.isNotNull(mItemObj.user.lsid)) {
			mLiveStatusTv.setVisibility(View.VISIBLE);
		}else {
			mLiveStatusTv.setVisibility(View.GONE);
		}
		
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == this) {
			// mAdapter comes from the base card and must be set before a click, because
			// getReferCid is called on it here.
			UserInfoActivity.invoke(getContext(), mItemObj.user, mAdapter.getReferCid());
		}
	}
}
