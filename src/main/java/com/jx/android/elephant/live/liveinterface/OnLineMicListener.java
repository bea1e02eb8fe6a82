package com.jx.android.elephant.live.liveinterface;

import com.jx.android.elephant.live.model.OnLineMic;

/**
 * Callbacks for taking, leaving, grabbing and banning a mic seat; each success passes the current
 * OnLineMic state, each failure a type and message.
 */
public interface OnLineMicListener {
    /*默认打开mic*/
    boolean openMic();

    /*默认关闭mic*/
    boolean closeMic();

    /*进入麦上 成功*/
    void onLineMicSuccess(OnLineMic mic, String sitType);

    /*进入麦上 失败*/
    void onLineMicFail(String type, String msg);

    /*麦上用户数据更新*/
    void onLineMicUpdate(OnLineMic mic);

    /*下麦 成功*/
    void offLineMicSuccess(OnLineMic mic, String type);

    /*下麦 失败*/
    void offLineMicFail(String type, String msg);

    /*抢麦成功*/
    void grapMicSuccess(OnLineMic mic, String type);

    /*抢麦失败*/
    void grapMicFail(String type, String msg);

    /*禁麦用户成功*/
    void banMicSuccess(OnLineMic mic, String uid);

    /*取消禁麦用户成功*/
    void unBanMicSuccess(OnLineMic mic, String uid);
}
