/*
 * Generic card holder base that keeps the context, refer string and adapter it is given, and
 * leaves binding to setViewInfo, which receives the item data and its position. The one-argument
 * constructor leaves those fields null.
 */
package com.jx.android.elephant.ui.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jx.android.elephant.ui.adapter.AbsRecCardAdapter;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    protected Context mContext;
    protected String mRefer;
    protected int mPosition;
    protected AbsRecCardAdapter mAdapter;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    protected BaseViewHolder(View itemView, Context context, String refer, AbsRecCardAdapter adapter) {
        super(itemView);
        mContext = context;
        mRefer = refer;
        mAdapter = adapter;
    }

    public abstract void setViewInfo(T data, int position);

}
