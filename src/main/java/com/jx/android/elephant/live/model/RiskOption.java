/*
 * One named risk-control option for a room, read by Gson.
 */
package com.jx.android.elephant.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * @Description: 直播间风控项
 */
public class RiskOption implements Serializable {

    private static final long serialVersionUID = 854779596099925813L;

    /**
     * Values for type: gold, silver and iron.
     */
    public static final int TYPE_GOLD = 1;
    public static final int TYPE_SILVER = 2;
    public static final int TYPE_IRON = 3;
    @Expose
    public String id;
    @Expose
    public String name;
    @Expose
    public int type;
}
