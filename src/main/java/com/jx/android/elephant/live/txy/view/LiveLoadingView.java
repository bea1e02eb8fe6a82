/*
 * Overlay shown while a live stream loads: a spinning indicator above the stream's cover image.
 * showLoading starts the spin and loads the cover. The empty click handler makes the overlay
 * clickable, so taps are consumed and do not reach views underneath.
 */
package com.jx.android.elephant.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jx.android.elephant.R;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 视频加载时View
 */
public class LiveLoadingView extends RelativeLayout implements View.OnClickListener {

	private ImageView mLoadingView;
	private ImageView mCoverView;

	public LiveLoadingView(Context context) {
		super(context);
		initView();
	}

	public LiveLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public LiveLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView(){
		LayoutInflater.from(getContext()).inflate(R.layout.include_live_loading_view, this);
		mCoverView = (ImageView) findViewById(R.id.img_live_cover);
		mLoadingView = (ImageView) findViewById(R.id.img_loading);
		setOnClickListener(this);
	}

	/**
	 * Spins the indicator one full turn per 1000 ms around its own centre, at constant speed and
	 * without end. The cover uses thumbnailUrl first and falls back to imageUrl; with a null live
	 * or neither URL set, the current cover is left unchanged.
	 */
	public void showLoading(Live live){
		RotateAnimation animation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF , 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setDuration(1000);
		mLoadingView.startAnimation(animation);

		if (live != null && StringUtil.isNotNull(live.thumbnailUrl)) {
			ImageLoaderUtil.loadImage(live.thumbnailUrl, mCoverView, R.drawable.transparent);
		} else if (live != null && StringUtil.isNotNull(live.imageUrl)) {
			ImageLoaderUtil.loadImage(live.imageUrl, mCoverView, R.drawable.transparent);
		}
	}

	/**
	 * Left empty on purpose: registering the listener is what blocks taps from passing through.
	 */
	@Override
	public void onClick(View view) {
	}
}
