/*
 * Reply for taking batteries for a friend: status, tips, balance, a production interval, a
 * pending-cash flag and rewards with their remaining seconds.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

/**
 * 帮朋友拿电池
 *
 */
public class FireDiamondContent extends DataContent {
	
	@Expose
    public boolean success;
	
	@Expose
    public String tip;
	
	@Expose
    public String inviteTip;
	
	@Expose
    public String source;
	
	@Expose
    public double balance;
	//每条record产生累计的剩余秒数,每分钟检查一次更新累计的时间。秒数增长到某个值的时候,手动刷新一次, 界面做自加处理,
	@Expose
    public int nextProduceInterval;
	
	@Expose
	public boolean havePendingCash;
	
	@Expose
    public List<Reward> rewards;
	
    public class Reward {
        @Expose
        public String id;
        @Expose
        public Double amount;
        @Expose
        public String remark;
        @Expose
        public int remainSeconds;
    }
    
}
