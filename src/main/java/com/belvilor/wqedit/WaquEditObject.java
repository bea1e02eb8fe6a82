/*
 * Base class for editor objects that wrap a native object through a long handle, where 0 means no
 * native object; subclasses test invalidObject before each native call.
 */
package com.belvilor.wqedit;

import java.io.Serializable;

/**
 * @class WaquEditObject
 * @brief 所有对象基类
 */
public class WaquEditObject implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    /**
     * @brief 内部方法
     */
    protected void setInternalObject(long inernalObject) {
        m_internalObject = inernalObject;
    }
    protected long getInternalObject() {
        return m_internalObject;
    }
    protected long m_internalObject = 0;
    protected boolean invalidObject() {
        return m_internalObject == 0;
    }
}
