/*
 * Renders one news item from a card as a list row: a title, a duration, a play-count line and a
 * cover image whose height follows the screen width. All three constructors inflate the same
 * layout, look up the same views, size the cover box and register the card as its own click
 * listener. setCardContent fills the views from the card's ContentData and reports the cover box
 * to it through onExpouse. Clicks on the whole card are passed on to that same ContentData object,
 * so setCardContent must have stored an item before a click can do anything.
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
import com.qq.e.ads.contentad.ContentData;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 资讯卡片
 */
public class CardNewsView extends AbstractCard<CardContent.Card> {

	private TextView mVideoTitleTv, mVideoDurationTv, mVideoSourceTv;

	private ImageView mVideoPicIv;

	public CardNewsView(Context context, String refer) {
		super(context, refer);
		inflate(mContext, R.layout.list_item_news_view, this);
		mVideoTitleTv = (TextView) findViewById(R.id.tv_video_title);
		mVideoPicIv = (ImageView) findViewById(R.id.iv_video_pic);
		mVideoDurationTv = (TextView) findViewById(R.id.tv_video_duration);
		mVideoSourceTv = (TextView) findViewById(R.id.tv_video_source);

		// The cover box is sized to a 16:9 ratio (0.5625 = 9/16) of the screen width minus 24dp.
		// On a 1080px screen at density 3, 24dp is 72px, so itemWidth is 1008 and the height is
		// 1008 × 0.5625 = 567px. Only the height is changed; the width comes from the layout.
		RelativeLayout mChildLayout = (RelativeLayout) findViewById(R.id.rlayout_video_pic);
		ViewGroup.LayoutParams params = mChildLayout.getLayoutParams();
		int screenWidth = ScreenUtil.getScreenWidth(mContext);
		int itemWidth = screenWidth - ScreenUtil.dip2px(mContext, 24);
		params.height = (int) (itemWidth * 0.5625f);

		setOnClickListener(this);
	}

	public CardNewsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(mContext, R.layout.list_item_news_view, this);
		mVideoTitleTv = (TextView) findViewById(R.id.tv_video_title);
		mVideoPicIv = (ImageView) findViewById(R.id.iv_video_pic);
		mVideoDurationTv = (TextView) findViewById(R.id.tv_video_duration);
		mVideoSourceTv = (TextView) findViewById(R.id.tv_video_source);

		RelativeLayout mChildLayout = (RelativeLayout) findViewById(R.id.rlayout_video_pic);
		ViewGroup.LayoutParams params = mChildLayout.getLayoutParams();
		int screenWidth = ScreenUtil.getScreenWidth(mContext);
		int itemWidth = screenWidth - ScreenUtil.dip2px(mContext, 24);
		params.height = (int) (itemWidth * 0.5625f);

		setOnClickListener(this);
	}

	public CardNewsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(mContext, R.layout.list_item_news_view, this);
		mVideoTitleTv = (TextView) findViewById(R.id.tv_video_title);
		mVideoPicIv = (ImageView) findViewById(R.id.iv_video_pic);
		mVideoDurationTv = (TextView) findViewById(R.id.tv_video_duration);
		mVideoSourceTv = (TextView) findViewById(R.id.tv_video_source);

		RelativeLayout mChildLayout = (RelativeLayout) findViewById(R.id.rlayout_video_pic);
		ViewGroup.LayoutParams params = mChildLayout.getLayoutParams();
		int screenWidth = ScreenUtil.getScreenWidth(mContext);
		int itemWidth = screenWidth - ScreenUtil.dip2px(mContext, 24);
		params.height = (int) (itemWidth * 0.5625f);

		setOnClickListener(this);
	}

	@Override
	public void setCardContent(CardContent.Card mItemObj, int position, ViewGroup parent) {
		// Cards without newsData are skipped entirely, so the views keep whatever they last
		// showed.
		if (mItemObj != null && mItemObj.newsData != null) {
			this.mItemObj = mItemObj;
			ContentData newsData = (ContentData) this.mItemObj.newsData;
			mVideoTitleTv.setText(newsData.getTitle());
			// The runtime is multiplied by 1000 before it is formatted by StringUtil.generateTime.
			mVideoDurationTv.setText(StringUtil.generateTime(newsData.getRuntime() * 1000));
			mVideoSourceTv.setText(String.format(mContext.getString(R.string.video_play_count_time),
					CommonUtil.getFilterCount(newsData.getPlayCount())));
			// Only the first entry of the image list is used for the cover.
			ImageLoaderUtil.loadImage(newsData.getImages().get(0), mVideoPicIv);
			newsData.onExpouse(findViewById(R.id.rlayout_video_pic));
		}
	}

	@Override
	public void onClick(View v) {
		// The check on v == this limits handling to clicks on the card itself. The null checks
		// cover a click that comes before any content has been set.
		if (v == this && mItemObj != null && mItemObj.newsData != null) {
			((ContentData) mItemObj.newsData).onClick(v);
		}
	}
}
