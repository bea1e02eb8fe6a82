// Stand-in for the Tencent AV SDK (not served): the AV context of a logged-in user.
package com.tencent.av.sdk;

public class AVContext {

    private final AVVideoCtrl videoCtrl = new AVVideoCtrl();

    public AVVideoCtrl getVideoCtrl() {
        return videoCtrl;
    }
}
