/*
 * Gift panel tab as read by Gson, with an id, a display name and the gifts listed under it; the
 * TYPE_TAB constants name the kinds of tab.
 */
package com.jx.android.elephant.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @Description: 礼物tab类型Tab
 */
public class GiftTab implements Serializable {
    private static final long serialVersionUID = -1227939717518142102L;
    /**只显示当前tab的对应的gift*/
    public final static String TYPE_TAB_DEFAULT = "default";
    /**这个Tab是礼包（特殊显示）*/
    public final static String TYPE_TAB_PACK ="pack";
    /**套装礼物*/
    public final static String TYPE_TAB_SUIT ="gift_suit";
    /**守护*/
    public final static String TYPE_TAB_XIU ="xiu";
    @Expose
    public String tabId;
    @Expose
    public String tabName;
    /**
     * Gson leaves this null when the JSON has no list.
     */
    @Expose
    public ArrayList<LiveGift> productList;
}
