/*
 * Records one impression of the item identified by lid: its page, position, request sequence,
 * ctag, extra info and a sent flag (0 not sent, 1 sent).
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

public class LddEvent implements Serializable{

	private static final long serialVersionUID = -1227939717518142102L;

	/**拼id来自lid+refer+position*/
	public String id;
	
	public String lid;
	
	public String uid;
	
	//在哪一页
	public String refer;
	
	//在页面的顺序
	public int position;

	//0没发 1发过
	public int isSend;

	//策略请求序列号
    public long rseq;
	
	//请求类型id 
    public String ctag;
	
	//其他类型参数
	public String otherinfo;
	
	public LddEvent() {
	}

	public LddEvent(String key) {
		this.id = key;
	}
	
	public LddEvent(String lid, int position, String refer,long rseq){
		this.lid = lid;
		this.refer = refer;
		this.position = position;
		this.rseq = rseq;
		// Uses the same keying as the other event types: lid "x1", refer "feed" and position 0
		// give "x1feed0". uid and ctag stay null here.
		this.id = lid+refer+position;
	}

	/**
	 * Restores every field, including the stored id, without rebuilding it.
	 */
	public LddEvent(String id, String lid, String uid, String refer, String ctag,
			long rseq, int position,int isSend,String otherinfo){
		this.id = id;
		this.lid = lid;
		this.uid = uid;
		this.refer = refer;
		this.ctag = ctag;
		this.rseq = rseq;
		this.position = position;
		this.isSend = isSend;
		this.otherinfo = otherinfo;
	}
}
