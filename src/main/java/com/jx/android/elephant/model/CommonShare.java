/*
 * Gson-mapped share payload extending DataContent: title, description, icon, link, a callback
 * value and text for copying.
 */
package com.jx.android.elephant.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

/**
 * 通用分享对象.
 */
public class CommonShare extends DataContent {

    // 分享标题
    @Expose
    public String shareTitle;

    // 分享副标题
    @Expose
    public String shareDesc;

    // 分享图标
    @Expose
    public String shareIcon;

    // 分享链接
    @Expose
    public String shareUrl;

    @Expose
    public String shareCallback;

    @Expose
    public String copyText;

}
