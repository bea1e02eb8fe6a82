/*
 * Abstract base that subclasses complete by adding and removing AbsBaseLiveView views, answering
 * whether back navigation is allowed, and reporting and switching the beauty style.
 */
package com.jx.android.elephant.ui;

import com.jx.android.elephant.live.txy.view.AbsBaseLiveView;
import com.jx.android.elephant.ui.abs.BaseActivity;

public abstract class BaseBeautyActivity extends BaseActivity {
    public abstract void addView(AbsBaseLiveView view);

    public abstract void removeView(AbsBaseLiveView view);

    public abstract boolean canBack();

    //是否需要美颜
    public abstract boolean isNeedBeauty();

    //实现切换美颜风格
    public abstract void switchBeauty(int beauty, int lastBeauty);
}
