/*
 * One page of live rooms from the server, with a success flag, message and a position value.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Live;

import java.util.List;

public class LiveContent extends DataContent{

	@Expose
	public boolean success;
	
	@Expose
	public String msg;
	
	@Expose
	public int lastPos;
	
	@Expose
	public List<Live> lives;
}
