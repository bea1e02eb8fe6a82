/*
 * Serializable power state shared by likes and fire: remaining votes, cooldown seconds and restore
 * seconds, all ints.
 */
package com.jx.android.elephant.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 用户点赞信息.
 */
public class VotingPower implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    /**
     * 点赞次数.
     */
    @Expose
    public int votes;

    /**
     * 冷却时间.
     */
    @Expose
    public int coldDownSeconds;

    /**
     * 点赞时间.
     */
    @Expose
    public int restoreSeconds;
}
