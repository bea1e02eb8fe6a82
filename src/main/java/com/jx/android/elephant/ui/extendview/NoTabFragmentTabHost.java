/*
 * FragmentTabHost where one tag behaves like a button. Selecting that tag switches straight back
 * to the last real tab and reports the tap to the listener, so its fragment is never shown.
 */
package com.jx.android.elephant.ui.extendview;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

public class NoTabFragmentTabHost extends FragmentTabHost{
	
	/**
	 * Last tab that was really switched to; the no-tab tag reselects it.
	 */
	private String mCurrentTag;
	private String mNoTabChangedTag;
	private OnNoTabClickListener mOnNoTabClickListener;
	
	public static interface OnNoTabClickListener{
		public void onNoTabClick(String tag);
	}
	
	public void setOnNoTabClickListener(OnNoTabClickListener onNoTabClickListener) {
		mOnNoTabClickListener = onNoTabClickListener;
	}
	public NoTabFragmentTabHost(Context context) {
		super(context);
	}

	public NoTabFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onTabChanged(String tabId) {
		// Setting the current tab back to mCurrentTag calls this method again with a different
		// tag, so that tab is reselected normally.
		if(tabId.equals(mNoTabChangedTag)){
			setCurrentTabByTag(mCurrentTag);
			if(mOnNoTabClickListener != null){
				mOnNoTabClickListener.onNoTabClick(tabId);
			}
		}else{
			super.onTabChanged(tabId);
			mCurrentTag = tabId;
		}
	}

	public void setNoTabChangedTag(String tag) {
		mNoTabChangedTag = tag;
	}
}
