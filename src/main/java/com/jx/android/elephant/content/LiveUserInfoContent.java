/*
 * Describes the user's state in a live room as sent by the server: success and message, forbid and
 * kick flags with their texts, broker status, the anchor and live objects, a first message, an
 * operation banner, two ZuanzuanLe game entries, a loop interval and message, remaining fire, the
 * danmu price and the mic state.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.jx.android.elephant.live.model.OnLineMic;
import com.jx.android.elephant.live.model.ZuanzuanLe;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;

public class LiveUserInfoContent extends DataContent {
	 
	@Expose
    public boolean success;
	
	@Expose
    public boolean isForbid;
	
	@Expose
    public boolean isKicked;
	
	@Expose
    public boolean isBroker;
	
	@Expose
    public String msg;
	
	@Expose
	public Anchor anchor;
	
	@Expose
	public Live live;
	
	@Expose
    public String forbidReason;
	
	@Expose
    public String kickMsg;
	
	@Expose
    public String firstMsg;
	
	@Expose
    public LiveOp liveOp;
	
	@Expose
    public ZuanzuanLe bigWinner;
	
	@Expose
    public ZuanzuanLe fbGame;
	
	@Expose
    public int loopInterval;
	
	@Expose
    public String loopMsg;
	
	@Expose
	public int remainFire;

	@Expose
	public int danmuPrice;

	@Expose
	public OnLineMic mic;
	
	public class LiveOp {
		@Expose
		public String pic;
		@Expose
		public String url;
	}

}
