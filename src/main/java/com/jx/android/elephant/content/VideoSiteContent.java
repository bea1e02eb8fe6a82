/*
 * Response body for a list of places: a success flag, a message, and entries that each hold a name
 * and a picture address. The @Expose marks are what a Gson instance set to read exposed fields
 * maps from JSON.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.io.Serializable;
import java.util.List;

/**
 * 地点列表信息
 */
public class VideoSiteContent extends DataContent {
    @Expose
    public String msg;

    /** 成功标识符 */
    @Expose
    public boolean success;

    /**地点列表*/
    @Expose
    public List<Site> dataList;

    public class Site implements Serializable {
        /** 地点 */
        @Expose
        public String name;

        /** 地点地址 */
        @Expose
        public String pic;
    }
}
