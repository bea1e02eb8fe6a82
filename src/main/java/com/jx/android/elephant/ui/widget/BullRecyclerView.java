/*
 * RecyclerView that adds pull-to-refresh and load-more on top of a header/footer adapter. setMode
 * must run before setAdapter, because setAdapter throws when no layout manager exists. setAdapter
 * then casts the adapter to HFRecAdapter and appends a shared footer TextView. A scroll listener
 * requests onMore once when scrolling reaches the end, and isLoading blocks further requests until
 * loadComplete clears it. The same listener reports the scroll direction to an optional slide
 * listener.
 */
package com.jx.android.elephant.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.ui.adapter.HFRecAdapter;

public class BullRecyclerView extends RecyclerView implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Mode values for setMode; any value other than MODE_GRID gives a linear list.
     */
    public static int MODE_GRID = 1;
    public static int MODE_LINEAR = 2;
    /**
     * A single footer view, created in the field initializer and styled in each constructor; the
     * footer methods add and remove this same instance.
     */
    private TextView mFooterView = new TextView(getContext());
    private HFRecAdapter mAdapter;
    private OnPullDownListener mMoreListener;
    private OnSlideListener mSlideListener;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set when the bottom is reached and cleared only by loadComplete, so the host must call
     * loadComplete after each load or onMore will not fire again.
     */
    private boolean isLoading;
    /**
     * Minimum distance, in pixels, that one scroll event must move before a slide callback fires.
     */
    private int mTouchSlop;

    public BullRecyclerView(Context context) {
        super(context);
        mFooterView.setTextColor(getContext().getResources().getColor(R.color.white));
        mFooterView.setGravity(Gravity.CENTER);
        // Padding is in raw pixels, 20 above and below, not dp.
        mFooterView.setPadding(0,20,0,20);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mFooterView.setLayoutParams(params);
        setListener();
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public BullRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mFooterView.setTextColor(getContext().getResources().getColor(R.color.white));
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setPadding(0,20,0,20);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mFooterView.setLayoutParams(params);
        setListener();
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public BullRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mFooterView.setTextColor(getContext().getResources().getColor(R.color.white));
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setPadding(0,20,0,20);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mFooterView.setLayoutParams(params);
        setListener();
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }


    private void setListener() {
        this.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // dy > 0 means the content moved toward its end; canScrollVertically(1) returning
                // false means the end is reached.
                if (dy > 0) {
                    if (!recyclerView.canScrollVertically(1)) {
                        // 滚动到了底部
                        if (!isLoading) {
                            isLoading = true;
                            if ((mMoreListener != null)) {
                                stopScroll();
                                mMoreListener.onMore();
                            }
                        }
                    }
                }

                // Direction is judged per scroll event, not cumulatively. With a touch slop of 8
                // px, a dy of 12 fires onSlide2Up, while many events of 5 fire nothing.
                if (dy > mTouchSlop) {
                    if (null != mSlideListener) {
                        mSlideListener.onSlide2Up();
                    }

                } else if (dy < -mTouchSlop) {
                    if (null != mSlideListener) {
                        mSlideListener.onSlide2Down();
                    }

                }
            }
        });
    }

    /**
     * The vertical divider is added in both modes and the horizontal one only in grid mode; a
     * resource id of 0 skips a divider. columNumber matters only for grid.
     */
    public void setMode(int mode, int verticalDividerRes, int horizontalDividerRes, int columNumber) {
        showVerticalDivider(verticalDividerRes);

        if (mode == MODE_GRID) {
            showHorizontalDivider(horizontalDividerRes);
            setLayoutManager(true, columNumber);
            return;
        }

        setLayoutManager(false, columNumber);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // This check enforces the setMode-first order. The cast then requires an HFRecAdapter, and
        // the footer is added before the adapter is attached.
        if (getLayoutManager() == null) {
            throw new RuntimeException("You should call the setMode() first!");
        }

        mAdapter = (HFRecAdapter) adapter;
        mAdapter.addFooterView(mFooterView);
        super.setAdapter(adapter);
    }

    private void showHorizontalDivider(int resId) {
        if (resId == 0) {
            return;
        }

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL);
        itemDecoration.setDrawable(getContext().getResources().getDrawable(resId));
        addItemDecoration(itemDecoration);
    }

    private void showVerticalDivider(int resId) {
        if (resId == 0) {
            return;
        }

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getContext().getResources().getDrawable(resId));
        addItemDecoration(itemDecoration);
    }

    public void setLayoutManager(boolean isGrid, int columnNumber) {
        // The linear manager ignores columnNumber; the grid manager uses it as its span count.
        setLayoutManager(isGrid ? new GridLayoutManager(getContext(), columnNumber) : new LinearLayoutManager(getContext()));
    }

    /**
     * Registers this view as the refresh listener, so a pull on the wrapping layout reaches
     * OnPullDownListener.onRefresh.
     */
    public void setSwipeRefreshLayout(SwipeRefreshLayout mSwipeRefreshLayout) {
        this.mSwipeRefreshLayout = mSwipeRefreshLayout;
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(getContext().getResources().getColor(R.color.red_normal),
                getContext().getResources().getColor(R.color.blue_normal));
    }

    /**
     * Call this after both refresh and load-more finish. It re-arms the bottom trigger and stops
     * the refresh spinner.
     */
    public void loadComplete() {
        isLoading = false;
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

    }

    @Override
    public void onRefresh() {
        if (mMoreListener != null) {
            mMoreListener.onRefresh();
        }
    }

    /**
     * Both footer methods use mAdapter, so they only work after setAdapter.
     */
    public void setHideFooter() {
        mAdapter.removeFooterView(mFooterView);
    }

    public void setShowFooter() {
        // The footer carries no text until the first show, since setAdapter adds it without a
        // label.
        mFooterView.setText("\u52a0\u8f7d\u66f4\u591a");
        mAdapter.addFooterView(mFooterView);
    }

    /**
     * true removes the footer; false sets its label and adds it again.
     */
    public void updateLoadMoreStatus(boolean isHide) {
        if (isHide) {
            setHideFooter();
        } else {
            setShowFooter();
        }

    }

    public void setOnLoadMoreListener(OnPullDownListener listener) {
        this.mMoreListener = listener;
    }

    public void setOnSlideListener(OnSlideListener slideListener) {
        this.mSlideListener = slideListener;
    }

    public interface OnPullDownListener {
        void onRefresh();

        void onMore();
    }

    public interface OnSlideListener {
        void onSlide2Up();

        void onSlide2Down();
    }
}
