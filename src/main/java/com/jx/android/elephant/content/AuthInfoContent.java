/*
 * Carries a success flag and the Alipay authorization URL that the server sends down.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

/**
 * 下发授权内容
 *
 */
public class AuthInfoContent extends DataContent{
	@Expose
	public boolean success;
	
	@Expose
	public String alipayAuthUrl;
}
