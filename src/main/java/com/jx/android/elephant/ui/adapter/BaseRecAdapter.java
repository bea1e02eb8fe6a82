/*
 * RecyclerView adapter base that keeps items in mList and splits the work with subclasses.
 * onCreateViewHolder asks for an inflated view and a holder for it. onBindViewHolder casts the
 * holder to CardViewHolder and hands it, with its position, to bindHolder. None of the list
 * mutators send notify calls, so callers notify the adapter themselves.
 */
package com.jx.android.elephant.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jx.android.elephant.ui.holder.BaseViewHolder;
import com.jx.android.elephant.ui.holder.CardViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecAdapter<T> extends RecyclerView.Adapter {

    protected Context mContext;
    protected List<T> mList;


    public BaseRecAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<T>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewParent, int viewType) {
        View view = inflateView(viewParent, viewType);
        BaseViewHolder holder = getViewHolder(view, viewType);
        return holder;
    }


    protected abstract View inflateView(ViewGroup viewParent, int viewType);

    protected abstract BaseViewHolder getViewHolder(View view, int viewType);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast requires getViewHolder to return CardViewHolder instances; any other
        // BaseViewHolder throws ClassCastException here.
        bindHolder((CardViewHolder) holder, position);
    }

    protected abstract void bindHolder(CardViewHolder holder, int position);

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Clears the old list unless it is the argument itself, then adopts a non-empty argument as the
     * backing list (no copy); null or empty leaves the cleared list.
     */
    public void setList(List<T> list) {
        // The identity check keeps setList(getList()) from emptying the very list it is about to
        // keep.
        if (mList != null && mList != list) {
            mList.clear();
        }
        if (list != null && !list.isEmpty()) {
            mList = list;
        }
    }

    public List<T> getList() {
        return mList;
    }

    public void add(T item) {
        if (item == null)
            return;

        mList.add(item);
    }

    public void add(int index, T item) {
        if (item == null)
            return;

        mList.add(index, item);
    }

    public void addAll(List<? extends T> list) {
        if (list == null || list.isEmpty())
            return;
        mList.addAll(list);
    }

    /**
     * A negative index is ignored, but an index above the list size still throws from List.addAll.
     */
    public void addAll(int index, List<? extends T> list) {
        if (list == null || list.isEmpty() || index < 0)
            return;
        mList.addAll(index, list);
    }

    /**
     * Out-of-range positions give null instead of throwing, e.g. position 3 of a 3-item list.
     */
    public T getItem(int position) {
        if (position < 0 || mList == null || mList.isEmpty() || position >= mList.size())
            return null;
        return mList.get(position);
    }

    public void clean() {
        if (getItemCount() != 0) {
            mList.clear();
        }
    }
}
