package com.belvilor.android.framework.lib;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.LogUtil;

import java.io.File;
import java.util.Map;

import com.android.volley.Request;
import unnamed.RequestError;

/**
 * 封装各种requst的抽象类
 *
 */
public abstract class AbstractRequestWrapper<T> {
	/**
	 * 向Reuqest add动作之前调用
	 * @return void
	 */
	protected void onPreExecute() {

	}

	/**
	 * 返回数据成功后调用
	 * @param response
	 * @return void
	 */
	protected abstract void onSuccess(T response);

	/**
	 * 当请求返回403，或返回数据中带有表示错误的status时调用
	 * @param status
	 * @return void
	 */
	protected abstract void onAuthFailure(int status);

	/**
	 * 请求错误时调用(不包括403错误)
	 * @return void
	 */
	protected abstract void onError(int rawStatus, RequestError RequestError);

	/**
	 * Gets the request url.<br>
	 * 获取要请求的基本url
	 * @return String
	 */
	protected abstract String generalUrl();

	/**
	 * Gets the send params.<br>
	 * 获取request的参数
	 * @return ArrayMap<String,String>
	 */
	protected ArrayMap<String, String> getPostParams() {
		// Null means no body parameters are sent; wrappers pass this value straight to the
		// request.
		return null;
	}

	/**
	 * Gets the send files.<br>
	 * @return Map<String, File>
	 */
	public Map<String, File> getFileUploads() {
		return null;
	}

	/**
	 * Gets the http header params.<br>
	 *
	 * @return Map<String,String>
	 */
	protected Map<String, String> getHttpHeaders() {
		return null;
	}

	/**
	 * 请求结果是否需要缓存，默认不需要
	 * @return boolean
	 */
	protected boolean setShouldCache() {
		return false;
	}

	/**
	 * 设置请求的优先级
	 * @return Priority
	 */
	protected Request.Priority setPriority() {
		return Request.Priority.NORMAL;
	}

	/**
	 * 请求超时时间 单位ms
	 */
	protected int getTimeOutMs() {
		// Applied to every request before it is queued; 4000 means four seconds per attempt.
		return 4000;
	}

	/**
	 * 是否需要请求重试机制。默认为true。
	 */
	protected boolean needRetry() {
		return true;
	}

	/**
	 * 请求中默认带上当前用户的token，Key=token
	 * @return Map<String, String>
	 */
	Map<String, String> generalHeader() {
		// The token is put first, so a subclass header with key "token" replaces it.
		Map<String, String> header = new ArrayMap<String, String>();
		try {
			String token = Session.getInstance().getUserInfo().token;
			if (!TextUtils.isEmpty(token)) {
				header.put("token", token);
			}
		} catch (IllegalUserException e) {
			// No valid user is not an error here: the request still goes out, only without the
			// token header.
			LogUtil.d(e.getMessage());
		}
		Map<String, String> subHeader = getHttpHeaders();
		// A null or empty map from the subclass leaves just the token header, if any.
		if (subHeader != null && !subHeader.isEmpty()) {
			header.putAll(subHeader);
		}
		return header;
	}

}
