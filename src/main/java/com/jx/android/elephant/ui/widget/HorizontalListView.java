/*
 * A horizontal RecyclerView that asks a listener to load more data when scrolling stops at either
 * end of the list. The scroll listener set up in init records the last horizontal delta in mDx
 * and, once the scroll state becomes idle, uses that delta to pick a side. It then checks the
 * first or last visible child's adapter position against 0 or the end of the adapter's list.
 * setAbsAdapter must be used instead of plain setAdapter, because the right-edge check reads the
 * list through mAdapter.
 */
package com.jx.android.elephant.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.jx.android.elephant.ui.adapter.AbsRecyclerAdapter;
import com.belvilor.android.framework.utils.LogUtil;

/**
 * 横向的RecycleView列表加载更多
 */
public class HorizontalListView extends RecyclerView {

    /**
     * Holds the dx of the most recent onScrolled call: negative means the content moved toward the
     * start, positive toward the end, and 0 means no movement, so the idle handler can tell which
     * edge was approached.
     */
    private int mDx;
    private AbsRecyclerAdapter mAdapter;
    private OnLoadMoreListener mOnLoadMoreListener;

    public HorizontalListView(Context context) {
        super(context);
        init();
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Keeps its own reference so the idle check can read the list size; if setAdapter is called
     * directly instead, mAdapter stays null and onLoadRight never fires.
     */
    public void setAbsAdapter(AbsRecyclerAdapter adapter){
        setAdapter(adapter);
        mAdapter = adapter;
    }

    public void init() {
        // Replaces any scroll listener set earlier, and any listener set later replaces this one,
        // which stops the load-more detection.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                mDx = dx;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                try {
                    // The decision runs only when scrolling settles, so a single fling produces at
                    // most one callback rather than one per frame.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE){
                        //向左滚动
                        if (mDx < 0){
                            // With no children, getChildAt returns null and getChildViewHolder
                            // throws; the catch below absorbs this for an empty list.
                            View fow = recyclerView.getChildAt(0);//第一个可见的view
                            int firstPostion = recyclerView.getChildViewHolder(fow).getPosition();//获取元素的位置
                            //加载左边
                            if (firstPostion == 0 && mOnLoadMoreListener != null){
                                mOnLoadMoreListener.onLoadLeft();
                            }
                        }else if (mDx > 0){ //向右滚动
                            View row = recyclerView.getChildAt(recyclerView.getChildCount() - 1);//可见的最后一个view
                            int lastPosition = recyclerView.getChildViewHolder(row).getPosition();//获取元素的位置
                            //加载右边
                            if (mAdapter != null && lastPosition == mAdapter.getList().size() - 1 && mOnLoadMoreListener != null){
                                mOnLoadMoreListener.onLoadRight();
                            }

                        }else{ //未滚动
                            View fow = recyclerView.getChildAt(0);//第一个可见的view
                            View row = recyclerView.getChildAt(recyclerView.getChildCount() - 1);//可见的最后一个view
                            int firstPostion = recyclerView.getChildViewHolder(fow).getPosition();//获取元素的位置
                            int lastPosition = recyclerView.getChildViewHolder(row).getPosition();//获取元素的位置
                            //加载左边
                            if (mOnLoadMoreListener != null){
                                if (firstPostion == 0){
                                    mOnLoadMoreListener.onLoadLeft();
                                }else if (mAdapter != null && lastPosition == mAdapter.getList().size() - 1){  //加载右边
                                    mOnLoadMoreListener.onLoadRight();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                }

            }
        });
    }

    /**
     * Callbacks run on the UI thread from the scroll listener and can fire again each time
     * scrolling settles at the same edge.
     */
    public interface OnLoadMoreListener{
        void onLoadLeft();
        void onLoadRight();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.mOnLoadMoreListener = listener;
    }
}
