/*
 * One page of video comments from the server, with a success flag, the total comment count and a
 * position value alongside the list.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.jx.android.elephant.model.VideoComment;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

/**
 * 
 * 评论列表
 *
 */
public class CommentContent extends DataContent {

	@Expose
	public boolean success;
	
	@Expose
	public int total;
	
	@Expose
	public int lastPos;
	
	@Expose
	public List<VideoComment> comments;
}
