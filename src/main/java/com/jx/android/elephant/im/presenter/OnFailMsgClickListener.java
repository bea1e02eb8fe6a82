/*
 * Callback that receives the list position of a failed message.
 */
package com.jx.android.elephant.im.presenter;

/**
 * Description: 双击发送失败消息. <br>
 */
public interface OnFailMsgClickListener {
    void onSendFailMsg(int position);
}
