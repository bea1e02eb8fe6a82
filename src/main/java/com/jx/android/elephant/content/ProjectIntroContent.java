/*
 * Project introduction reply: success flag, banners under op, a list of Consultant advisers, intro
 * text and an official site URL.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.jx.android.elephant.model.Consultant;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Banner;

import java.util.List;

/**项目介绍
 *
 */
public class ProjectIntroContent extends DataContent{

	@Expose
	public boolean success;
	@Expose
	public List<Banner> op;
	@Expose
	public List<Consultant> advisers;
	@Expose
	public String intro;
	@Expose
	public String officialUrl;
}
