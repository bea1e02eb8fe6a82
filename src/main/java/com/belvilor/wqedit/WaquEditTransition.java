package com.belvilor.wqedit;

/**
 * @class WaquEditTransition
 * @brief 转场对象
 */
public class WaquEditTransition extends WaquEditObject {

    /**
     * @brief 获得转场特效Id
     * @return 转场特效Id
     */
    public int getTransFxId() {
        // Returns 0 when the transition has no native object attached.
        if (invalidObject())
            return 0;
        return nativeGetTransFxId(m_internalObject);
    }

    private static native int nativeGetTransFxId(long nativePtr);
}
