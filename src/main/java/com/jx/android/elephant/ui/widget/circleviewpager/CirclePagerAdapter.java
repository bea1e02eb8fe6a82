/*
 * Feeds a banner pager whose pages wrap around the banner list. With two or more banners it
 * reports a fixed large page count and maps each page back to a banner by modulo. A single banner
 * gets exactly one page. getView reuses recycled views through a tag-held holder, binds the mapped
 * banner and its index, and remembers each distinct item view so callers can fetch one later by
 * index. setBannerList must be called before views are requested, since the mapping divides by the
 * list size.
 */
package com.jx.android.elephant.ui.widget.circleviewpager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jx.android.elephant.ui.extendview.BannerItemView;
import com.belvilor.android.framework.store.model.Banner;
import com.belvilor.android.framework.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class CirclePagerAdapter extends RecyclingPagerAdapter {

    /**
     * Page count used when there are two or more banners; with 3 banners, page 7 shows banner 7 %
     * 3 = 1.
     */
    public static final int CIRCLE_BIG_SIZE = 1000;
    private Context context;
    private List<Banner> mBannerList;
    private BannerItemView.OnBannerItemClickListener mListener;
    private List<BannerItemView> mBannerItemViewList;

    public CirclePagerAdapter(Context context){
        this.context = context;
        mBannerItemViewList = new ArrayList<>();
    }

    public void setBannerList(List<Banner> list){
        this.mBannerList = list;
    }

    @Override
    public int getCount() {
        // A null or empty list gives 0 pages and one banner gives 1 page, so the modulo mapping is
        // only reached with a non-empty list.
        return CommonUtil.isEmpty(mBannerList) ? 0 : (mBannerList.size() == 1 ? 1 : CIRCLE_BIG_SIZE);
    }

    public int getRealCount(){
        return CommonUtil.isEmpty(mBannerList) ? 0 : mBannerList.size();
    }

    private int getPosition(int position) {
        // Example with 4 banners: page 998 maps to 998 % 4 = 2, so the third banner is shown.
        return position % mBannerList.size();
    }

    public void setOnBannerItemClickListener(BannerItemView.OnBannerItemClickListener listener){
        this.mListener = listener;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        position = getPosition(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = holder.itemView = new BannerItemView(context);
            holder.itemView.setOnBannerItemClickListener(mListener);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        Banner banner = mBannerList.get(position);
        holder.itemView.setBanner(banner);
        holder.itemView.setPosition(position);
        // 缓存View
        if (!mBannerItemViewList.contains(holder.itemView)) mBannerItemViewList.add(holder.itemView);
        return convertView;
    }

    public BannerItemView getBannerItemView(int index){
        // Indexes into creation order; anything out of range returns null instead of throwing.
        return index >= 0 && index < mBannerItemViewList.size() ? mBannerItemViewList.get(index) : null;
    }


    private static class ViewHolder {
        BannerItemView itemView;
    }
}
