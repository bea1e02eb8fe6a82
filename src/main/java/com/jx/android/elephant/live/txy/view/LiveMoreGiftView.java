/*
 * Pop-up listing the sub-gifts of one gift, each row showing a quantity and a remark, inside a
 * LinearListView. showSubGiftList copies the gift's sub-gift list into the adapter, attaches it
 * and shows the view. Tapping a row reports the sub-gift to the registered listener and hides the
 * pop-up. Tapping the pop-up outside the rows only hides it.
 */
package com.jx.android.elephant.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.live.model.LiveGift;
import com.jx.android.elephant.live.model.LiveSubGift;
import com.jx.android.elephant.ui.adapter.AbsListAdapter;
import com.jx.android.elephant.ui.extendview.LinearListView;

import java.util.ArrayList;
import java.util.List;

public class LiveMoreGiftView extends AbsBaseLiveView implements View.OnClickListener{

    private LinearListView mListView;
    private SubGiftAdapter mAdapter;
    private OnGiftSelectListener mListener;

    public interface OnGiftSelectListener {
        void onGiftSelected(LiveSubGift subGift);
    }

    /**
     * All three constructors do the same setup; the adapter is created here but attached to the
     * list only in showSubGiftList.
     */
    public LiveMoreGiftView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_live_more_gift_view, this);
        mListView = (LinearListView) findViewById(R.id.llv_gifts);
        mListView.setFooterEnabled(false);
        mAdapter = new SubGiftAdapter(getContext());
        setOnClickListener(this);
    }

    public LiveMoreGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_live_more_gift_view, this);
        mListView = (LinearListView) findViewById(R.id.llv_gifts);
        mListView.setFooterEnabled(false);
        mAdapter = new SubGiftAdapter(getContext());
        setOnClickListener(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LiveMoreGiftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.include_live_more_gift_view, this);
        mListView = (LinearListView) findViewById(R.id.llv_gifts);
        mListView.setFooterEnabled(false);
        mAdapter = new SubGiftAdapter(getContext());
        setOnClickListener(this);
    }

    /**
     * gift must not be null. Its sub-gift list is copied into a new list, so the adapter never
     * holds gift.gifts itself, and a null list becomes an empty one. The adapter is set again on
     * every call, so the rows are rebuilt from the new list.
     */
    public void showSubGiftList(LiveGift gift){
        List<LiveSubGift> subGiftList;
        if (gift.gifts == null) {
            subGiftList = new ArrayList<>(0);
        } else {
            subGiftList = new ArrayList<>(gift.gifts.size());
            subGiftList.addAll(gift.gifts);
        }
        mAdapter.setList(subGiftList);
        mListView.setAdapter(mAdapter);
        showView();
    }


    /**
     * The listener may be null; in that case tapping a row does nothing, not even hiding the view.
     */
    public void setOnSelectGiftListener(OnGiftSelectListener listener){
        mListener = listener;
    }

    /**
     * Clicks on the pop-up's own area, outside the rows, close it without selecting anything.
     */
    @Override
    public void onClick(View view) {
        hideView();
    }

    private class SubGiftAdapter extends AbsListAdapter<LiveSubGift> {
        private SubGiftAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int positon, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.include_live_more_gift_item_view, null);
                viewHolder.mGiftNumTv = (TextView) convertView.findViewById(R.id.tv_gift_num);
                viewHolder.mGiftNameTv = (TextView) convertView.findViewById(R.id.tv_gift_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final LiveSubGift gift = getList().get(positon);
            viewHolder.mGiftNumTv.setText(String.valueOf(gift.num));
            viewHolder.mGiftNameTv.setText(gift.remark);
            // Clears any left, top, right or bottom drawable on the name text, so a row shows text
            // only.
            viewHolder.mGiftNameTv.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            // The click listener is replaced on every bind, so a reused row always reports the
            // gift at its current position.
            convertView.setOnClickListener(v-> {
                if (mListener != null) {
                    mListener.onGiftSelected(gift);
                    hideView();
                }
            });
            return convertView;
        }

        /**
         * Caches a row's two text views, stored in the row's tag.
         */
        class ViewHolder{
            private TextView mGiftNumTv;
            private TextView mGiftNameTv;
        }
    }
}
