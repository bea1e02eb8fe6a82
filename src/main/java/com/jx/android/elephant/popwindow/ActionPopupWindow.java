/*
 * Base bottom action menu shown in a full-width popup. The constructor inflates the layout, builds
 * share and delete text items and adds them, hidden, to the menu container. show() places the
 * popup over the activity content and fades in the menu area; 160 ms later a handler slides the
 * container up and shows every view still in mMenuItemViews. Subclasses choose the visible entries
 * by editing mMenuItemViews after resetMenuContainer, and views removed from the list stay in the
 * container but hidden. Tapping the menu area closes the popup.
 */
package com.jx.android.elephant.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.jx.android.elephant.utils.SdkLevelUtil;
import com.belvilor.android.framework.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹窗抽象类
 */
public abstract class ActionPopupWindow {

	/**
	 * show() casts this to BaseActivity to find the content view, so it must be one.
	 */
	public Context mContext;
	protected PopupWindow mPopupWindow;
	protected ViewGroup mMenuContainer;
	protected ViewGroup mMenuArea;
	protected TextView mTvShare, mTvDelete;
	protected List<View> mMenuItemViews;
	protected String mRefer = "";

	/**
	 * Bound to the looper of the thread that creates the popup; it runs the delayed second step of
	 * startMenuAnimation.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			View containerView = (View)msg.obj;
			containerView.setVisibility(View.VISIBLE);
			// Starts one parent height below its place (Y from 1 relative to parent) and slides up
			// to 0 over 200 ms.
			TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, 0);
			animation.setDuration(200);
			containerView.setAnimation(animation);
			animation.start();
			// Only listed items become visible, so removing a view from the list keeps it hidden.
			for(View view : mMenuItemViews){
				view.setVisibility(View.VISIBLE);
			}
		}
	};

	public ActionPopupWindow(Context context) {
		mContext = context;
		View parentView = LayoutInflater.from(mContext).inflate(R.layout.include_item_menu, null);
		// Full width, height of its content, focusable; a background drawable is set so outside
		// touches can dismiss it on older Android versions.
		mPopupWindow = new PopupWindow(parentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());

		mMenuContainer = (ViewGroup) parentView.findViewById(R.id.v_menu_container);
		mMenuArea = (ViewGroup) parentView.findViewById(R.id.v_menu_area);
		// A tap on the menu area dismisses the popup.
		mMenuArea.setOnClickListener(new ExOnclickListener());

		mTvShare = createMenuView(R.string.action_share);
		mTvDelete = createMenuView(R.string.action_delete);

		// The list must exist before resetMenuContainer, which clears and fills it.
		mMenuItemViews = new ArrayList<>();
		resetMenuContainer();
	}

	protected void resetMenuContainer(){
		// Rebuilds the container in list order, delete then share, with each item GONE until the
		// delayed handler step.
		mMenuItemViews.clear();
		mMenuItemViews.add(mTvDelete);
		mMenuItemViews.add(mTvShare);

		mMenuContainer.removeAllViews();
		for (View view : mMenuItemViews) {
			view.setVisibility(View.GONE);
			mMenuContainer.addView(view);
		}
	}

	private void startMenuAnimation() {
		// Hiding and showing again restarts the 260 ms fade on every show.
		mMenuArea.setVisibility(View.GONE);
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(260);
		mMenuArea.setVisibility(View.VISIBLE);
		mMenuArea.setAnimation(animation);
		animation.start();

		// The container travels in msg.obj; the 160 ms delay starts the slide while the fade is
		// still running.
		Message m = new Message();
		m.obj = mMenuContainer;
		mHandler.sendMessageDelayed(m, 160);
	}

	public void show() {
		if (mPopupWindow != null && !mPopupWindow.isShowing()) {
			BaseActivity activity = (BaseActivity) mContext;
			View parentView = activity.findViewById(android.R.id.content);
			// Nougat and later anchor the popup with bottom gravity; older versions use no gravity
			// at offset 0,0.
			if(SdkLevelUtil.isNougatOrLater()){
				mPopupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			}else{
				mPopupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
			}
			mPopupWindow.setFocusable(true);
			startMenuAnimation();
		}
	}

	public void dismiss(){
		if(mPopupWindow != null){
			mPopupWindow.dismiss();
			mPopupWindow.setFocusable(false);
		}
	}

	public boolean isShowing(){
		return mPopupWindow != null ? mPopupWindow.isShowing() : false;
	}

	/**
	 * Items start GONE; only the handler step makes them visible. Vertical padding is 15 dp
	 * converted to pixels.
	 */
	protected TextView createMenuView(int resId) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView actionView = new TextView(mContext);
		actionView.setLayoutParams(params);
		actionView.setBackgroundColor(mContext.getResources().getColor(R.color.bg_card_color));
		actionView.setPadding(0, ScreenUtil.dip2px(mContext, 15f), 0, ScreenUtil.dip2px(mContext, 15f));
		actionView.setTextColor(mContext.getResources().getColor(R.color.text_color_main));
		// getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled
		// a second time.
		actionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_size_mid));
		actionView.setGravity(Gravity.CENTER);
		actionView.setText(resId);
		actionView.setVisibility(View.GONE);
		return actionView;
	}

	private class ExOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			dismiss();
		}
	}
}
