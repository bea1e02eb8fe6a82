/*
 * One page of invited friends with a success flag, total count, position value and a title for the
 * list.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.jx.android.elephant.model.InviteFriend;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class InviteFriendContent extends DataContent {

	@Expose
	public boolean success;
	
	@Expose
	public int total;
	
	@Expose
	public int lastPos;
	
	@Expose
	public String title;
	
	@Expose
	public List<InviteFriend> users;
}
