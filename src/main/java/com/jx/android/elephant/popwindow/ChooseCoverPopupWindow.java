/*
 * Cover choice popup that, each time it is shown, rebuilds the inherited menu and drops the share
 * and delete items from the list that gets revealed. Clicks routed to its onClick simply close the
 * popup.
 */
package com.jx.android.elephant.popwindow;

import android.content.Context;
import android.view.View;

public class ChooseCoverPopupWindow extends ActionPopupWindow implements View.OnClickListener {

	private OnSelectFromCameraListener mListener;

	public ChooseCoverPopupWindow(Context context) {
		super(context);
	}

	@Override
	public void show() {
		setMenuItem();
		super.show();
	}

	private void setMenuItem(){
		resetMenuContainer();
		// Removed views stay in the container but remain GONE, because the handler shows only
		// listed items.
		mMenuItemViews.remove(mTvShare);
		mMenuItemViews.remove(mTvDelete);
	}

	public void setOnSelectFromCameraListener(OnSelectFromCameraListener listener){
		mListener = listener;
	}



	@Override
	public void onClick(View view) {

		dismiss();

	}

	public interface OnSelectFromCameraListener {
		public void onSelectFromCamera();
	}
}
