/*
 * Lottery game state read by Gson: status, game id, web page address and lottery diamond amount.
 */
package com.jx.android.elephant.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class WinAllModel implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    @Expose
    public int status;
    @Expose
    public String gId;
    @Expose
    public String html5Url;
    @Expose
    public int lotteryWadiamond;
}
