/*
 * Holds the single RequestService that owns two Volley queues: a default queue for ordinary
 * requests and a multipart queue built on MultiPartStack. The request wrappers add to these queues
 * with the URL as the tag, so cancelling by that tag reaches them. getSync and postSync block on a
 * RequestFuture and send the session token header read through getToken.
 */
package com.belvilor.android.framework.lib;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.request.MultipartStringRequest;
import com.belvilor.android.framework.lib.stack.MultiPartStack;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.LogUtil;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * 网络请求管理类
 */
public class RequestService {

	private static RequestService instance;
	private RequestQueue mRequestQueue;  
	/**
	 * Created lazily on first multipart use, so it stays null until then and
	 * cancelMultipartPendingRequests does nothing before that.
	 */
	private RequestQueue mMultiRequestQueue;

	/**
	 * The default queue is created eagerly here, so getRequestQueue only rebuilds it if the field
	 * has become null.
	 */
	private RequestService() {
		// init RequestQueue instance
		mRequestQueue = Volley.newRequestQueue(Application.getInstance());
	}

	/**
	 * Synchronized so that concurrent first calls create just one instance.
	 */
	public static synchronized RequestService getInstance() {
		if (instance == null) {
			instance = new RequestService();
		}
		return instance;
	}
	
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
        	synchronized (RequestService.class) {
        		if (mRequestQueue == null) {
        			mRequestQueue = Volley.newRequestQueue(Application.getInstance());
        		}
        	}
        }
        return mRequestQueue;
    }

    private RequestQueue getMultiRequestQueue() {
        if (mMultiRequestQueue == null) {
        	mMultiRequestQueue =  Volley.newRequestQueue(Application.getInstance(), new MultiPartStack());
        }
        return mMultiRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {  
        getRequestQueue().add(req);  
    } 
    
    /**
     * The wrappers pass the URL as the tag, so cancelPendingRequests(url) drops every pending
     * request for that URL.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
    	req.setTag(tag);
    	addToRequestQueue(req);  
    }
    
    /**
     * Only reaches the default queue; multipart requests need cancelMultipartPendingRequests.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public void addPartToMultiRequestQueue(MultipartStringRequest multiRequest) {
        getMultiRequestQueue().add(multiRequest);
    }

    public void addPartToMultiRequestQueue(MultipartStringRequest multiRequest, String tag) {
        multiRequest.setTag(tag);
        addPartToMultiRequestQueue(multiRequest);
    }

    public void cancelMultipartPendingRequests(Object tag) {
        if (mMultiRequestQueue != null) {
            mMultiRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Blocks the calling thread until the reply arrives and returns null on interruption or
     * request failure; because Volley delivers replies on the main thread, calling this from the
     * main thread would wait forever.
     */
    public String getSync(String url) {
    	String result = null;
    	RequestFuture<String> future = RequestFuture.newFuture();
    	StringRequest request =  new StringRequest(url, future, future) {
    		@Override
    		public Map<String, String> getHeaders() {
    			Map<String, String> header = new ArrayMap<String, String>();
    			String token = getToken();
    			if (!TextUtils.isEmpty(token)) {
    				header.put("token", token);
    			}
    			return header;
    		}
    	};
    	addToRequestQueue(request);
    	try {
    		result = future.get();
    	} catch (InterruptedException e) {
    		LogUtil.e(e);
    	} catch (ExecutionException e) {
    		LogUtil.e(e);
    	}
        return result;
    }
    
    /**
     * Sends method 1, which is POST in Volley, with params as the form body; it blocks and returns
     * null on failure just like getSync.
     */
    public String postSync(String url, final ArrayMap<String, String> params) {
    	String result = null;
    	RequestFuture<String> future = RequestFuture.newFuture();
    	// 1 为 POST
    	StringRequest request = new StringRequest(1, url, future, future) {
    		@Override
    		public Map<String, String> getParams() throws AuthFailureError {
    			return params;
    		}

    		@Override
    		public Map<String, String> getHeaders() {
    			Map<String, String> header = new ArrayMap<String, String>();
    			String  token = getToken();
    			if (!TextUtils.isEmpty(token)) {
    				header.put("token", token);
    			}
    			return header;
    		}
    	};
    	addToRequestQueue(request);
    	try {
    		result = future.get();
    	} catch (InterruptedException e) {
    		LogUtil.e(e);
    	} catch (ExecutionException e) {
    		LogUtil.e(e);
    	}
        return result;
    }

    /**
     * Returns null when the session lookup throws IllegalUserException, so the sync requests then
     * send no token header.
     */
    private String getToken() {
    	String token = null;
    	try {
    		token = Session.getInstance().getUserInfo().token;
    	} catch (IllegalUserException e) {
    		LogUtil.d(e.getMessage());
    	}
    	return token;
    }
}
