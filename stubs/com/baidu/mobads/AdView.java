// Stand-in for the Baidu ad SDK's AdView: only the app-sid setting is used; with no ad server it does nothing.
package com.baidu.mobads;

import android.content.Context;

public class AdView {

    public static void setAppSid(Context context, String appSid) {
    }
}
