/*
 * Records one impression of the item identified by qudianId, with its page, cid, referCid, query,
 * ctag, request sequence and a sent flag (0 not sent, 1 sent).
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

public class LquDianEvent implements Serializable{

	private static final long serialVersionUID = -1227939717518142102L;

	/**拼id来自qudianId+refer+position*/
	public String id;
	public String qudianId;
	//请求类型id 
    public String ctag;
	
	//在哪一页
	public String refer;
	
	public String cid;
	
	public String referCid;
	
	//策略请求序列号
    public long rseq;

    public String query;
	
	//0没发 1发过
	public int isSend;
	
	public int position;
	
	//其他类型参数
	public String otherInfo;

	public LquDianEvent() {
	}

	public LquDianEvent(String key) {
		this.id = key;
	}
	
	public LquDianEvent(String qudianId,String cid, String ctag, int position, String refer){
		this.qudianId = qudianId;
		this.cid = cid;
		this.ctag = ctag;
		this.refer = refer;
		this.position = position;
		// The key is qudianId + refer + position; for example "q5" + "search" + 2 = "q5search2".
		// In this constructor rseq stays 0 and referCid, query and otherInfo stay null.
		this.id = qudianId+refer+position;
	}

	/**
	 * Restores all fields and keeps the stored id as is.
	 */
	public LquDianEvent(String id, String qudianId, String ctag, String refer,String cid,
			String referCid, long rseq, String query, int isSend,int position,String otherInfo){
		this.id = id;
		this.qudianId = qudianId;
		this.ctag = ctag;
		this.refer = refer;
		this.cid = cid;
		this.referCid = referCid;
		this.rseq = rseq;
		this.query = query;
		this.isSend = isSend;
		this.position = position;
		this.otherInfo = otherInfo;
	}
}
