/*
 * Reply about an existing registration: success and message, a poster, a cause, an agent number
 * and a QQ contact, plus a Detail block.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.io.Serializable;

public class RegisterOldInfoContent  extends DataContent {

	@Expose
	public boolean success;
	
	@Expose
	public String msg;
	
	@Expose
	public String poster;
	
	@Expose
	public String cause;
	
	@Expose
	public String agentNum;
	
	@Expose
	public String qq;
	
	@Expose
	public Detail detail;
	/**
	 * Detail lists the registration fields: ids, phone, three pictures, two opus entries, group
	 * and user ids, real name, gender, signature, card id, room, topic and creation time as
	 * strings, and long values for fans, focus and lastupdatetime.
	 */
	public class Detail implements Serializable{
		@Expose
		public String ids;
		@Expose
		public String phone;
		@Expose
		public String pic0;
		@Expose
		public String pic1;
		@Expose
		public String pic2;
		@Expose
		public String opus0;
		@Expose
		public String opus1;
		@Expose
		public String groupid;
		@Expose
		public String uid;
		@Expose
		public String realname;
		@Expose
		public String gender;
		@Expose
		public String autograph;
		@Expose
		public String cardid;
		@Expose
		public String roomId;
		@Expose
		public String topic;
		@Expose
		public String createdtime;
		@Expose
		public long fans;
		@Expose
		public long focus;
		@Expose
		public long lastupdatetime;
	}
}
