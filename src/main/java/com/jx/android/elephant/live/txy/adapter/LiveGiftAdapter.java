/*
 * Renders one page of gift cells in the gift panel and tracks which cell is selected. getView
 * sizes each cell to an equal share of the list height and highlights the selected position. It
 * shows a gift's count on the pack tab and its ticket price elsewhere. A click stores that
 * position, redraws the page and forwards the gift to the listener. Placeholder gifts fill the
 * page without content or clicks.
 */
package com.jx.android.elephant.live.txy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.live.model.LiveGift;
import com.jx.android.elephant.ui.adapter.AbsListAdapter;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

/**
 * 礼物面板一页的礼物格子：点击选中礼物，背包（tabId为pack）显示数量，其他显示火票价格；空礼物占位不显示
 */
public class LiveGiftAdapter extends AbsListAdapter<LiveGift> {

    public interface OnItemClickListener {
        void onItemClickListener(LiveGiftAdapter liveGiftAdapter, LiveGift liveGift);
    }

    private String mTabId;
    /**
     * 一页的行数，格子高度为列表高度除以行数
     */
    private int mLineNum = 1;
    /**
     * -1 means no cell is selected; other values are indexes into getList().
     */
    private int mSelectPos = -1;
    private OnItemClickListener mOnItemClickListener;

    public LiveGiftAdapter(Context context, String tabId) {
        super(context);
        mTabId = tabId;
    }

    public void setLineNum(int lineNum) {
        // Zero or negative values are ignored because mLineNum is used as a divisor in getView.
        if (lineNum > 0) {
            mLineNum = lineNum;
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * 清除选中
     */
    public void resetView() {
        mSelectPos = -1;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_live_gift_view, parent, false);
            holder = new ViewHolder();
            holder.mGiftPicIv = (ImageView) convertView.findViewById(R.id.img_live_gift_pic);
            holder.mGiftNameTv = (TextView) convertView.findViewById(R.id.tv_live_gift_name);
            holder.mGiftPriceTv = (TextView) convertView.findViewById(R.id.tv_live_gift_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Height is 0 before the list is laid out, and the cell then keeps its layout height.
        // Example: a 400 px list with 2 lines gives 200 px cells.
        if (parent.getHeight() > 0) {
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            params.height = parent.getHeight() / mLineNum;
            convertView.setLayoutParams(params);
        }

        final LiveGift liveGift = getList().get(position);
        // 空礼物只占位
        if (LiveGift.EMPTY_GIFT.equals(liveGift.giftId)) {
            holder.mGiftPicIv.setVisibility(View.INVISIBLE);
            holder.mGiftNameTv.setText("");
            holder.mGiftPriceTv.setText("");
            // A recycled view may carry a real gift's background and click handler, so both are
            // reset here.
            convertView.setBackgroundResource(R.drawable.transparent);
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
            return convertView;
        }
        holder.mGiftPicIv.setVisibility(View.VISIBLE);
        ImageLoaderUtil.loadImage(liveGift.pic, holder.mGiftPicIv);
        holder.mGiftNameTv.setText(liveGift.name);
        if ("pack".equals(mTabId)) {
            holder.mGiftPriceTv.setText(mContext.getString(R.string.live_gift_num, liveGift.num));
        } else {
            holder.mGiftPriceTv.setText(mContext.getString(R.string.live_gift_price, liveGift.ticket));
        }
        convertView.setBackgroundResource(position == mSelectPos ? R.drawable.bg_gift_item : R.drawable.transparent);
        // The lambda captures this call's position and gift, so each rebinding replaces the
        // handler. notifyDataSetChanged redraws the page so the previous selection loses its
        // background.
        convertView.setOnClickListener(v -> {
            mSelectPos = position;
            notifyDataSetChanged();
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClickListener(LiveGiftAdapter.this, liveGift);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        private ImageView mGiftPicIv;
        private TextView mGiftNameTv;
        private TextView mGiftPriceTv;
    }
}
