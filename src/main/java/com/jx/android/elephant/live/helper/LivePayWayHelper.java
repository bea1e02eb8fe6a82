/*
 * Shows and hides one LivePayWayView for the live activity and creates it on first use.
 * hideLivePayView also creates it if needed, so calling hide before show is allowed.
 */
package com.jx.android.elephant.live.helper;

import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.live.view.LivePayWayView;

public class LivePayWayHelper {

	private AvLiveActivity mAvLiveActivity;
	private LivePayWayView mLivePayWayView;
	
	public LivePayWayHelper(AvLiveActivity avLiveActivity) {
		this.mAvLiveActivity = avLiveActivity;
	}
	
	private void checkPayView() {
		if (mLivePayWayView == null) {
			mLivePayWayView = new LivePayWayView(mAvLiveActivity);
		}
	}
	
	public void showLivePayView() {
		checkPayView();
		mLivePayWayView.showView();
	}
	
	public void hideLivePayView() {
		checkPayView();
		mLivePayWayView.hideView();
	}
}
