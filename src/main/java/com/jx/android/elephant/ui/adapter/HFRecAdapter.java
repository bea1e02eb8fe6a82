/*
 * Puts header views before the data rows of AbsRecCardAdapter and footer views after them, so
 * layout positions run headers, then data rows, then footers. Header and footer rows encode their
 * layout position in a non-positive view type, which inflateView and getViewHolder decode back to
 * the stored View. Data rows take the subclass's positive types, are built by createView, and are
 * bound through the data index from getRealPosition. The notify helpers take data positions and
 * shift them past the headers, and grid layouts give header and footer rows the full width.
 */
package com.jx.android.elephant.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.jx.android.elephant.ui.holder.CardViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class HFRecAdapter<T>  extends AbsRecCardAdapter<T> {
    private final String TAG = "HFRecyclerAdapter";

    // header View type = 位置 * HEADER_TYPE，不大于0
    public final static int HEADER_TYPE = -1;
    // footer View type = 位置 * FOOTER_TYPE - 1，为奇数，不会与header的0相同
    public final static int FOOTER_TYPE = -2;

    private List<View> mHeaderViews;

    private List<View> mFooterViews;

    public HFRecAdapter(Context context) {
        super(context);
        mHeaderViews = new ArrayList<View>();
        mFooterViews = new ArrayList<View>();
    }
    public HFRecAdapter(Context context, String refer) {
        super(context, refer);
        mHeaderViews = new ArrayList<View>();
        mFooterViews = new ArrayList<View>();
    }


    /**
     * Maps a layout position to a data index by subtracting the header count, e.g. with 2 headers
     * position 5 is item 3. Header and footer rows give the negative markers HEADER_TYPE and
     * FOOTER_TYPE, which bindHolder uses to skip them.
     */
    public int getRealPosition(int layoutPosition) {
        if (isHeader(layoutPosition)) {
            return HEADER_TYPE;
        } else if (isFooter(layoutPosition)) {
            return FOOTER_TYPE;
        } else {
            return layoutPosition - getHeaderViewNum();
        }
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + getHeaderViewNum() + getFooterViewNum();
    }

    public int getCount(){
        return super.getItemCount();
    }

    /**
     * First footer position, which depends only on the header and data counts, e.g. 1 header and 5
     * items put footers from 6.
     */
    public int getFooterViewStartIndex() {
        return super.getItemCount() + getHeaderViewNum();
    }

    public int getHeaderViewNum() {
        if (mHeaderViews == null){
            return 0;
        }
        return mHeaderViews.size();
    }
    public int getFooterViewNum() {
        if (mFooterViews == null){
            return 0;
        }
        return mFooterViews.size();
    }

    @Override
    public int getItemViewType(int layoutPosition) {
        if (isHeader(layoutPosition)) {
            return HEADER_TYPE * (layoutPosition);
        } else if (isFooter(layoutPosition)) {
            // The footer type holds -2 times its layout position less 1, e.g. position 7 gives -15,
            // which getViewHolder divides back to 7; being odd, it never equals the first header's
            // 0, so a footer's recycled holder is not handed to the header.
            return FOOTER_TYPE * layoutPosition - 1;
        } else {
            // Data row types must be positive so they never match a header type (0 or below) or a
            // footer type (odd and negative).
            int result = getItemType(getRealPosition(layoutPosition));
            if (result <= 0) {
                throw new RuntimeException("HFRecyclerAdapter ItemViewType must > 0");
            }
            return result;
        }
    }

    @Override
    protected View inflateView(ViewGroup viewParent, int viewType) {
        // Dividing by -1 turns a header type back into its position; a positive data type gives a
        // negative result and fails the check.
        int headerPosition = viewType / HEADER_TYPE;

        // Header and footer rows need no inflation, so the parent is returned only as a
        // placeholder, and getViewHolder ignores it for them.
        View view = viewParent;
        if (headerPosition >= 0 && isHeader(headerPosition)) {
            return view;
        }
        int footerPosition = viewType / FOOTER_TYPE;

        if (footerPosition >= 0 && isFooter(footerPosition)) {
            return view;
        }

        view = createView(viewParent, viewType);
        return view;
    }

    @Override
    protected CardViewHolder getViewHolder(View view, int viewType) {
        CardViewHolder viewHolder;
        int headerPosition = viewType / HEADER_TYPE;

        if (headerPosition >= 0 && isHeader(headerPosition)) {
            View headerView = mHeaderViews.get(headerPosition);
            // The stored header View is reused as is, so it is first detached from any parent it
            // still has, because a View with a parent cannot be added to another ViewGroup.
            checkParentIsNotNull(headerView);
            viewHolder = new CardViewHolder(headerView);
            return viewHolder;
        }
        int footerPosition = viewType / FOOTER_TYPE;

        if (footerPosition >= 0 && isFooter(footerPosition)) {
            // The layout position becomes a footer list index, e.g. with 1 header and 5 items
            // footer position 7 is footer 1.
            View footerView = mFooterViews.get(footerPosition - getFooterViewStartIndex());
            checkParentIsNotNull(footerView);
            viewHolder = new CardViewHolder(footerView);
            return viewHolder;
        }

        checkParentIsNotNull(view);
        viewHolder = new CardViewHolder(mContext, mRefer, view, this);

        return viewHolder;
    }

    private void checkParentIsNotNull(View view) {
        if (view!= null && view.getParent() != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
        }
    }

    public abstract View createView(ViewGroup viewParent, int viewType);

    public abstract int getItemType(int realPosition);

    @Override
    protected void bindHolder(final CardViewHolder holder, int position) {
        int realPosition = getRealPosition(position);
        if (realPosition < 0){
            return;
        }

        if (holder != null) {
            T item = getItem(realPosition);
            holder.setViewInfo(item, realPosition);
        }
    }


    /**
     * These helpers take data positions. setList, add and addAll change the list without
     * notifying, so callers report the change here, e.g. with 2 headers notifyChanged(0) refreshes
     * layout position 2.
     */
    public final void notifyAllChanged() {
        super.notifyDataSetChanged();
    }
    public final void notifyChanged(int position) {
        notifyRangeChanged(position, 1);
    }
    public final void notifyRangeChanged(int positionStart, int itemCount) {
        notifyItemRangeChanged(getHeaderViewNum() + positionStart, itemCount);
    }
    public final void notifyInserted(int position) {
        notifyRangeInserted(position, 1);
    }
    public final void notifyRangeInserted(int positionStart, int itemCount) {
        notifyItemRangeInserted(getHeaderViewNum() + positionStart, itemCount);
    }
    public final void notifyRemoved(int position) {
        notifyRangeRemoved(position, 1);
    }
    public final void notifyRangeRemoved(int positionStart, int itemCount) {
        notifyItemRangeRemoved(getHeaderViewNum() + positionStart, itemCount);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The layout manager is read when the adapter is attached, so a GridLayoutManager set
        // later gets no span lookup from here. Any lookup it already had is replaced.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager  = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Header and footer rows take the full span count so each fills a row; every
                    // data row takes one span.
                    if (isFooter(position) || isHeader(position)) {
                        return gridManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // In a staggered grid only header and footer rows are marked full span, checked on each
        // attach because a holder's position can change.
        if (lp != null
                && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(
                    isHeader(holder.getLayoutPosition()) || isFooter(
                            holder.getLayoutPosition()));
        }
    }

    public void addHeaderView(View headerView) {
        if (headerView == null) {
            return;
        }
        if (!mHeaderViews.contains(headerView)) {
            mHeaderViews.add(headerView);
            // The new header is appended, so it lands at the last header position and every data
            // and footer row moves down one.
            int position = mHeaderViews.indexOf(headerView);
            notifyItemInserted(position);
        }
    }

    public void addFooterView(View footerView) {
        if (footerView == null) {
            return;
        }
        if (!mFooterViews.contains(footerView)) {
            mFooterViews.add(footerView);
            // A footer is appended after existing footers, e.g. with 1 header, 5 items and 1
            // footer the new one is inserted at 7.
            int position = getFooterViewStartIndex() + mFooterViews.indexOf(footerView);
            notifyItemInserted(position);
        }
    }

    public void removeAllHeaderView() {
        if (getHeaderViewNum() == 0) {
            return;
        }
        int count = getHeaderViewNum();
        mHeaderViews.clear();
        notifyItemRangeRemoved(0, count);
    }

    public void removeAllFooterView() {
        if (getFooterViewNum() == 0) {
            return;
        }
        int count = getFooterViewNum();
        mFooterViews.clear();
        // getFooterViewStartIndex does not depend on the footer count, so calling it after clear()
        // still gives the first footer position.
        notifyItemRangeRemoved(getFooterViewStartIndex(), count);
    }

    public void removeHeaderView(View headerView) {
        if (getHeaderViewNum() == 0) {
            return;
        }
        if (!mHeaderViews.contains(headerView)) {
            return;
        }

        int indexPoint = mHeaderViews.indexOf(headerView);
        if (indexPoint == -1) {
            return;
        }
        mHeaderViews.remove(headerView);
        notifyItemRemoved(indexPoint);
    }

    public void removeFooterView(View footerView) {
        if (getFooterViewNum() == 0) {
            return;
        }
        if (!mFooterViews.contains(footerView)) {
            return;
        }
        int indexPoint = mFooterViews.indexOf(footerView);
        if (indexPoint == -1) {
            return;
        }
        mFooterViews.remove(footerView);
        // The footer list index is shifted to its layout position by adding the header and data
        // counts.
        notifyItemRemoved(indexPoint + getFooterViewStartIndex());
    }

    private boolean isHeader(int layoutPosition) {
        return getHeaderViewNum() > 0 && layoutPosition < getHeaderViewNum();
    }

    private boolean isFooter(int layoutPosition) {
        return getFooterViewNum() > 0 && layoutPosition >= getFooterViewStartIndex();
    }

}
