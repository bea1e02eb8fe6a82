/*
 * Square card that shows a live stream's cover image and its online-viewer count, and opens that
 * live on tap. It inflates and sizes itself once at construction. setCardContent stores the Live
 * and position that onClick later reads. onClick either switches the running AvLiveActivity to the
 * tapped live through LiveUtil.gotoLive, or starts a new AvLiveActivity and finishes the current
 * screen.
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
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.live.txy.LiveUtil;
import com.jx.android.elephant.ui.card.AbstractCard;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;

public class CardCloseLiveView extends AbstractCard<Live>{

    private ImageView mLivePic;
    private TextView mOnLineCount;

    public CardCloseLiveView(Context context, String key) {
        super(context, key);
        init();
    }

    public CardCloseLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardCloseLiveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.list_item_card_close_live, this);
        mLivePic = (ImageView) findViewById(R.id.recommond_live_pic);
        mOnLineCount = (TextView) findViewById(R.id.tv_online_count);

        // The side is half of the screen width left after 40dp, and it is used for both width and
        // height. On a 1080px screen where 40dp is 120px, that gives (1080 - 120) / 2 = 480px.
        int width = (ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 40.0f)) / 2;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width);
        setLayoutParams(layoutParams);

        // The whole card is the click target, which is why onClick checks v == this.
        setOnClickListener(this);
    }

    @Override
    public void setCardContent(Live obj, int position, ViewGroup parent) {
        if (obj != null) {
            mItemObj = obj;
            mPosition = position;
            ImageLoaderUtil.loadImage(mItemObj.imageUrl, mLivePic);
            // A negative count skips the update, so the label keeps whatever text it held before.
            if (mItemObj.onlineCount >=0) {
                mOnLineCount.setText(String.format(mContext.getString(R.string.live_people_count), CommonUtil.getFilterCount(mItemObj.onlineCount)));
            }

            // Reported only when a non-null Live was bound.
            analyticsScanedLives(mItemObj);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == this) {
            // Inside a live room the room is switched in place. From any other screen, a new live
            // screen starts and this one closes.
            if (mContext instanceof AvLiveActivity) {
                LiveUtil.gotoLive((AvLiveActivity) mContext, mItemObj);
            } else {
                AvLiveActivity.invoke(mContext, false, mItemObj, mPosition);
                mContext.finish();
            }

        }
    }
}
