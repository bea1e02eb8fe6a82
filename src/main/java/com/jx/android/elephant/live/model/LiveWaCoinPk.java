/*
 * Gson model for a PK match between the current anchor and an opponent: the phase in pkStatus,
 * seconds left, next-round state, rule page address and record id.
 */
package com.jx.android.elephant.live.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Anchor;

import java.io.Serializable;

public class LiveWaCoinPk implements Serializable {
    /**PK未开始*/
    public static final int PK_PREPARED = 0;
    /**PK进行中*/
    public static final int PK_IN = 1;
    /**PK结果阶段*/
    public static final int PK_RESULT = 2;
    /**
     * Values for nextStatus, running from not started, through started and signed, to matched or
     * not matched.
     */
    public static final int NEXT_PK_NO_START = 0;
    public static final int NEXT_PK_START = 1;
    public static final int NEXT_PK_SIGNED = 2;
    public static final int NEXT_PK_HAS_MATCHED = 3; // 已经匹配成功
    public static final int NEXT_PK_NO_MATCH = 4; // 没有匹配到

    /**
     * Status value that lies outside both ranges above.
     */
    public static final int STATUS_INVALID = -1;
    private static final long serialVersionUID = -1227939717518142102L;
    @Expose
    public int pkStatus;
    @Expose
    public int leftSecond;
    @Expose
    public int nextStatus;
    @Expose
    public Anchor pkAnchor;
    @Expose
    public Anchor curAnchor;
    @Expose
    public String pkRuleUrl;  // pk 规则
    @Expose
    public String pkId; // pk 的记录 id
}
