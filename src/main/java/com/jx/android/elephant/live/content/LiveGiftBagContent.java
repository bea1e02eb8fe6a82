/*
 * Gson model of a gift bag: whether it was grabbed, its money amount as a double, button and two
 * message texts, and the LiveGift list.
 */
package com.jx.android.elephant.live.content;

import com.google.gson.annotations.Expose;
import com.jx.android.elephant.live.model.LiveGift;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class LiveGiftBagContent extends DataContent {
    @Expose
    public boolean isGrabbed;

    @Expose
    public double giftPackMoney;

    @Expose
    public String btnMessage;

    @Expose
    public String firstMsg;

    @Expose
    public String secondMsg;

    @Expose
    public List<LiveGift> giftList;

}
