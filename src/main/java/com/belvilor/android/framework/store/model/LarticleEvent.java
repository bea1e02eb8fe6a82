/*
 * Records one article impression: which article was shown, on which page, at what position and
 * under which request sequence, plus whether it has been sent yet (isSend 0 or 1).
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

public class LarticleEvent implements Serializable{

	private static final long serialVersionUID = -1227939717518142102L;

	/**拼id来自articleId+refer+position*/
	public String id;
	
	public String articleId;
	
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
	
	public LarticleEvent() {
	}

	public LarticleEvent(String key) {
		this.id = key;
	}
	
	public LarticleEvent(String articleId, int position, String refer,long rseq){
		this.articleId = articleId;
		this.refer = refer;
		this.rseq = rseq;
		this.position = position;
		// The key joins the parts with no separator: articleId "a7", refer "home" and position 3
		// give "a7home3".
		this.id = articleId+refer+position;
	}

	/**
	 * Takes the id as given instead of rebuilding it.
	 */
	public LarticleEvent(String id, String articleId, String refer, int position,int isSend,
			long rseq,String ctag,String otherinfo){
		this.id = id;
		this.articleId = articleId;
		this.refer = refer;
		this.ctag = ctag;
		this.position = position;
		this.isSend = isSend;
		this.rseq = rseq;
		this.otherinfo = otherinfo;
	}
}
