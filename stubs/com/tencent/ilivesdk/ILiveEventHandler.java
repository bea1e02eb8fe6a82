// Stand-in for the Tencent iLive SDK (not served): base of the SDK event handlers (no events are raised here).
package com.tencent.ilivesdk;

public class ILiveEventHandler {
}
