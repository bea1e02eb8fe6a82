package com.jx.android.elephant.model;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 首页底部的一个选项卡：标题和对应的 Fragment，textView/imageView 为创建后的标题和下划线
 */
public class HomeTab {

    private int title;
    private Class<?> fragment;

    public TextView textView;
    public ImageView imageView;

    public HomeTab(int title, Class<?> fragment) {
        this.title = title;
        this.fragment = fragment;
    }

    public int getTitle() {
        return title;
    }

    public Class<?> getFragment() {
        return fragment;
    }
}
