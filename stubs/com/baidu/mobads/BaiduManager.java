// Stand-in for the Baidu ad SDK's BaiduManager: initialisation does nothing.
package com.baidu.mobads;

import android.content.Context;

public class BaiduManager {

    public static void init(Context context) {
    }
}
