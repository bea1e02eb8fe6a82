/*
 * Uploads form params and files through MultipartStringRequest and checks the text reply for a
 * status code. start calls onPreExecute, wires getPostParams, getFileUploads and the token header
 * into the request, and applies the subclass request settings. It then queues the request on the
 * separate multipart queue, tagged with its URL.
 */
package com.belvilor.android.framework.lib;

import android.support.v4.util.ArrayMap;

import com.google.gson.reflect.TypeToken;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.lib.request.MultipartStringRequest;
import com.belvilor.android.framework.utils.JsonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.AuthFailureError;
import unnamed.Response;
import unnamed.RequestError;

/**
 * 封装各种requst的抽象类
 * 网络请求请求结果为制定String值的model类，适用于 replay结果为String（parser为子类）
 * 自己的请求类 extend 本类，然后实现了 URL 相关、变量的赋值等。具体请输到子类
 *
 */
public abstract class MultipartStringRequestWrapper extends AbstractRequestWrapper<String> {

	/**
	 * 开始网络请求
	 */
	public void start(int httpMethod) {
		//请求之前
		onPreExecute();
		MultipartStringRequest stringRequest = new MultipartStringRequest(httpMethod,
				generalUrl(), new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						// The status stays 0, which means success, unless the reply text contains
						// "status" and parses to a map holding that key.
						int status= 0;
						if (result != null && result.contains("status")) {
							Map<String,Integer> retDataMap = (Map<String,Integer>) JsonUtil.fromJson(result, new TypeToken<Map<String,Integer>>() {}.getType());
							// For {"status":500}, status becomes 500 and onAuthFailure(500) runs;
							// a missing key or an unparsed reply leaves 0.
							status = retDataMap != null && retDataMap.get("status") != null ? retDataMap.get("status") : status;
						}
						if (status == 0 || status == 200) {
							onSuccess(result);
						} else {
							onAuthFailure(status);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(RequestError error) {
						if(error.statusCode == 403 || (error.networkResponse !=null && error.networkResponse.statusCode == 403)){
							onAuthFailure(403);
						} else {
							// Code fallback: error.statusCode if nonzero, else the raw response
							// code, else 600 when no response arrived.
							onError(error.statusCode != 0 ? error.statusCode : (error.networkResponse != null ? error.networkResponse.statusCode : 600), error);
						}
					}
				}) {
			@Override
			public ArrayMap<String, String> getParams() throws AuthFailureError {
				return MultipartStringRequestWrapper.this.getPostParams();
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return generalHeader();
			}

			@Override
			public Map<String, File> getFileUploads() {
				// Files come from the wrapper's own getFileUploads, which returns null unless a
				// subclass overrides it.
				return MultipartStringRequestWrapper.this.getFileUploads();
			}
		};
		stringRequest.setTimeoutMs(getTimeOutMs());
		stringRequest.setRetry(needRetry());
		stringRequest.setPriority(setPriority());
		stringRequest.setShouldCache(setShouldCache());
		// This goes to the multipart queue, so only cancelMultipartPendingRequests with this URL
		// can cancel it.
		ServiceManager.getRequestService().addPartToMultiRequestQueue(stringRequest, stringRequest.getUrl());
	}

}
