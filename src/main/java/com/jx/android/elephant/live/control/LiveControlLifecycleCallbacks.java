package com.jx.android.elephant.live.control;

import android.content.Context;
import android.view.View;

/**
 * 直播Activity回调方法
 **/
public interface LiveControlLifecycleCallbacks {
    /**
     * 初始视频容器
     */
    void onCreate(Context context, View contentView);

    /**
     * 连接
     */
    void onResume();

    /**
     * 暂停
     */
    void onPause();

    /**
     * 销毁
     */
    void onDestroy();
}
