/*
 * The hook through which the broadcast receivers here pass on a matched Intent.
 */
package com.jx.android.elephant.im.receiver;

import android.content.Intent;

/**
 * Description: 系统广播的反馈. <br>
 */
public interface ReceiverCallBack {
    void onReceiverCallBack(Intent intent);
}
