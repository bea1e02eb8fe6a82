// Stand-in for the Tencent IM SDK (not served): group system message subtypes.
package com.tencent;

public enum TIMGroupSystemElemType {
    TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE,
    TIM_GROUP_SYSTEM_CUSTOM_INFO
}
