/*
 * Shows one Badge per grid cell with its large picture, loaded over a transparent placeholder. The
 * badge currently worn also gets a selected cell background and a visible flag icon.
 */
package com.jx.android.elephant.live.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jx.android.elephant.R;
import com.jx.android.elephant.ui.adapter.AbsListAdapter;
import com.belvilor.android.framework.store.model.Badge;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

/**
 * 用户所有勋章
 *
 */
public class UserGridBadgeAdapter  extends AbsListAdapter<Badge> {

	public UserGridBadgeAdapter(Context c) {
		super(c);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Badge badge = getList().get(position);
		ImageLoaderUtil.loadImage(badge.bigPic, holder.mBadgeIv, R.drawable.transparent);
        // Selection and flag visibility are set both ways on every bind, so a recycled cell from a
        // worn badge does not keep its highlight.
        holder.mBadgeRlayout.setSelected(badge.isCurrentOn);
		// GONE removes the flag's space entirely for badges not currently worn.
		holder.mBadgeFlagIv.setVisibility(badge.isCurrentOn?View.VISIBLE:View.GONE);

		return convertView;
	}

	class ViewHolder {
		ImageView mBadgeIv;
		ImageView mBadgeFlagIv;
		RelativeLayout mBadgeRlayout;
	}
}
