/*
 * Grid card that shows a live stream's thumbnail, its title and a filtered online count, and opens
 * the live in AvLiveActivity on tap. init sets the thumbnail height once, from half the screen
 * width at a 4:3 height-to-width ratio. Over mobile data a yes/no dialog asks first. The static
 * MainActivity.mHasShowMobileDialog flag, once set, stops it from asking again.
 */
package com.jx.android.elephant.live.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.content.CardContent.Card;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.ui.MainActivity;
import com.jx.android.elephant.ui.card.AbstractCard;
import com.jx.android.elephant.utils.UIUtils;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class CardLiveView extends AbstractCard<Card>{

	private ImageView mLivePicIv;
	private TextView mAnchorNameTv;
	private TextView mOnlineCountTv;

	public CardLiveView(Context context, String key) {
		super(context, key);
		init();
	}

	public CardLiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CardLiveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private int getCardWidth() {
		// Half the screen width after subtracting 1.5dp twice. On a 1080px screen at density 3
		// this is (1080 - 9) / 2 = 535 after integer division.
		return (ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 1.5f * 2)) / 2;
	}

	private int getCardHeight(int width) {
		// Integer math, so a width of 535 gives 535 * 4 / 3 = 713.
		return width * 4 / 3;
	}

	private void init() {
		inflate(getContext(), R.layout.list_item_card_live, this);
		mLivePicIv = (ImageView) findViewById(R.id.img_live_pic);
		mAnchorNameTv = (TextView) findViewById(R.id.tv_anchor_name);
		mOnlineCountTv = (TextView) findViewById(R.id.tv_online_count);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLivePicIv.getLayoutParams();
		// Only the image height is edited, in place on its existing params object, before the card
		// is first laid out.
		layoutParams.height = this.getCardHeight(getCardWidth());

	}


	@Override
	public void setCardContent(Card obj, int position, ViewGroup parent) {
		if (obj == null) {
			return;
		}
		mItemObj = obj;
		mPosition = position;
		ImageLoaderUtil.loadImage(mItemObj.live.thumbnailUrl, mLivePicIv);
		// The title falls back to the anchor's nickname when the live has no name.
		if (StringUtil.isNotNull(mItemObj.live.name)) {
			mAnchorNameTv.setText(mItemObj.live.name);
		} else {
			mAnchorNameTv.setText(mItemObj.live.anchor.nickName);
		}
		mOnlineCountTv.setText(CommonUtil.getFilterCount(mItemObj.live.onlineCount));
		analyticsScanedLives(mItemObj.live);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only clicks after a successful bind do anything.
		if (mItemObj != null && mItemObj.live != null) {
			// Ask once before entering a live room over mobile data
			if (NetworkUtil.isMobileAvailable() && !MainActivity.mHasShowMobileDialog) {
                // The flag is set only when the user confirms, so without confirmation the dialog
                // shows again on the next tap.
                UIUtils.INSTANCE.showYesNoDialog(mContext,mContext.getString(R.string.live_mobile_enter_room),mContext.getString(R.string.app_sure),v1 -> {
                    MainActivity.mHasShowMobileDialog = true;
                    AvLiveActivity.invoke(mContext, false, mItemObj.live, mPosition);
                });
			} else {
				// Not on mobile data, or the mobile dialog was already confirmed, so the card
				// enters directly.
				AvLiveActivity.invoke(mContext, false, mItemObj.live, mPosition);
			}
		}
	}


}
