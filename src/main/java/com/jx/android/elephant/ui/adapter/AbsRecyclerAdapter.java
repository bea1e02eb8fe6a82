/*
 * RecyclerView adapter base over a list of items. For each view type, subclasses inflate a row
 * view and wrap it in an AbsRecyclerViewHolder, and they also do the binding. Every new holder
 * gets the item click listener that is current when it is created. setList and addAll send the
 * matching insert or remove notices, while the single-item add and clean change the list silently.
 */
package com.jx.android.elephant.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jx.android.elephant.ui.holder.AbsRecyclerViewHolder;
import com.belvilor.android.framework.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsRecyclerAdapter<T> extends RecyclerView.Adapter<AbsRecyclerViewHolder> {

    protected Context mContext;
    protected List<T> mList = new ArrayList<T>();
    protected AbsRecyclerViewHolder.OnItemClickListener mListener;
    protected RecyclerView mListView;

    protected String mRefer;

    public AbsRecyclerAdapter(Context context,String refer) {
        mContext = context;
        mRefer = refer;
        mList = new ArrayList<T>();
    }

    /**
     * Clears the current list unless it is the argument itself, reporting the cleared rows as
     * removed, and adopts the argument as the backing list (no copy), reported as inserted from 0.
     * A null or empty argument only clears.
     */
    public void setList(List<T> list){
        if (mList != null && mList != list){
            // The size is read before clear() so the removed range covers every old row, e.g. 4
            // old rows report positions 0 to 3.
            int count = mList.size();
            mList.clear();
            notifyItemRangeRemoved(0, count);
        }
        if (!CommonUtil.isEmpty(list)) {
            mList = list;
            notifyItemRangeInserted(0, list.size());
        }
    }

    public List<T> getList(){
        return mList;
    }

    /**
     * No notify here, so the caller must tell the RecyclerView itself, as with clean().
     */
    public void add(T item) {
        if (item == null)
            return;

        mList.add(item);
    }

    public void add(int index, T item) {
        if (item == null)
            return;

        mList.add(index,item);
    }

    public void addAll(List<? extends T> list) {
        if (CommonUtil.isEmpty(list))
            return;
        // The inserted range starts at the old size: with 5 rows, adding 3 reports positions 5 to
        // 7.
        int start = getList().size();
        mList.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }


    public void clean(){
        if (getItemCount() != 0) {
            mList.clear();
        }
    }

    @Override
    public AbsRecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = inflateView(viewGroup, i);
        AbsRecyclerViewHolder holder = getViewHolder(itemView, i);
        // Only holders created after setOnItemClickListener get the new listener from here, so set
        // it before rows are shown.
        holder.setOnItemClickListener(mListener);
        return holder;
    }

    protected abstract View inflateView(ViewGroup viewGroup, int i);

    protected abstract AbsRecyclerViewHolder getViewHolder(View view, int i);

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public void setOnItemClickListener(AbsRecyclerViewHolder.OnItemClickListener mListener) {
        this.mListener = mListener;
    }
}
