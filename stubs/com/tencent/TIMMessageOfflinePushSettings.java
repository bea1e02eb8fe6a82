// Stand-in for the Tencent IM SDK (not served): offline push settings of a message (no push here).
package com.tencent;

public class TIMMessageOfflinePushSettings {

    private String descr;
    private byte[] ext;
    private boolean enabled;

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public void setExt(byte[] ext) {
        this.ext = ext;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
