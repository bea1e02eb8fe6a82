/*
 * Shows adapter rows as ordinary children of a LinearLayout, without recycling, adding optional
 * dividers, a fixed item width, left spacing and item clicks. setAdapter removes every child and
 * rebuilds the whole list; notifyDataChanged simply runs it again with the stored adapter.
 * Divider, width, footer and listener settings take effect only on the next rebuild.
 */
package com.jx.android.elephant.ui.extendview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jx.android.elephant.ui.adapter.AbsListAdapter;

public class LinearListView extends LinearLayout implements View.OnClickListener {
	private AbsListAdapter mAdapter;
	private int mColorResId;
	private OnItemClickListener mItemListener;

	private int mSpacing;
	private View mHeaderView;
	private int mDividerHeight;
	private boolean mEnabled = true;
	private int mWidth = 0;

	public LinearListView(Context context) {
		super(context);
	}

	public LinearListView(Context context, AttributeSet attributeset) {
		super(context, attributeset);

	}

	public void setDivider(int i) {
		mDividerHeight = i;
	}

	public void setDividerColor(int i) {
		mColorResId = i;
	}

	public void setFooterEnabled(boolean isEnabled) {
		mEnabled = isEnabled;
	}

	public void setItemWidth(int width) {
		mWidth = width;
	}

	public AbsListAdapter getAdapter() {
		return mAdapter;
	}
	
    public void notifyDataChanged(){
        if(mAdapter != null){
            setAdapter(mAdapter);
        }
    }

	/**
	 * Needs a non-null adapter, since getCount is called on it; getView gets no convertView, so
	 * every row is newly inflated.
	 */
	public void setAdapter(final AbsListAdapter adapter) {

		if (getChildCount() > 0) {
			removeAllViews();
		}

		if (mHeaderView != null) {
			addView(mHeaderView);
		}
		mAdapter = adapter;

		for (int i = 0; i < adapter.getCount(); i++) {
			View view = adapter.getView(i, null, null);
			// A width of 0 means match the parent's width.
			LinearLayout.LayoutParams params = new LayoutParams(mWidth == 0 ? LayoutParams.MATCH_PARENT : mWidth,
					LayoutParams.WRAP_CONTENT);
			if (mSpacing > 0) {
				params.setMargins(mSpacing, 0, 0, 0);
			}

			view.setLayoutParams(params);

			// The row's position is stored as its tag only while a listener is set; a listener
			// added later applies only after the next rebuild.
			if (mItemListener != null) {
				view.setTag(Integer.valueOf(i));
				view.setOnClickListener(this);
			}

			addView(view);
			// With the footer enabled, a divider follows every row including the last; with it
			// disabled, 3 rows get 2 dividers.
			if (mEnabled) {
				addDividerView();
			} else {
				if (i != adapter.getCount() - 1) {
					addDividerView();
				}
			}

		}

	}

	private void addDividerView() {
		// A divider height of 0 or less adds no divider.
		if (mDividerHeight > 0) {
			View dividerView = new View(getContext());
			dividerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, mDividerHeight));
			// The stored value is passed to setBackgroundColor as a color int.
			dividerView.setBackgroundColor(mColorResId);
			addView(dividerView);
		}

	}

	public void setOnItemClickListener(OnItemClickListener onitemclicklistener) {
		mItemListener = onitemclicklistener;
	}

	@Override
	public void onClick(View view) {
		// Reads the position tag that setAdapter set on the row.
		mItemListener.onItemClick(this, view, ((Integer) view.getTag()).intValue());
	}

	public static interface OnItemClickListener {

		public abstract void onItemClick(View parent, View view, int position);
	}

}
