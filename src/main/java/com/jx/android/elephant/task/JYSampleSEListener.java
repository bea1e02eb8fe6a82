package com.jx.android.elephant.task;

import unnamed.DialogListener;

/**
 * <p>极验验证监听的基类，弹框相关回调默认不做处理</p>
 */
public abstract class JYSampleSEListener extends DialogListener {
    /**
     * 已经显示验证码弹框时回调
     */
    @Override
    public void onShowDialog() {
    }

    /**
     * 验证码弹框关闭时回调
     */
    @Override
    public void onCloseDialog(int resultCode) {
    }

    /**
     * 准备开始验证时回调
     */
    @Override
    public void onDialogReady() {
    }
}
