package com.jx.android.elephant.ui.widget.circleviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter that keeps the views of destroyed pages and hands one back to getView as
 * convertView, as a ListView adapter does, so paging through many pages builds only a few views.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    private final List<View> mScrapViews = new ArrayList<>();

    /**
     * Returns the view for the page; convertView is a view of an earlier page to reuse, or null.
     */
    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView = mScrapViews.isEmpty() ? null : mScrapViews.remove(mScrapViews.size() - 1);
        View view = getView(position, convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        mScrapViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
