package com.jx.android.elephant.im.presenter;

/**
 * Description: 删除item消息. <br>
 */
public interface OnItemDeleteListener {

    /**
     * Position of the message item to delete.
     */
    void onDeleteMsg(int position);
}
