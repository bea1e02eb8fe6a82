/*
 * Game state read by Gson: status, game id, jackpot and lottery amounts, join counts, two
 * balances, web page address and a countdown.
 */
package com.jx.android.elephant.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ZuanzuanLe implements Serializable {
    private static final long serialVersionUID = -1227939717518142102L;


    /**
     * Values for from, telling whether the data came by IM message or by HTTP.
     */
    public static final int FROM_IM = 5;
    public static final int FROM_HTTP = 6;

    public static final int GAME_WIN_EIGHT_BEGIN = 0;//8胜8负开始
    public static final int GAME_WIN_EIGHT_LOTTERY = 1;//开奖
    public static final int ZZL = 3;
    public static final int WINFB = 4;
    @Expose
    public int status;
    @Expose
    public int gid;
    @Expose
    public int jackpotAmount;
    @Expose
    public int lotteryAmount;
    @Expose
    public int maxJoinTimes;
    @Expose
    public int hasJoinTimes;
    @Expose
    public int dynamicJoinTimes;
    @Expose
    public double ftBalance;
    @Expose
    public double fbBalance;
    @Expose
    public String html5Url;
    @Expose
    public long countdownLeft;

    public int type;
    public int from;

}
