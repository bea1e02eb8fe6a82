/*
 * A clickable banner cell that shows a banner's picture and reports clicks with the banner and its
 * list position. The owner sets the banner, position and listener; clicks on the whole cell are
 * routed to the listener.
 */
package com.jx.android.elephant.ui.extendview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jx.android.elephant.R;
import com.belvilor.android.framework.store.model.Banner;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

/**
 * Banner item view.
 */
public class BannerItemView extends RelativeLayout implements View.OnClickListener {
    /**
     * Stays null until a non-null banner is set, and that null is what a click would report.
     */
    private Banner mBanner;


    private ImageView mBannerImgView;
    private OnBannerItemClickListener mListener;
    private int mPosition;

    public BannerItemView(Context context) {
        super(context);
        init();
    }

    public BannerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BannerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The whole cell, not just the image, is the click target.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.include_banner_item_view, this);
        mBannerImgView = (ImageView) findViewById(R.id.img_banner);
        setOnClickListener(this);
    }

    public void setBanner(Banner banner) {
        // A null banner is ignored, so the previously shown banner and image stay in place.
        if (null != banner) {
            mBanner = banner;
            updateView();
        }
    }

    public void setPosition(int pos) {
        mPosition = pos;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener lis) {
        mListener = lis;
    }

    private void updateView() {
        // Loads the current banner's picture URL into the image view; reached only after a
        // non-null banner is stored.
        ImageLoaderUtil.loadImage(mBanner.picUrl, mBannerImgView);
    }

    @Override
    public void onClick(View v) {
        // Nothing happens on click until a listener has been set.
        if (v == this && mListener != null) {
            mListener.onBannerItemClick(this, mBanner, mPosition);
        }
    }

    public interface OnBannerItemClickListener {
        void onBannerItemClick(BannerItemView view, Banner banner, int position);
    }
}
