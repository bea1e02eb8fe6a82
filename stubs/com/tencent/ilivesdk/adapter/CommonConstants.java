// Stand-in for the Tencent iLive SDK (not served): channel mode constants.
package com.tencent.ilivesdk.adapter;

public class CommonConstants {

    public enum E_ChannelMode {
        E_ChannelIMSDK
    }
}
