/*
 * A Huawei PushEventReceiver subclass that overrides nothing and only declares a tag.
 */
package com.jx.android.elephant.im.receiver;

import com.huawei.hms.support.api.push.PushEventReceiver;

/**
 * Description: 华为推送会话接收器. <br>
 */
public class HwPushMessageReceiver extends PushEventReceiver {
    private final String TAG = "HwPushMessageReceiver";
}
