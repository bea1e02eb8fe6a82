/*
 * GridView that measures at its full content height, so every row shows when it sits inside a
 * scrolling parent.
 */
package com.jx.android.elephant.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewForScrollView extends GridView {
    public GridViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 重写onMeasure方法
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以 AT_MOST 和极大高度测量，使 GridView 在 ScrollView 中完整展开
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);

        // The width spec is passed through unchanged; only the height spec is replaced.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
