/*
 * Callbacks for mic seat actions that arrive as IM messages: a grab, an anchor forcing a user off,
 * a seat update and a ban.
 */
package com.jx.android.elephant.live.liveinterface;

import com.jx.android.elephant.live.model.OnLineMic;

public interface OnLineMicMsgActionListener {
    /*im抢上麦处理，需判断是否主播是否自己操作的*/
    void grapMicByMsg(OnLineMic mic);

    /*主播强制下麦*/
    void forceOffMicByMsg(OnLineMic mic);

    /*主播更新麦上用户*/
    void updateMicByMsg(OnLineMic mic);

    /*主播禁麦*/
    void forbidMicByMsg(OnLineMic mic);
}
