/*
 * Room risk-control settings read by Gson: an on flag, current, minimum and maximum diamond
 * values, and a change step.
 */
package com.jx.android.elephant.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * @Description: 直播间风控设置
 */
public class RiskSetting implements Serializable {

    private static final long serialVersionUID = 854779596099925813L;
    @Expose
    public boolean open;
    @Expose
    public int currentWadiamond;
    @Expose
    public int minWadiamond;
    @Expose
    public int maxWadiamond;
    @Expose
    public int changeStep;

    /**
     * Two sets of gold, silver and iron options, numbered 1 and 2.
     */
    @Expose
    public RiskOption gold1;
    @Expose
    public RiskOption silver1;
    @Expose
    public RiskOption iron1;

    @Expose
    public RiskOption gold2;
    @Expose
    public RiskOption silver2;
    @Expose
    public RiskOption iron2;
}
