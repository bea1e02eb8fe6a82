/*
 * Shows a small video tile sized as one third of the screen width with a 3:4 picture. Binding has
 * two branches. A card with a video shows its image, its diamond total and its up count. A card
 * whose ct is "draft" hides the diamond count and shows a draft label with an image from the local
 * VideoRecord store. In both cases a non-null card is then reported through analyticsScanedWids.
 */
package com.jx.android.elephant.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.content.CardContent;
import com.jx.android.elephant.content.VideoRecord;
import com.jx.android.elephant.store.VideoRecordDao;
import com.jx.android.elephant.utils.UIUtils;
import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;

/**
 * 小视频卡片
 */
public class CardSmallVideoView extends AbstractCard<CardContent.Card> {

	private ImageView mVideoPicIv;
	private TextView mVideoDiamondCountTv, mVideoVoteCountTv;

	public CardSmallVideoView(Context ctx, String refer) {
		super(ctx, refer);
		init();
	}
	
	public CardSmallVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CardSmallVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The 3dp is subtracted before the screen width is divided into three columns. For a 1080px
	 * screen at density 3, this gives (1080 − 9) / 3 = 357px, with the remainder lost to integer
	 * division.
	 */
	private int getCardWidth() {
		int screenWidth = ScreenUtil.getScreenWidth(getContext());
		int baseWidth = ScreenUtil.dip2px(getContext(), 3);
		int cardWidth = (screenWidth - baseWidth) / 3;
		return cardWidth;
	}

	// 小图片宽高比例为 3:4
	private int getCardHeight(int width) {
		// Multiplying before dividing keeps precision. For a width of 357, this gives 1428 / 3 =
		// 476.
		int height = width * 4 / 3;
		return height;
	}

	private void init() {
		inflate(getContext(), R.layout.list_item_card_small_video, this);
		mVideoPicIv = (ImageView) findViewById(R.id.img_video_pic);
		mVideoDiamondCountTv = (TextView) findViewById(R.id.tv_video_diamond);
		mVideoVoteCountTv = (TextView) findViewById(R.id.tv_video_vote_count);

		// Only the picture's height is set; its width is left to the layout.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVideoPicIv.getLayoutParams();
		int cardWidth = getCardWidth();
		int cardHeight = getCardHeight(cardWidth);
		lp.height = cardHeight;
	}

	@Override
	public void setCardContent(CardContent.Card mItemObj, int mPosition, ViewGroup parent) {
		if (mItemObj != null) {
			this.mItemObj = mItemObj;
			this.mPosition = mPosition;

			// A card with neither a video nor the "draft" type leaves the views unchanged from the
			// last bind.
			if (this.mItemObj.video != null) {
				mVideoDiamondCountTv.setVisibility(View.VISIBLE);
				ImageLoaderUtil.loadImage(this.mItemObj.video.imgUrl, mVideoPicIv);
				mVideoDiamondCountTv.setText(UIUtils.INSTANCE.getDouble2String(this.mItemObj.video.totalDiamond));
				mVideoVoteCountTv.setText(String.valueOf(this.mItemObj.video.ups));
				mVideoVoteCountTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_small_elephant_white, 0, 0, 0);
			} else if("draft".equals(this.mItemObj.ct)) {
				mVideoDiamondCountTv.setVisibility(View.GONE);
				mVideoVoteCountTv.setText(R.string.draft);
				mVideoVoteCountTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_me_drafts, 0, 0, 0);
				// The draft image comes from the VideoRecordDao through loadLimitByDesc(1). A
				// built-in default icon is used when no record comes back.
				VideoRecordDao videoRecordDao = (VideoRecordDao) DaoManager.getInstance().getDao(VideoRecord.class);
				VideoRecord record = videoRecordDao.loadLimitByDesc(1);
				if (record == null) {
					mVideoPicIv.setImageResource(R.mipmap.ic_video_small_default);
				} else {
					ImageLoaderUtil.loadImage(record.imgUrl, mVideoPicIv);
				}
			}
			// This call also runs for draft cards, so the video argument can be null here.
			analyticsScanedWids(this.mItemObj, this.mItemObj.video);
		}
	}
}
