/*
 * Exit-confirmation panel inflated into itself, with a title, a message and two buttons whose
 * click handlers the caller supplies. setTitle and setMessage only store text and setData applies
 * it, so both must be called before setData for the text to appear. setCancelListener also routes
 * taps on the surrounding container to the cancel handler.
 */
package com.jx.android.elephant.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.belvilor.android.framework.utils.StringUtil;

public class LiveExitView extends AbsBaseLiveView {
	private View mRootView;
	private TextView mTitleTv;
	private TextView mMsgTv;
	private TextView mPositiveTv;
	private TextView mCancelTv;
	private String mTitle;
	private String mMessage;
	private LinearLayout mLiveExitLayout;
	private LinearLayout mCancleAera;

	public LiveExitView(Context context) {
		super(context);
		// Inflating with this as the root attaches the layout as a child, so the returned view is
		// this view itself.
		mRootView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.exit_live_dialog, this);
		init(mRootView);
	}

	public LiveExitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRootView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.exit_live_dialog, this);
		init(mRootView);
	}

	public LiveExitView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mRootView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.exit_live_dialog, this);
		init(mRootView);
	}

	private void init(View view){
		mTitleTv = (TextView) view.findViewById(R.id.tv_title);
		mMsgTv = (TextView) view.findViewById(R.id.tv_msg);
		mPositiveTv = (TextView) view.findViewById(R.id.btn_sure);
		mCancelTv = (TextView) view.findViewById(R.id.btn_cancel);
		mLiveExitLayout = (LinearLayout) view.findViewById(R.id.live_exit_layout);
		mCancleAera = (LinearLayout) view.findViewById(R.id.live_exit_container);
		// Passing null still marks the panel clickable, so taps on the panel are consumed here
		// instead of passing to views behind it.
		mLiveExitLayout.setOnClickListener(null);
	}

	public void setTitle(String title){
		mTitle = title;
	}
	public void setMessage(String msg){
		mMessage = msg;
	}
	/**
	 * A null or empty label keeps the layout's text. The button is made visible only when a
	 * listener is given; otherwise its visibility is left as it was. Title and message are shown
	 * when non-empty and hidden otherwise.
	 */
	public void setData(String posiStr, OnClickListener clickListener){
		if(StringUtil.isNotNull(posiStr)){
			mPositiveTv.setText(posiStr);
		}
		if(clickListener != null){
			mPositiveTv.setVisibility(View.VISIBLE);
			mPositiveTv.setOnClickListener(clickListener);
		}
		if(StringUtil.isNull(mTitle)){
			mTitleTv.setVisibility(View.GONE);
		}else{
			mTitleTv.setVisibility(View.VISIBLE);
			mTitleTv.setText(mTitle);
		}
		if(StringUtil.isNull(mMessage)){
			mMsgTv.setVisibility(View.GONE);
		}else{
			mMsgTv.setVisibility(View.VISIBLE);
			mMsgTv.setText(mMessage);
		}
	}

	/**
	 * Uses the same label rule as setData. With a listener, both the cancel button and the outer
	 * container call it, so a tap on the container also cancels.
	 */
	public void setCancelListener(String cancelStr, OnClickListener clickListener){
		if(StringUtil.isNotNull(cancelStr)){
			mCancelTv.setText(cancelStr);
		}
		if(clickListener != null){
			mCancelTv.setVisibility(View.VISIBLE);
			mCancelTv.setOnClickListener(clickListener);
			mCancleAera.setOnClickListener(clickListener);
		}
	}
}
