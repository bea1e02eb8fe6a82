/*
 * Live stream record parsed from JSON. It holds room and chatroom ids, status, images, start and
 * end times, audience counts, gift totals, push settings, the pull stream and the nested anchor.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

/**
 * 直播信息
 */
public class Live implements Serializable {

	@Expose
	public String lsid;
	@Expose
	public String uid;
	@Expose
	public String name;
	@Expose
	public int roomId;
	@Expose
	public String chatroomId;
	@Expose
	public int liveStatus;
	@Expose
	public String source;
	@Expose
	public String ctag;
	@Expose
	public String imageUrl;
	@Expose
	public String thumbnailUrl;
	@Expose
	public long startTime;
	@Expose
	public long endTime;
	@Expose
	public int onlineCount;
	@Expose
	public int peopleAmount;
	@Expose
	public long fireAmount;
	@Expose
	public long ticketAmount;
	@Expose
	public String publishUrl;
	@Expose
	public int fps;
	@Expose
	public int bitRate;
	@Expose
	public boolean hardCodeAble;
	@Expose
	public PullStream pullStream;
	@Expose
	public Anchor anchor;

	/**
	 * 拉流地址
	 */
	public static class PullStream implements Serializable {
		/**
		 * Carries only the FLV address.
		 */
		@Expose
		public String flv;
	}
}
