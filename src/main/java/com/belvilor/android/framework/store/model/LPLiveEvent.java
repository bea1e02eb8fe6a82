/*
 * Statistics record for a live stream shown in a list.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * 列表中显示的直播（统计）
 */
public class LPLiveEvent implements Serializable {

	public String id;
	public String lsid;
	public String uid;
	public String refer;
	public String ctag;
	public int liveStatus;
	public long rseq;
	public int position;
	public int isSend;

	public LPLiveEvent() {
	}

	public LPLiveEvent(String lsid, int position, String refer) {
		this.lsid = lsid;
		this.position = position;
		this.refer = refer;
		// The id joins the parts with no separator. For example, lsid "a1", refer "home" and
		// position 3 give "a1home3", so the same stream at the same place in the same list gets
		// the same id.
		this.id = lsid + refer + position;
	}
}
