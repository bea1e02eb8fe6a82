// Stand-in for the Tencent IM SDK (not served): message send states.
package com.tencent;

public enum TIMMessageStatus {
    Sending,
    SendSucc,
    SendFail,
    HasDeleted
}
