/*
 * Sends a request with the subclass params as a JSON object body and hands the parsed JSONObject
 * reply to the subclass hooks. start calls onPreExecute, builds the request with the token header,
 * applies the subclass timeout, retry, priority and cache settings, and queues it on the shared
 * RequestService tagged with its URL.
 */
package com.belvilor.android.framework.lib;

import android.support.v4.util.ArrayMap;

import com.belvilor.android.framework.lib.request.JsonObjectRequest;
import com.belvilor.android.framework.ServiceManager;

import java.util.Map;

import org.json.JSONObject;

import com.android.volley.AuthFailureError;
import unnamed.Response;
import unnamed.RequestError;

/**
 * 封装各种requst的抽象类
 *
 */
public abstract class JSONObjectRequestWrapper extends
		AbstractRequestWrapper<JSONObject> {
	
	/**
	 * A null params map means the request carries no body; otherwise every entry becomes a string
	 * field of the JSON body.
	 */
	private JSONObject getJSONParams() {
		ArrayMap<String, String> params = getPostParams();
		if(params == null){
			return null;
		} else {
			return new JSONObject(params);
		}
	}

	public void start() {
		start(0);
	}
	
	/**
	 * 开始网络请求
	 * 
	 * @return void
	 */
	public void start(int httpMethod) {
		//请求之前
		onPreExecute();
		JsonObjectRequest jsonRequest = new JsonObjectRequest(httpMethod,
				generalUrl(), getJSONParams(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject obj) {
						// optInt gives 0 when "status" is missing, so such replies succeed;
						// {"status":401} or {"status":-1} go to onAuthFailure.
						if (obj == null || obj.optInt("status") == 0 || obj.optInt("status") == 200){
							onSuccess(obj);
						} else {
							onAuthFailure(obj.optInt("status"));
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(RequestError error) {
						if(error.statusCode == 403 || (error.networkResponse !=null && error.networkResponse.statusCode == 403)){
							onAuthFailure(403);
						} else {
							onError(error.statusCode != 0 ? error.statusCode : (error.networkResponse != null ? error.networkResponse.statusCode : 600), error);
						}
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return generalHeader();
			}

		};
		jsonRequest.setTimeoutMs(getTimeOutMs());
		// Retry here follows needRetry for every method, POST included.
		jsonRequest.setRetry(needRetry());
		jsonRequest.setPriority(setPriority());
		jsonRequest.setShouldCache(setShouldCache());
		ServiceManager.getRequestService().addToRequestQueue(jsonRequest, jsonRequest.getUrl());
	}
}
