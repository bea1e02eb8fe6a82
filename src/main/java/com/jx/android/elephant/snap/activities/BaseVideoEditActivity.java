/*
 * Each subclass instance registers its own receiver in onCreate and removes it in onDestroy. One
 * ACTION_CLOSE_VIDEO_EDIT broadcast, like the one PublishMediaActivity sends, therefore finishes
 * every video-edit screen still alive.
 */
package com.jx.android.elephant.snap.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.jx.android.elephant.config.Constants;
import com.jx.android.elephant.ui.abs.BaseTitleBarActivity;

/**
 * Description: 视频编辑流程（选音乐、裁剪、封面、发布、草稿）界面的基类，
 * 收到关闭视频编辑的广播时一起关闭
 */
public abstract class BaseVideoEditActivity extends BaseTitleBarActivity {

    private CloseVideoEditReceiver mCloseVideoEditReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCloseVideoEditReceiver = new CloseVideoEditReceiver();
        // Registered on the context, not LocalBroadcastManager, so senders must use sendBroadcast.
        registerReceiver(mCloseVideoEditReceiver, new IntentFilter(Constants.ACTION_CLOSE_VIDEO_EDIT));
    }

    @Override
    protected void onDestroy() {
        // Prevents unregistering a receiver that is not registered, which throws
        // IllegalArgumentException.
        if (mCloseVideoEditReceiver != null) {
            unregisterReceiver(mCloseVideoEditReceiver);
            mCloseVideoEditReceiver = null;
        }
        super.onDestroy();
    }

    private class CloseVideoEditReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.ACTION_CLOSE_VIDEO_EDIT.equals(intent.getAction())) {
                finish();
            }
        }
    }
}
