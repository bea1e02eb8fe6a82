/*
 * Reusable confirm dialog with an optional icon, a message and up to two buttons, each forwarding
 * its tap to the LiveDialogListener handed to showDialog. The layout is built in the constructor,
 * so showDialog only fills and toggles the views before showing.
 */
package com.jx.android.elephant.live.txy.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class LiveExistDialog extends Dialog implements View.OnClickListener {
	private Context mContext;

	private LiveDialogListener mListener;
	private TextView mPositiveTv;
	private TextView mCancelTv;
	private TextView mMessage;
	private ImageView mIcon;

	public LiveExistDialog(Context context) {
		super(context, R.style.dialog_style);
		this.mContext = context;
		init();
	}

	public LiveExistDialog(Context context, int theme) {
		super(context, R.style.dialog_style);
		this.mContext = context;
		init();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The window spans the screen width but sizes its height to the content, and a tap outside
	 * cancels it.
	 */
	private void init() {
		setContentView(R.layout.live_exit_dialog_view);
		Window win = getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		setCanceledOnTouchOutside(true);
		initView();
	}

	private void initView() {
		mPositiveTv = (TextView) findViewById(R.id.tv_positive);
		mCancelTv = (TextView) findViewById(R.id.tv_cancel);
		mMessage = (TextView) findViewById(R.id.live_dialog_message);
		mIcon = (ImageView) findViewById(R.id.live_dialog_img);

		mPositiveTv.setOnClickListener(this);
		mCancelTv.setOnClickListener(this);
	}

	public void showDialog(int iconId, String message, String posiStr, String cancleStr, LiveDialogListener liveDialogListener) {
		mMessage.setText(message);
		// A null or empty label hides its button rather than keeping the layout's default text.
		if (StringUtil.isNotNull(posiStr)) {
			mPositiveTv.setText(posiStr);
		} else {
			mPositiveTv.setVisibility(View.GONE);
		}
		if (StringUtil.isNotNull(cancleStr)) {
			mCancelTv.setText(cancleStr);
		} else {
			mCancelTv.setVisibility(View.GONE);
		}
		// The divider between the buttons shows only when both labels are present. For example, a
		// positive label with a null cancel label gives one button and no divider.
		if (StringUtil.isNotNull(cancleStr) && StringUtil.isNotNull(posiStr)) {
			findViewById(R.id.tv_vertical_divider).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.tv_vertical_divider).setVisibility(View.GONE);
		}
		// iconId is a resource id; zero or a negative value hides the image instead of loading it.
		if (iconId > 0) {
			ImageLoaderUtil.loadImage(iconId, mIcon);
		} else {
			mIcon.setVisibility(View.GONE);
		}
		this.mListener = liveDialogListener;
		// The listener is stored before this check, so it is set even when the activity is
		// finishing and nothing is shown.
		if (mContext == null || ((Activity) mContext).isFinishing()) {
			return;
		}
		this.show();
	}

	public interface LiveDialogListener {

		void posListener();

		void cancleListener();
	}

	@Override
	public void onClick(View v) {
		// Taps go to whichever listener the last showDialog call supplied.
		if (v == mPositiveTv) {
			mListener.posListener();
		} else if (v == mCancelTv) {
			mListener.cancleListener();
		}
	}
}
