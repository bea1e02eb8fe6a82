// Stand-in for the Tencent IM SDK (not served): message element types.
package com.tencent;

public enum TIMElemType {
    Text,
    Image,
    Sound,
    Custom,
    File,
    GroupTips,
    Video,
    GroupSystem
}
