/*
 * Sends a request with form params and the token header and reads the plain-text reply for a JSON
 * status code. start calls onPreExecute, builds the request from the subclass URL and params,
 * applies the subclass request settings, and queues it on the default RequestService queue tagged
 * with its URL. A nonzero status other than 200 goes to onAuthFailure, and so does an HTTP 403
 * error.
 */
package com.belvilor.android.framework.lib;

import android.support.v4.util.ArrayMap;

import com.belvilor.android.framework.lib.request.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.AuthFailureError;
import unnamed.Response;
import unnamed.RequestError;

/**
 * 网络请求请求结果为制定String值的model类，适用于 replay结果为String（parser为子类）
 * 自己的请求类 extend 本类，然后实现了 URL 相关、变量的赋值等。具体请输到子类
 *
 */
public abstract class StringRequestWrapper extends AbstractRequestWrapper<String> {

	public void start() {
		// A lone start uses method 0, which is GET in Volley.
		start(0);
	}

	/**
	 * 开始网络请求
	 * @return void
	 */
	public void start(int httpMethod) {
		//请求之前
		onPreExecute();
		StringRequest stringRequest = new StringRequest(httpMethod,
				generalUrl(), new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						int status= 0;
						// The status stays 0, which means success, unless the reply text contains
						// "status" and parses to a map holding that key.
						if (result != null && result.contains("status")) {
							Map<String,Integer> retDataMap = (Map<String,Integer>) JsonUtil.fromJson(result, new TypeToken<Map<String,Integer>>() {}.getType());
							// For {"status":401}, status becomes 401 and onAuthFailure(401) runs;
							// {"status":200} still calls onSuccess.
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
				return StringRequestWrapper.this.getPostParams();
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return generalHeader();
			}
		};
		stringRequest.setTimeoutMs(getTimeOutMs());
		stringRequest.setRetry(needRetry());
		stringRequest.setPriority(setPriority());
		stringRequest.setShouldCache(setShouldCache());
		ServiceManager.getRequestService().addToRequestQueue(stringRequest, stringRequest.getUrl());
	}
}
