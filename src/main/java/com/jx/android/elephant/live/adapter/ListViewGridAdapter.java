package com.jx.android.elephant.live.adapter;

import android.content.Context;

import com.jx.android.elephant.ui.adapter.AbsListAdapter;

/**
 * List adapter that shows its items as a grid in a ListView: each row holds COLUMN_NUM items, so
 * row N shows items N * COLUMN_NUM up to N * COLUMN_NUM + COLUMN_NUM - 1, and the last row may be
 * partly empty. Subclasses build one row per getView call.
 */
public abstract class ListViewGridAdapter<T> extends AbsListAdapter<T> {

    /** 每行的条目数 */
    protected static final int COLUMN_NUM = 2;

    public ListViewGridAdapter(Context context) {
        super(context);
    }

    /**
     * Returns the number of rows, rounding up, e.g. 5 items give 3 rows.
     */
    @Override
    public int getCount() {
        return (super.getCount() + COLUMN_NUM - 1) / COLUMN_NUM;
    }
}
