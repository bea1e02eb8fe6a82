package com.jx.android.elephant.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.belvilor.android.framework.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base list adapter holding items in mList; null items and empty lists are ignored on add.
 */
public abstract class AbsListAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> mList;
    protected AbsListView mView;

    public AbsListAdapter(Context context){
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mList = new ArrayList<T>();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // With no list this returns the boxed 0 instead of an item, so callers must not assume it
        // is of type T.
        return mList == null ? Integer.valueOf(0) : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The old list is cleared first unless it is the argument itself, so a caller still holding it
     * from getList() sees it emptied.
     * A non-empty argument becomes the backing list itself (no copy), while null or empty leaves
     * the cleared old list in place. No notify is sent here.
     */
    public void setList(List<T> list){
        if (mList != null && mList != list){
            mList.clear();
        }
        if (!CommonUtil.isEmpty(list)) {
            mList = list;
        }
    }

    /**
     * Copies the array into a new ArrayList; a null array throws here.
     */
    public void setList(T[] arr){
        List<T> list = new ArrayList<T>(arr.length);
        Collections.addAll(list, arr);
        setList(list);
    }

    public void setAbsView(AbsListView view){
        mView = view;
    }

    public List<T> getList(){
        return mList;
    }

    @Override
    public abstract View getView(int position, View arg1, ViewGroup arg2);

    public void add(int index, T item){
        if (item == null)
            return;

        mList.add(index, item);
    }

    public void add(T item) {
        if (item == null)
            return;

        mList.add(item);
    }

    public void addAll(List<? extends T> list) {
        if (CommonUtil.isEmpty(list))
            return;
        mList.addAll(list);
    }

    public void addAll(int position, List<T> list) {
        if (CommonUtil.isEmpty(list))
            return;
        mList.addAll(position, list);
    }

    public void clean(){
        if (getCount() != 0) {
            mList.clear();
        }
    }
}
