/*
 * Broadcast receiver that passes intents with the action "attend_receiver" to a ReceiverCallBack.
 * Register it with the filter from getIntentFilter so that the action matches.
 */
package com.jx.android.elephant.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class AttendReceiver extends BroadcastReceiver {

    private ReceiverCallBack mReceiverCallBack;
    private IntentFilter mIntentFilter;

    public AttendReceiver(ReceiverCallBack receiverCallBack) {
        mReceiverCallBack = receiverCallBack;
        // The filter and onReceive use the same action string, so a change to one must be made in
        // the other.
        mIntentFilter = new IntentFilter("attend_receiver");
    }

    public IntentFilter getIntentFilter() {
        return mIntentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("attend_receiver".equals(intent.getAction())) {
            // With a null callback, matching intents are received and then dropped.
            if (mReceiverCallBack != null) {
                mReceiverCallBack.onReceiverCallBack(intent);
            }
        }
    }
}
