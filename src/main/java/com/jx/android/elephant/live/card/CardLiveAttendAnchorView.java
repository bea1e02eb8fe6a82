/*
 * Card for a followed anchor who is live. It shows the avatar, nickname and online count taken
 * from a Card's live, and opens that live on tap. setCardContent stores the item and position that
 * onClick later uses.
 */
package com.jx.android.elephant.live.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.content.CardContent.Card;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.ui.card.AbstractCard;
import com.jx.android.elephant.ui.widget.CircleImageView;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

/**
 * 关注的在主播列表卡片
 */
public class CardLiveAttendAnchorView extends AbstractCard<Card> implements View.OnClickListener{

	private CircleImageView mUserPicIv;
	private TextView mUserNameTv;
	private TextView mOnlineCountTv;
    private String mOnlineCountFormat ;

 	public CardLiveAttendAnchorView(Context context, String key) {
		super(context, key);
		init();
	}

 	public CardLiveAttendAnchorView(Context context, AttributeSet attrs) {
 		super(context, attrs);
 		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.list_item_live_attend_anchor_view, this);
		mUserPicIv = (CircleImageView) findViewById(R.id.iv_user_pic);
		mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
		mOnlineCountTv = (TextView) findViewById(R.id.tv_online_count);
        // The format is read once here and reused for every bind.
        mOnlineCountFormat = getContext().getString(R.string.live_people_count);
	}


	@Override
	public void setCardContent(Card obj, int position, ViewGroup parent) {
		// Any incomplete item returns before touching the views, so a recycled card keeps its
		// previous content and position.
		if (obj == null || obj.live == null || obj.live.anchor == null) {
			return;
		}
		mPosition = position;
		mItemObj = obj;
		ImageLoaderUtil.loadImage(mItemObj.live.anchor.picAddress, mUserPicIv);
		mUserNameTv.setText(mItemObj.live.anchor.nickName);
        // The raw onlineCount goes into the live_people_count format without passing through
        // getFilterCount.
        mOnlineCountTv.setText(String.format(mOnlineCountFormat, mItemObj.live.onlineCount));
		analyticsScanUsers();
	}



    @Override
    public void onClick(View v) {
        // Reacts only to clicks on the card itself, and only once an item with a live has been
        // bound.
        if (v == this) {
            if (mItemObj != null && mItemObj.live != null) {
                AvLiveActivity.invoke(mContext, false, mItemObj.live, mPosition);
            }
        }
    }
}
