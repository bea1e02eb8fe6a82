/*
 * Fills a grid with one fixed "add" tile followed by one cell per Poster in the adapter's list.
 * The count reports one more than the list size, and getView shifts every later position down by
 * one to read its Poster. Position 0 always gets a freshly built tile. Other positions reuse a
 * LiveCoverView holder kept in the view's tag when one is present.
 */
package com.jx.android.elephant.live.txy.invite_live.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jx.android.elephant.R;
import com.jx.android.elephant.live.model.Poster;
import com.jx.android.elephant.live.txy.view.LiveCoverView;
import com.jx.android.elephant.ui.adapter.AbsListAdapter;
import com.belvilor.android.framework.utils.ScreenUtil;

/**
 * 直播封面Adapter
 */
public class LiveCoverGvAdapter extends AbsListAdapter<Poster> {

	private Context context;

	public LiveCoverGvAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// The extra slot is the add tile at position 0. An empty list still yields a count of 1,
		// so the tile alone is shown.
		return super.getCount() + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The add tile is built from scratch on every call and ignores convertView, so it carries
		// no tag.
		if (position == 0) {
			LinearLayout addFl = new LinearLayout(context);
			convertView = addFl;
			// Square cell, one third of the screen width less 12dp. Example: a 1080px screen at
			// density 3 gives (1080 - 36) / 3 = 348px per side.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams((ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(context, 12)) / 3, (ScreenUtil.getScreenWidth(context)
					- ScreenUtil.dip2px(context, 12))
					/ 3);
			addFl.setLayoutParams(params);
			addFl.setBackgroundResource(R.color.white);
			ImageView image = new ImageView(context);
			image.setImageResource(R.mipmap.ic_add_black);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The icon is a sixth of the screen width (180px on 1080px), and each margin is a
			// twelfth (90px).
			llp.width = ScreenUtil.getScreenWidth(context) / 6;
			llp.height = ScreenUtil.getScreenWidth(context) / 6;
			llp.gravity = Gravity.CENTER;
			llp.leftMargin = ScreenUtil.getScreenWidth(context) / 12;
			llp.topMargin = ScreenUtil.getScreenWidth(context) / 12;
			llp.bottomMargin = ScreenUtil.getScreenWidth(context) / 12;
			image.setLayoutParams(llp);
			addFl.addView(image);
		} else {
			LiveCoverView liveCoverView;
			// A recycled add tile has no tag, so it fails this check and a cover item is inflated
			// instead of being cast.
			if (convertView == null || convertView.getTag() == null || ((LiveCoverView) convertView.getTag()).coverImageView == null) {
				liveCoverView = new LiveCoverView(context);
				convertView = mInflater.inflate(R.layout.live_cover_item_view, null);
				liveCoverView.initView(convertView);
				convertView.setTag(liveCoverView);
			} else {
				liveCoverView = (LiveCoverView) convertView.getTag();
			}
			// Position 1 reads list index 0, which offsets the add tile at position 0.
			liveCoverView.setCoverView(getList().get(position - 1));
		}
		return convertView;
	}

}
