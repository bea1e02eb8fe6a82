/*
 * Binds a list of LiveGift items into rows of two for a list view. Row p shows the gifts at
 * indexes 2p and 2p+1. Each picture is loaded with ImageLoaderUtil, and each count is written as a
 * star-prefixed label. A ViewHolder kept in the row's tag carries both slots' views, so a recycled
 * row is refilled rather than rebuilt.
 */
package com.jx.android.elephant.live.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jx.android.elephant.live.model.LiveGift;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

public class LiveGiftBagAdapter extends ListViewGridAdapter<LiveGift> {

    public LiveGiftBagAdapter(Context c) {
        super(c);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each row shows two gifts side by side
        LiveGift liveGift = getList().get(position * 2);
        holder.mFirstGiftLayout.setVisibility(View.VISIBLE);
        ImageLoaderUtil.loadImage(liveGift.pic, holder.mFirstGiftImg);
        // %1$s turns the count into text after a star, so a num of 3 shows as *3.
        holder.mFirstGiftNumTv.setText(String.format("*%1$s", liveGift.num));
        // The second slot is filled only when index 2p+1 is in range. With 5 gifts, row 2 shows
        // index 4, and index 5 is out of range.
        if (position * 2 + 1 < getList().size()) {
            LiveGift liveGift1 = getList().get(position * 2 + 1);
            holder.mSecondGiftLayout.setVisibility(View.VISIBLE);
            ImageLoaderUtil.loadImage(liveGift1.pic, holder.mSecondGiftImg);
            holder.mSecondGiftNumTv.setText(String.format("*%1$s", liveGift1.num));
        } else {
            // INVISIBLE rather than GONE keeps the empty slot's space in the row layout.
            holder.mSecondGiftLayout.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Holds both slots' views so that rebinding a recycled row skips the lookups.
     */
    class ViewHolder {
        private ImageView mFirstGiftImg;

        private TextView mFirstGiftNumTv;

        private TextView mSecondGiftNumTv;

        private ImageView mSecondGiftImg;

        private LinearLayout mFirstGiftLayout;

        private LinearLayout mSecondGiftLayout;


    }
}
