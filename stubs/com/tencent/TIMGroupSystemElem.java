// Stand-in for the Tencent IM SDK (not served): group system element.
package com.tencent;

public class TIMGroupSystemElem extends TIMElem {

    String groupId = "";
    String opUser = "";
    TIMGroupSystemElemType subtype;
    byte[] userData;

    TIMGroupSystemElem() {
        type = TIMElemType.GroupSystem;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getOpUser() {
        return opUser;
    }

    public TIMGroupSystemElemType getSubtype() {
        return subtype;
    }

    public byte[] getUserData() {
        return userData;
    }
}
