// Stand-in for the Huawei push SDK's PushEventReceiver: a broadcast receiver that gets no push events.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
