/*
 * Sends a request whose JSON reply GsonRequest turns into an object of the given class, then
 * routes the outcome to the subclass hooks. start calls onPreExecute, builds the request from
 * generalUrl, getPostParams and generalHeader, applies the timeout, retry, priority and cache
 * settings, and queues it on the shared RequestService tagged with its URL.
 */
package com.belvilor.android.framework.lib;

import android.support.v4.util.ArrayMap;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.lib.request.GsonRequest;

import java.util.Map;

import com.android.volley.AuthFailureError;
import unnamed.Response;
import unnamed.RequestError;

/**
 * 封装各种requst的抽象类
 * 网络请求请求结果为JSON格式的model类，适用于 replay结果为jsonString
 * 自己的请求类 extend 本类，然后实现了 URL 相关、变量的赋值等。具体请输到子类
 */
public abstract class GsonRequestWrapper<T> extends AbstractRequestWrapper<T> {

    public void start(Class<T> clazz) {
        start(0, clazz);
    }

    /**
     * 开始网络请求
     *
     * @param clazz
     * @return void
     */
    public void start(int httpMethod, Class<T> clazz) {
        //请求之前
        onPreExecute();
        GsonRequest<T> gsonRequest = new GsonRequest<T>(httpMethod, generalUrl(), clazz,
                new Response.Listener<T>() {
                    @Override
                    public void onResponse(T obj) {
                        // The reply must be a DataContent subclass for this cast to work; a null
                        // reply counts as status 0.
                        int rawStatus = obj == null ? 0 : ((DataContent) obj).status;
                        // Only positive statuses other than 200 are failures: 401 goes to
                        // onAuthFailure(401), while 0, 200 or -1 go to onSuccess.
                        if (rawStatus > 0 && rawStatus != 200) {
                            onAuthFailure(((DataContent) obj).status);
                        } else {
                            onSuccess(obj);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(RequestError error) {
                        if (error.statusCode == 403 || (error.networkResponse != null && error.networkResponse.statusCode == 403)) {
                            onAuthFailure(403);
                        } else {
                            // Code fallback: error.statusCode if nonzero, else the raw response
                            // code, else 600 when no response arrived at all.
                            onError(error.statusCode != 0 ? error.statusCode : (error.networkResponse != null ? error.networkResponse.statusCode : 600), error);
                        }

                    }
                }) {
            @Override
            public ArrayMap<String, String> getParams() throws AuthFailureError {
                return GsonRequestWrapper.this.getPostParams();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return generalHeader();
            }
        };
        gsonRequest.setTimeoutMs(getTimeOutMs());
        // POST 请求不重试
        if (httpMethod == 1) {
            gsonRequest.setRetry(false);
        } else {
            gsonRequest.setRetry(needRetry());
        }
        gsonRequest.setPriority(setPriority());
        gsonRequest.setShouldCache(setShouldCache());
        ServiceManager.getRequestService().addToRequestQueue(gsonRequest, gsonRequest.getUrl());
    }

}
