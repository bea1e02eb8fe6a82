/*
 * Serializable base for server response models, with a status field marked @Expose for Gson.
 */
package com.belvilor.android.framework.lib.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 服务器返回数据的基类，status为0或200时表示成功
 */
public class DataContent implements Serializable {

	@Expose
	public int status;
}
