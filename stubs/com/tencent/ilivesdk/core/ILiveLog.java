// Stand-in for the Tencent iLive SDK (not served): log switch (nothing is logged).
package com.tencent.ilivesdk.core;

public class ILiveLog {

    public static void setLogPrint(boolean print) {
    }
}
