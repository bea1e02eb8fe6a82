/*
 * Statistics record for a video shown in a list.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * 列表中显示的视频（统计）
 */
public class LdwEvent implements Serializable {

	public String id;
	public String wid;
	public String uid;
	public String refer;
	public String ctag;
	public long rseq;
	public int position;
	public int isSend;
	public String otherinfo;

	public LdwEvent() {
	}

	public LdwEvent(String wid, String uid, String ctag, int position, String refer) {
		this.wid = wid;
		this.uid = uid;
		this.ctag = ctag;
		this.refer = refer;
		this.position = position;
		// The id uses only wid, refer and position, so uid and ctag never change it. For example,
		// wid "v1", refer "feed" and position 12 give "v1feed12".
		this.id = wid + refer + position;
	}
}
