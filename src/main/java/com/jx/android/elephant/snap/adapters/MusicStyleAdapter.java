/*
 * Fills list rows from music-category cards, showing each card's musicCate picture and name, and
 * reuses inflated rows through a ViewHolder kept in the row's tag.
 */
package com.jx.android.elephant.snap.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.content.CardContent;
import com.jx.android.elephant.ui.adapter.AbsListAdapter;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

public class MusicStyleAdapter extends AbsListAdapter<CardContent.Card>{

	public MusicStyleAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when the list has none to recycle, and its two views are
		// looked up once and stored in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layer_music_style_item_view, null);
			holder.mMusicStyleImg = (ImageView) convertView.findViewById(R.id.iv_music_style_img);
			holder.mMusicStyleName = (TextView) convertView.findViewById(R.id.tv_music_style_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// When the card or its musicCate is null, neither view is set, so a recycled row keeps
		// what it last showed.
		if(getList().get(position) != null  && getList().get(position).musicCate != null){
			ImageLoaderUtil.loadImage(getList().get(position).musicCate.pic, holder.mMusicStyleImg);
		}
		if(getList().get(position) != null && getList().get(position).musicCate != null){
			holder.mMusicStyleName.setText(getList().get(position).musicCate.name);
		}
		return convertView;
	}

	/**
	 * Cached as the row's tag, so reused rows skip findViewById.
	 */
	public class ViewHolder {
		public ImageView mMusicStyleImg;
		public TextView mMusicStyleName;
	}
	
}
