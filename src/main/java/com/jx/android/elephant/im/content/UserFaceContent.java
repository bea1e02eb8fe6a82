/*
 * Gson-mapped list of Anchor entries returned with a total and a last_pos value; ImExtUserInfo
 * carries it as headUserFaces.
 */
package com.jx.android.elephant.im.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Anchor;

import java.util.List;

public class UserFaceContent extends DataContent {

	@Expose
	public List<Anchor> userFaces;
	
	@Expose
	public int total;
	
	@Expose
	public int last_pos;
	
}
