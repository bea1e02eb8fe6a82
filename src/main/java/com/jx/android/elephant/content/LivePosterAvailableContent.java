/*
 * Live-publishing reply: success and message, whether the user is an anchor, a chat room id, a
 * poster, hardware-encoding and local AR flags. LivePublish carries the publish URL and source
 * together with bit rate and frame rate.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.io.Serializable;

public class LivePosterAvailableContent extends DataContent implements Serializable{
	@Expose
	public boolean success;
	
	@Expose
	public boolean isAnchor;
	
	@Expose
	public String chatRoomId;
	
	@Expose
	public String poster;
	
	@Expose
	public String msg;
	
	@Expose
	public boolean hardCodeAble;
	
	@Expose
	public LivePublish publish;
	
	@Expose
	public boolean useLocalAr;
	
	public class LivePublish implements Serializable{
		@Expose
		public int bitRate;
		@Expose
		public String publishUrl;
		@Expose
		public String publishSource;
		@Expose
		public int fps;
	}
}
