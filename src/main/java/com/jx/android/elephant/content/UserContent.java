/*
 * User list reply: a position value, UserInfo entries, an avatar wall of Anchor objects under
 * userFaces, a message, and success and tk_check flags.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.UserInfo;

import java.util.List;

public class UserContent extends DataContent {
	@Expose
    public int lastPos;
	
	@Expose
    public List<UserInfo> users;
	
	@Expose
    public List<Anchor> userFaces;//头像墙
	
	@Expose
    public String msg;
	
	@Expose
    public boolean success;
	
	@Expose
    public boolean tk_check;
}
