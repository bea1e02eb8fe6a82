/*
 * Builds one of the profile screen's video tabs, storing the list type and the shown user as
 * fragment arguments and mapping the type to a refer string.
 */
package com.jx.android.elephant.ui.fragments;

import android.os.Bundle;

import com.belvilor.android.framework.store.model.UserInfo;

public class UserVideoListFragment extends BaseVideoGridListFragment {

	/**
	 * 显示用户的发布、喜欢、分享的视频
	 * **/
	public static BaseVideoGridListFragment getInstance(String type, UserInfo userInfo){
		UserVideoListFragment fragment = new UserVideoListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putSerializable("extra_anchor", userInfo);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public String getFragmentRefer() {
		// The share type gives "puser_share" and vote gives "puser_praise"; any other type gives
		// "puser_pub".
		return UserCenterFragment.TYPE_SHARE.equals(mType) ? "puser_share" : UserCenterFragment.TYPE_VOTE.equals(mType) ? "puser_praise" : "puser_pub";
	}
}
