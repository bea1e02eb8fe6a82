/*
 * Shows a grid of picture slots backed by the string list inside PictureSelectAdapter, where a
 * null or empty entry is an empty slot and any other entry is a picture path or one of two
 * placeholder names. setMax must run first: it sets the slot limit and column count and seeds the
 * empty slots. A click on a slot only reports to the OnPictureSelectListener. The list changes
 * only through add, replace and delete, and getPathList reads the result back.
 */
package com.jx.android.elephant.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.jx.android.elephant.R;
import com.jx.android.elephant.ui.adapter.PictureSelectAdapter;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class PictureSelectView extends RelativeLayout implements android.widget.AdapterView.OnItemClickListener {
    private int mMax;
    private com.jx.android.elephant.ui.widget.PictureSelectView.OnPictureSelectListener mOnPictureSelectListener;
    /**
     * Built on the first getMAdapter call, which the constructor makes at once, so the adapter
     * exists before any public method runs.
     */
    private final kotlin.Lazy<PictureSelectAdapter> mAdapter$delegate;

    public PictureSelectView(@org.jetbrains.annotations.NotNull()
    final android.content.Context context, @org.jetbrains.annotations.NotNull()
    android.util.AttributeSet attrs) {
        super(context, attrs);
        mAdapter$delegate = LazyKt.lazy(new Function0<PictureSelectAdapter>() {
            @Override
            public PictureSelectAdapter invoke() {
                return new PictureSelectAdapter(context);
            }
        });
        // Inflating with attachToRoot true makes the grid a child of this layout, so findViewById
        // below can find it.
        LayoutInflater.from(context).inflate(R.layout.include_picture_selectview, this, true);
        GridViewForScrollView gridView = (GridViewForScrollView) findViewById(R.id.pictureSelectGV);
        gridView.setAdapter(getMAdapter());
        getMAdapter().setList(new ArrayList<String>());
        gridView.setOnItemClickListener(this);
    }
    
    public final void setOnPictureSelectListener(@org.jetbrains.annotations.NotNull()
    com.jx.android.elephant.ui.widget.PictureSelectView.OnPictureSelectListener l) {
        mOnPictureSelectListener = l;
    }
    
    public final void setMax(int max) {
        setMax(max, false);
    }
    
    /**
     * A max of 0 is ignored and leaves mMax at 0. Columns are max/2 with a floor of 2 (max 9 gives
     * 4, max 1 gives 2). Item size is the screen width minus 30dp plus 12dp per gap, divided by
     * the column count; 4 columns subtract 90dp.
     */
    public final void setMax(int max, boolean identity) {
        if (max != 0) {
            mMax = max;
            int columns;
            if (max / 2 == 0) {
                columns = 2;
            } else {
                columns = max / 2;
            }
            GridViewForScrollView gridView = (GridViewForScrollView) findViewById(R.id.pictureSelectGV);
            gridView.setNumColumns(columns);
            getMAdapter().setItemWH((ScreenUtil.getScreenWidth(getContext())
                    - ScreenUtil.dip2px(getContext(), 30.0F + 12.0F * (columns + 1))) / columns);
            // A null entry is an empty slot that opens the picture picker
            if (!identity) {
                // Only one empty slot is added; add keeps it at the end of the list.
                getMAdapter().getList().add(null);
            } else {
                // Identity mode gives four slots: front placeholder, empty, behind placeholder,
                // empty.
                getMAdapter().getList().add("bg_pic_select_front");
                getMAdapter().getList().add(null);
                getMAdapter().getList().add("bg_pic_select_behind");
                getMAdapter().getList().add(null);
            }
        }
    }
    
    /**
     * Inserts just before the last entry, which is the trailing empty slot. Once the list grows
     * past mMax, that slot is dropped. With mMax 3: [a,b,null] becomes [a,b,c,null], then [a,b,c].
     * The list must not be empty, or the index is -1.
     */
    public final void add(@org.jetbrains.annotations.Nullable()
    java.lang.String path) {
        List<String> list = getMAdapter().getList();
        list.add(list.size() - 1, path);
        if (list.size() > mMax) {
            list.remove(list.size() - 1);
        }
        getMAdapter().notifyDataSetChanged();
    }
    
    /**
     * The new path goes in at position and pushes the old entry to position+1, which is then
     * removed. The position must be below the list size.
     */
    public final void replace(@org.jetbrains.annotations.Nullable()
    java.lang.String path, int position) {
        List<String> list = getMAdapter().getList();
        list.add(position, path);
        list.remove(position + 1);
        getMAdapter().notifyDataSetChanged();
    }
    
    /**
     * Removes the first equal entry and then restores an empty slot when needed. With mMax 3:
     * [a,b,c] minus b gives [a,c]. The size plus one equals mMax and c is not empty, so the list
     * becomes [a,c,null]. An emptied list also gets one empty slot.
     */
    public final void delete(@org.jetbrains.annotations.NotNull()
    java.lang.String path) {
        List<String> list = getMAdapter().getList();
        list.remove(path);
        if (list.size() == 0) {
            list.add(list.size(), null);
        } else if (list.size() + 1 == mMax && !TextUtils.isEmpty(list.get(list.size() - 1))) {
            list.add(list.size(), null);
        }
        getMAdapter().notifyDataSetChanged();
    }
    
    /**
     * Returns a new list without null or empty entries. The identity placeholder names are not
     * empty, so they are included.
     */
    @org.jetbrains.annotations.NotNull()
    public final java.util.List<java.lang.String> getPathList() {
        List<String> source = getMAdapter().getList();
        ArrayList<String> result = new ArrayList<>(source.size());
        for (String path : source) {
            if (!TextUtils.isEmpty(path)) {
                result.add(path);
            }
        }
        return result;
    }
    
    private final com.jx.android.elephant.ui.adapter.PictureSelectAdapter getMAdapter() {
        return mAdapter$delegate.getValue();
    }
    
    @java.lang.Override()
    public void onItemClick(@org.jetbrains.annotations.Nullable()
    android.widget.AdapterView<?> parent, @org.jetbrains.annotations.Nullable()
    android.view.View view, int position, long id) {
        // Clicks are ignored when no listener is set, the list is empty, or the position is
        // outside it.
        if (mOnPictureSelectListener != null && !CommonUtil.isEmpty(getMAdapter().getList())
                && getMAdapter().getList().size() > position) {
            String path = getMAdapter().getList().get(position);
            if (path == null || path.length() == 0) {
                mOnPictureSelectListener.onPictureAdd(this, position);
            } else if (!"bg_pic_select_front".equals(path) && !"bg_pic_select_behind".equals(path)) {
                mOnPictureSelectListener.onPictureDelete(this, path, position);
            }
        }
    }
    
    public static abstract interface OnPictureSelectListener {
        
        public abstract void onPictureDelete(@org.jetbrains.annotations.NotNull()
        android.view.View view, @org.jetbrains.annotations.NotNull()
        java.lang.String path, int position);
        
        public abstract void onPictureAdd(@org.jetbrains.annotations.NotNull()
        android.view.View view, int position);
    }
}
