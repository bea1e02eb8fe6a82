/*
 * Serializable ad with id, intro text and link; its @Expose fields are the ones Gson maps when
 * unannotated fields are excluded.
 */
package com.jx.android.elephant.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 广告.
 */
public class Ad implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    /**
     * 广告id.
     */
    @Expose
    public String adid;

    /**
     * desc.
     */
    @Expose
    public String adIntro;

    /**
     * 链接.
     */
    @Expose
    public String adLink;
}
