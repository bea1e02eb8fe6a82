/*
 * Server-sent service settings: package list string, invite codes, timing values, SDK auth, share
 * URL and flags.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class ServiceConfigContent extends DataContent {

    @Expose
    public String blackPkgs;
    
    @Expose
    public boolean downloadble;//广告是否可下载
    
    @Expose
    public String invite_qq;//qq邀请码
    
    @Expose
    public String invite_wechat;//微信邀请码
    
    @Expose
    public int pull_hour;//首页播放时长变更
    
    @Expose
    public int recordSecond;
    
    @Expose
    public String sdkAuth;
    
    @Expose
    public String share_url;
    
    /**
     * These initializers apply when the object is built by its constructor and the JSON omits the
     * key: tk_check is false and shareText is true.
     */
    @Expose
    public boolean tk_check = false;
    
    @Expose
    public boolean shareText = true;

}
