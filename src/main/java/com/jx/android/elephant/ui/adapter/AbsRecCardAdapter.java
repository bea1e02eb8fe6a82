/*
 * Adds to BaseRecAdapter the strings that card adapters carry: a refer set only by the
 * two-argument constructor, plus a cid, wid and query set later. It also adds slots for item click
 * and long-click listeners. The listeners are public fields and are only stored here; a click
 * reports the item and its position, while a long click reports only the item and returns a
 * boolean.
 */
package com.jx.android.elephant.ui.adapter;

import android.content.Context;

public abstract class AbsRecCardAdapter<T> extends BaseRecAdapter<T> {

    protected String mRefer;
    protected String mReferCid;
    protected String mReferWid;

    protected String mQuery;

    public OnItemLongClickListener<T> mItemLongClickListener;
    public OnItemClickListener<T> mItemClickListener;

    public AbsRecCardAdapter(Context context,String refer) {
        super(context);
        mRefer = refer;
    }

    /**
     * Leaves mRefer null.
     */
    public AbsRecCardAdapter(Context context) {
        super(context);
    }

    public void setReferCid(String cid){
        mReferCid = cid;
    }

    public void setQuery(String query){
        mQuery = query;
    }

    public void setReferWid(String wid){
        mReferWid = wid;
    }

    public String getReferCid(){
        return mReferCid;
    }

    public String getReferWid(){
        return mReferWid;
    }

    public String getQuery(){
        return mQuery;
    }

    public void setOnItemClickListener(OnItemClickListener<T> itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<T> itemLongClickListener) {
        this.mItemLongClickListener = itemLongClickListener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T item, int position);
    }

    public interface OnItemLongClickListener<T> {
        boolean onItemLongClick(T item);
    }
}
