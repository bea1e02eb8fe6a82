// Stand-in for the Tencent IM SDK (not served): base of the message elements.
package com.tencent;

public class TIMElem {

    protected TIMElemType type;

    public TIMElemType getType() {
        return type;
    }
}
