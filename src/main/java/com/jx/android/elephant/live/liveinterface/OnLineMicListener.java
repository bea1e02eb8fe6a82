package com.jx.android.elephant.live.liveinterface;

import com.jx.android.elephant.live.model.OnLineMic;

/**
 * Callbacks for taking, leaving, grabbing and banning a mic seat; each success passes the current
 * OnLineMic state, each failure a message.
 */
public interface OnLineMicListener {
    /*默认打开mic*/
    boolean openMic();

    /*默认关闭mic*/
    boolean closeMic();

    /*进入麦上 成功*/
    void onLineMicSuccess(OnLineMic mic);

    /*进入麦上 失败*/
    void onLineMicFail(String msg);

    /*麦上用户数据更新*/
    void onLineMicUpdate(OnLineMic mic);

    /*下麦 成功*/
    void offLineMicSuccess(OnLineMic mic);

    /*下麦 失败*/
    void offLineMicFail(String msg);

    /*抢麦成功*/
    void grapMicSuccess(OnLineMic mic);

    /*抢麦失败*/
    void grapMicFail(String msg);

    /*禁麦用户成功*/
    void banMicSuccess(OnLineMic mic);

    /*取消禁麦用户成功*/
    void unBanMicSuccess(OnLineMic mic);
}
