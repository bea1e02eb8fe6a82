/*
 * Forwards broadcasts for cancelling or applying for a friend to a ReceiverCallBack. It supplies
 * no IntentFilter, so the code that registers it must list both actions.
 */
package com.jx.android.elephant.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FriendChangeReceiver extends BroadcastReceiver {

    private ReceiverCallBack mReceiverCallBack;

    public FriendChangeReceiver(ReceiverCallBack receiverCallBack) {
        mReceiverCallBack = receiverCallBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // Both actions reach the same callback with the intent itself, which can read getAction()
        // to tell them apart.
        if ("action_cancel_friend".equals(intent.getAction())
                || "action_apply_friend".equals(intent.getAction())) {
            if (mReceiverCallBack != null) {
                mReceiverCallBack.onReceiverCallBack(intent);
            }
        }
    }
}
