/*
 * Gson response model for the gift panel. It holds a success flag, message and tips, the remaining
 * ticket balance, the gift tabs plus a separate pack tab with its isPackNew flag, an ImExtUserInfo
 * and a criticalStrike string.
 */
package com.jx.android.elephant.live.content;

import com.google.gson.annotations.Expose;
import com.jx.android.elephant.im.model.ImExtUserInfo;
import com.jx.android.elephant.live.model.GiftTab;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.ArrayList;

public class LiveGiftContent extends DataContent {

    @Expose
    public boolean success;

    @Expose
    public String msg;

    @Expose
    public String tips;

    @Expose
    public double remainTicket;

    @Expose
    public ArrayList<GiftTab> typeList;

    @Expose
    public boolean isPackNew;

    @Expose
    public GiftTab pack;

    @Expose
    public ImExtUserInfo imMsg;

    @Expose
    public String criticalStrike;
}
