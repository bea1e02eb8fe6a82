/*
 * Builds the beauty-switch view for the given activity on the first showBeautyView call and reuses
 * that one instance after that.
 */
package com.jx.android.elephant.live.helper;

import com.jx.android.elephant.live.view.LiveSwitchBeautyView;
import com.jx.android.elephant.ui.BaseBeautyActivity;

public class LiveBeautyHelper {

	private BaseBeautyActivity mBeautyActivity;

	private LiveSwitchBeautyView mBeautyView;

	public LiveBeautyHelper(BaseBeautyActivity beautyActivity){
		this.mBeautyActivity = beautyActivity;
	}

	private void checkBeautyView(){
		if(mBeautyView == null){
			mBeautyView = new LiveSwitchBeautyView(mBeautyActivity);
		}
	}

	public void showBeautyView(){
		checkBeautyView();
		mBeautyView.showView();
	}
}
