/*
 * Same lazy-load pattern for ordinary support fragments: a root view inflated once and reused, and
 * initData run once when the fragment is both created and user-visible. It adds hooks that hosts
 * call on page switches, and onFragmentResume reports a page start to Analytics tagged with the
 * fragment's refer.
 */
package com.jx.android.elephant.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jx.android.elephant.ui.abs.BaseActivity;
import com.belvilor.android.framework.analytics.Analytics;

import java.io.Serializable;

/**
 * 基础Fragment
 */
public abstract class BaseFragment extends Fragment implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;
	protected BaseActivity mActivity;
	protected View mRootView;
	protected long mRseq;
	/**
	 * 是否已加载数据
	 */
	protected boolean isSetVisibleHintLoaded = false;
	protected boolean isVisibleToUser = false;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast fails for any host that is not a BaseActivity; mActivity stays null until
		// attach.
		mActivity = (BaseActivity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if (mRootView == null) {
			mRootView = inflater.inflate(getLayoutId(), null);
			initView();
		}

		ViewGroup vp = (ViewGroup) mRootView.getParent();
		if (vp != null) {
			vp.removeView(mRootView);
		}
		if (isVisibleToUser && !isSetVisibleHintLoaded) {//第一次默认在屏幕上则加载数据
			initData();
			isSetVisibleHintLoaded = true;
		}
		return mRootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (!isSetVisibleHintLoaded && isVisibleToUser && isVisible()) {//已加载过数据并未滑动到屏幕上不加载
			initData();
			isSetVisibleHintLoaded = true;
		}
		this.isVisibleToUser = isVisibleToUser;
		super.setUserVisibleHint(isVisibleToUser);
	}

	protected abstract void initView();

	public abstract void initData();

	/**
	 * True once onCreateView has inflated the root; it stays true afterwards because mRootView is
	 * never cleared here.
	 */
	public boolean isExist() {
		return mRootView == null ? false : true;
	}

	/**
	 * 返回当前Fragment的Refer
	 */
	public abstract String getFragmentRefer();

	/**
	 * 返回当前Fragment的LayoutId
	 */
	public abstract int getLayoutId();

	public void onFragmentResume() {
		// Uses the activity's refer sequence, or the current time in milliseconds when no activity
		// is attached.
		Analytics.getInstance().onPageStart("refer:" + getFragmentRefer(), "rseq:" + (mActivity == null ? System.currentTimeMillis() : mActivity.getReferSeq()));
	}

	public void onFragmentPause() {
	}

	public void refreshData() {}

	/**
	 * The base returns true; subclasses override it to change the result.
	 */
	public boolean onBackPressed() {
		return true;
	}
}
