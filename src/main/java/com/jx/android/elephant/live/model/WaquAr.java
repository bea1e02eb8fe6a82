/*
 * AR gift resource read by Gson: AR and gift ids, version and download address; path has no
 * @Expose, so Expose-only Gson skips it.
 */
package com.jx.android.elephant.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * @Description: 直播间AR礼物资源
 */
public class WaquAr implements Serializable {

    private static final long serialVersionUID = 854779596099925813L;

    @Expose
    public String arId;
    @Expose
    public String giftId;
    @Expose
    public String version;
    @Expose
    public String downloadUrl;

    //本地路径，不参与序列化
    public String path;
}
