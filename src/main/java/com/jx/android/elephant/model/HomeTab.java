// Written for the missing model of one main-screen tab (title string id, fragment class, its label views).
package com.jx.android.elephant.model;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 主界面的一个tab: 标题、内容Fragment、标签的文字和下划线.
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
