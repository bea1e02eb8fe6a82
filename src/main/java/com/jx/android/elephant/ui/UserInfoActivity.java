/*
 * Hosts the user center fragment for one user, passed in as a serialized UserInfo extra, and
 * reloads that user from the network. onCreate reads the extras and adds the fragment, then starts
 * UserInfoTask with the user's uid. The hasLoad flag makes sure the fragment receives exactly one
 * full updateUserData, from whichever of onResume or loadUserInfoSuccess comes first; later task
 * results only refresh the header and title.
 */
package com.jx.android.elephant.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.jx.android.elephant.R;
import com.jx.android.elephant.task.UserInfoTask;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.jx.android.elephant.ui.fragments.UserCenterFragment;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;

public class UserInfoActivity extends BaseActivity implements UserInfoTask.LoadUserInfoListener {
	private UserCenterFragment mUserFragment;
	private UserInfo mUserInfo;

	private String mInfo;
	private boolean hasLoad;

	public static void invoke(Context context, UserInfo userInfo, String from) {
		// Does nothing for a null user, which onCreate relies on when it reads mUserInfo.uid.
		if (userInfo != null) {
			Intent intent = new Intent(context, UserInfoActivity.class);
			intent.putExtra("extra_anchor", userInfo);
			intent.putExtra("info", from);
			context.startActivity(intent);
		}
	}

	/**
	 * Leaves the info extra unset, so mInfo is null and is reported as info:null in onResume.
	 */
	public static void invoke(Context context, UserInfo userInfo) {
		if (userInfo != null) {
			Intent intent = new Intent(context, UserInfoActivity.class);
			intent.putExtra("extra_anchor", userInfo);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_user_info);
		fullScreenWithText();
		initView();
		UserInfoTask userTask = new UserInfoTask();
		userTask.setLoadUserInfoListener(this);
		// Must run after initView, which fills mUserInfo from the intent.
		userTask.start(mUserInfo.uid);
	}

	@Override
	public String getRefer() {
		// Returns a fixed refer until the fragment exists, then defers to the fragment.
		return mUserFragment != null ? mUserFragment.getFragmentRefer() : "puser_pub";
	}

	/**
	 * 初始化
	 */
	private void initView() {
		mInfo = getIntent().getStringExtra("info");
		mUserInfo = (UserInfo) getIntent().getSerializableExtra("extra_anchor");
		Fragment restored = getSupportFragmentManager().findFragmentById(R.id.flayout_user_info);
		if (restored instanceof UserCenterFragment) {
			mUserFragment = (UserCenterFragment) restored;
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		mUserFragment = UserCenterFragment.getInstance();
		ft.add(R.id.flayout_user_info, mUserFragment);
		// A failed commit is only logged, and mUserFragment stays assigned either way.
		try {
			ft.commit();
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.getInstance().onPageStart("refer:"+getRefer(),"rseq:"+getReferSeq(),"info:"+mInfo,"source:"+(mSourceRefer== null ? "" :mSourceRefer));
		// The flag keeps later resumes from pushing the intent's user into the fragment again.
		if(!hasLoad){
			hasLoad = true;
			mUserFragment.updateUserData(mUserInfo,false);
		}
	}

	@Override
	public void loadUserInfoSuccess(UserInfo user) {
		this.mUserInfo = user;
		// If the task finishes before the first onResume, this result becomes the full update;
		// after that, only the header and title change.
		if(!hasLoad){
			hasLoad = true;
			mUserFragment.updateUserData(mUserInfo,false);
		}else{
			mUserFragment.updateHeaderAndTitle(mUserInfo);
		}
	}
}
