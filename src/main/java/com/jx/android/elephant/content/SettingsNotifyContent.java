/*
 * Notification settings reply: success and message, then one boolean per kind of notice, for
 * comments, follows, votes, gifts and subscriptions.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class SettingsNotifyContent extends DataContent{

	@Expose
	public boolean success;
	
	@Expose
	public String msg;
	
	@Expose
	public boolean comment;
	
	@Expose
	public boolean follow;
	
	@Expose
	public boolean vote;
	
	@Expose
	public boolean gift;
	
	@Expose
	public boolean subscribe;
}
