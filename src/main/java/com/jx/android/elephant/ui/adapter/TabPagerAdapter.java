/*
 * Supplies a ViewPager with fragments and titles from two lists held by the adapter, with position
 * indexing both lists.
 */
package com.jx.android.elephant.ui.adapter;

import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.jx.android.elephant.ui.fragments.BaseFragment;
import com.belvilor.android.framework.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    private List<BaseFragment> mFragmentList = new ArrayList<>();
    private List<String> mTitleList;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
        mFragmentList = new ArrayList<>();
        mTitleList = new ArrayList<>();
    }

    public void setFragmentList(List<BaseFragment> list) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list show
        // through. A null list makes getCount return 0.
        mFragmentList = list;
    }

    public void addFragmentList(List<BaseFragment> list) {
        // Appends to the current list, which may be the one a caller passed to setFragmentList.
        mFragmentList.addAll(list);
    }

    public List<BaseFragment> getFragmentList() {
        return mFragmentList;
    }

    public void setTitleList(List<String> titleList) {
        mTitleList = titleList;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList == null ? 0 : mFragmentList.size();
    }

    /**
     * Returning null means no fragment states are saved for the pager to restore later.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Without titles every tab gets an empty string. Once titles are set, the list must cover
        // every position that getCount allows.
        if (CommonUtil.isEmpty(mTitleList)) {
            return "";
        }
        return mTitleList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

    }
}
