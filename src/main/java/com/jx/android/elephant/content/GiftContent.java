/*
 * Live-stream gift reply: a success flag and message, a delay in seconds, a critical-strike
 * string, the gift list and the account's DividendInfo under accountWrapper.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.jx.android.elephant.model.DividendInfo;
import com.jx.android.elephant.model.Gift;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

/**
 * 直播礼物
 *
 */
public class GiftContent extends DataContent {
    
    @Expose
    public boolean success;
    
    @Expose
    public String msg;
    
    @Expose
    public int delaySeconds;
    
    @Expose
    public String criticalStrike;
    
    @Expose
    public List<Gift> gifts;
    
    @Expose
	public DividendInfo accountWrapper;
}
