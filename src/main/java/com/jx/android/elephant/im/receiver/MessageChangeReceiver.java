/*
 * Passes broadcasts with the action "action_im_message_change" to its ReceiverCallBack. Null
 * intents and other actions are ignored, as is every intent when the callback is null.
 */
package com.jx.android.elephant.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MessageChangeReceiver extends BroadcastReceiver {
    private ReceiverCallBack mReceiverCallBack;

    public MessageChangeReceiver(ReceiverCallBack receiverCallBack) {
        mReceiverCallBack = receiverCallBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if ("action_im_message_change".equals(intent.getAction())) {
            if (mReceiverCallBack != null) {
                mReceiverCallBack.onReceiverCallBack(intent);
            }
        }
    }
}
