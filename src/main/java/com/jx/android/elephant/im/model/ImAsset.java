/*
 * Gson-mapped holder for one balance value, carried as the asset field of ImExtUserInfo.
 */
package com.jx.android.elephant.im.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class ImAsset extends DataContent {

	@Expose
	public long balance;

}
