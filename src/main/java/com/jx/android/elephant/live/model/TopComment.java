/*
 * Pinned room comment read by Gson: author, text, avatar decoration images, button text, color and
 * step, a minimum diamond value, and an offline state with its reason and uid.
 */
package com.jx.android.elephant.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TopComment implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;
    @Expose
    public int wadiamond;
    @Expose
    public String uid;
    @Expose
    public String nickName;
    @Expose
    public String comment;
    @Expose
    public String picAddress;
    @Expose
    public String avatarTop;
    @Expose
    public String avatarPlug;
    @Expose
    public String avatarBelow;
    @Expose
    public String btnTop;
    @Expose
    public int btnAddStep;
    @Expose
    public String btnColor;
    /**
     * Held as a string, unlike the numeric fields beside it.
     */
    @Expose
    public String globalThrehold;
    @Expose
    public int minWadiamond;
    @Expose
    public boolean isOffline;
    @Expose
    public String offlineReason;
    @Expose
    public String offlineUid;
}
