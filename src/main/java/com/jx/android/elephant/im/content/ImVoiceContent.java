/*
 * Gson-mapped response for a voice-message request: a success flag, an id, a message string and a
 * nested ImVoiceInfo with the sender's details and counters. Only @Expose fields take part when
 * Gson is set to require that annotation.
 */
package com.jx.android.elephant.im.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Badge;

public class ImVoiceContent extends DataContent {

	@Expose
	public boolean success;
	
	@Expose
	public String voiceId;
	
	@Expose
	public String msg;
	
	@Expose
	public ImVoiceInfo imMsg;
	
	public static class ImVoiceInfo {

		@Expose
		public String pic;

		@Expose
		public String nickName;

		@Expose
		public String uid;

		@Expose
		public String data;

		@Expose
		public String type;

		@Expose
		public String donate_type;

		@Expose
		public int level;

		@Expose
		public int fansCount;

		/**
		 * A missing field keeps -1 here, so an absent count reads as -1 rather than 0.
		 */
		@Expose
		public long wabiCount = -1;

		@Expose
		public int onlineCount = -1;
		
		@Expose
		public int priority;

		@Expose
		public long lastDuration = 3000;
		
		@Expose
		public long wadiamondTotalCount;
		
		@Expose
		public Badge bigBadge;
		
		@Expose
		public double rat;
	}
}
