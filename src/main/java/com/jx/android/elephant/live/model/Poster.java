/*
 * Poster image record read by Gson.
 */
package com.jx.android.elephant.live.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Poster implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;
    @Expose
    public String hostUid;
    /**
     * The JSON key posterId is read into id.
     */
    @SerializedName("posterId")
    @Expose
    public String id;
    @Expose
    public String url;
    /**
     * The JSON key "default" is a Java keyword, so the field takes another name and is mapped
     * here.
     */
    @Expose
    @SerializedName("default")
    public long default_status;
    @Expose
    public long createTime;
    @Expose
    public int status;
}
