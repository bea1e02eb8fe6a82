/*
 * Inflates a recommended-live layout and shows its live entries in a two-column grid. setRefer
 * must run before setData, because setRefer creates the adapter that setData fills; calling
 * setData first leaves mResAdapter null and throws a NullPointerException.
 */
package com.jx.android.elephant.live.txy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.jx.android.elephant.R;
import com.jx.android.elephant.content.LiveContent;
import com.jx.android.elephant.ui.adapter.SimpleRecAdapter;
import com.jx.android.elephant.ui.widget.BullRecyclerView;
import com.belvilor.android.framework.utils.CommonUtil;

public class RecommondLiveView extends RelativeLayout {

    private BullRecyclerView mListView;
    private SimpleRecAdapter mResAdapter;

    public RecommondLiveView(Context context) {
        super(context);
        initView(LayoutInflater.from(getContext()).inflate(R.layout.recommond_live_view, this));
    }

    public RecommondLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(LayoutInflater.from(getContext()).inflate(R.layout.recommond_live_view, this));
    }

    public RecommondLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(LayoutInflater.from(getContext()).inflate(R.layout.recommond_live_view, this));
    }

    private void initView(View view) {
        mListView = (BullRecyclerView) view.findViewById(R.id.rcv_live_list);
        // Grid mode with the vertical and horizontal divider drawables and a span count of 2.
        mListView.setMode(BullRecyclerView.MODE_GRID,
                R.drawable.bg_divider_vertical_tran_10,
                R.drawable.bg_divider_horizontal_tran_10, 2);
    }

    public void setRefer(String refer, Context context) {
        // Each call builds a fresh adapter and attaches it, which discards any items shown before.
        mResAdapter = new SimpleRecAdapter(context, 17, refer);
        mListView.setAdapter(mResAdapter);
        mListView.setHideFooter();
    }

    public void setData(LiveContent content) {
        // Null content or an empty list returns early, so the previously shown items stay in
        // place.
        if(content == null || CommonUtil.isEmpty(content.lives)) {
            return;
        }
        mResAdapter.setList(content.lives);
        mResAdapter.notifyDataSetChanged();
    }
}
