// Stand-in for the Tencent iLive live component (not served): its configuration.
package com.tencent.livesdk;

public class ILVLiveConfig {
}
