/*
 * Renders a native advertisement in a feed, taking its title, description and picture from the
 * NativeMediaADData stored in the card's newsData. Binding reports an exposure against the picture
 * container, and a tap on the card reports a click to the same ad object, so both impression and
 * click tracking go through that SDK object. All three constructors inflate the same layout and
 * size the picture box identically.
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
import com.qq.e.ads.nativ.NativeMediaADData;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;

public class CardNewsAdView extends AbstractCard<CardContent.Card> {


    private ImageView mAdPicIv;
    private TextView mAdTitleTv;
    private TextView mVideoDescTv;

    public CardNewsAdView(Context context, String refer) {
        super(context, refer);
        inflate(mContext, R.layout.list_item_news_ad_view, this);
        mAdTitleTv = findViewById(R.id.tv_ad_title);
        mAdPicIv = findViewById(R.id.iv_ad_pic);
        mVideoDescTv = findViewById(R.id.tv_ad_desc);
        RelativeLayout mPicLayout = findViewById(R.id.rlayout_ad_pic);
        // The picture box is 16:9 and spans the screen width minus 24dp. If the screen is 1080
        // pixels wide and dip2px gives 72 for 24dp, the height is (1080 − 72) × 9 / 16 = 567
        // pixels. The cast truncates any fraction.
        mPicLayout.getLayoutParams().height = (int) ((ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 24f))* 9f / 16f);
        setOnClickListener(this);
    }

    public CardNewsAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(mContext, R.layout.list_item_news_ad_view, this);
        mAdTitleTv = findViewById(R.id.tv_ad_title);
        mAdPicIv = findViewById(R.id.iv_ad_pic);
        mVideoDescTv = findViewById(R.id.tv_ad_desc);
        RelativeLayout mPicLayout = findViewById(R.id.rlayout_ad_pic);
        mPicLayout.getLayoutParams().height = (int) ((ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 24f))* 9f / 16f);
        setOnClickListener(this);
    }

    public CardNewsAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(mContext, R.layout.list_item_news_ad_view, this);
        mAdTitleTv = findViewById(R.id.tv_ad_title);
        mAdPicIv = findViewById(R.id.iv_ad_pic);
        mVideoDescTv = findViewById(R.id.tv_ad_desc);
        RelativeLayout mPicLayout = findViewById(R.id.rlayout_ad_pic);
        mPicLayout.getLayoutParams().height = (int) ((ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 24f))* 9f / 16f);
        setOnClickListener(this);
    }


    @Override
    public void setCardContent(CardContent.Card t, int position, ViewGroup viewGroup) {
        // A card without ad data is skipped and keeps its previous content and item.
        if (t == null || t.newsData == null)
            return;
        mItemObj = t;
        // newsData must actually hold a NativeMediaADData, otherwise this cast throws
        // ClassCastException.
        NativeMediaADData data = (NativeMediaADData) mItemObj.newsData;
        mAdTitleTv.setText(data.getTitle());
        mVideoDescTv.setText(data.getDesc());
        ImageLoaderUtil.loadImage(data.getImgUrl(), mAdPicIv);
        // The exposure is reported on every bind, including rebinds of the same ad while
        // scrolling, and it names the picture container as the shown view.
        data.onExposured(findViewById(R.id.rlayout_ad_pic));
    }

    @Override
    public void onClick(View v) {
        // Only taps on the card root are forwarded, because that is the only view this class
        // registers itself on.
        if (v == this) {
            if (mItemObj != null && mItemObj.newsData != null) {
                NativeMediaADData data = (NativeMediaADData) mItemObj.newsData;
                data.onClicked(v);
            }
        }
    }
}
