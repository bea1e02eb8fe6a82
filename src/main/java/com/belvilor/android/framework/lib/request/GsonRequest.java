/*
 * Volley request that decodes the response body as text and converts it with the shared Gson
 * instance into the given class. Timeout, retry and priority setters keep their values in fields
 * so they can be combined in any order; the response goes to an optional listener on delivery.
 */
package com.belvilor.android.framework.lib.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.belvilor.android.framework.utils.JsonUtil;

/**
 * 返回结果用Gson解析为clazz的请求
 */
public class GsonRequest<T> extends Request<T> {

	private final Class<T> mClazz;
	/**
	 * May be null; deliverResponse then drops the result.
	 */
	private Response.Listener<T> mListener;
	private Priority mPriority = Priority.NORMAL;
	private int mTimeoutMs = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
	/**
	 * Until either setter runs, the request keeps the retry policy Volley's Request constructor
	 * installs.
	 */
	private boolean mRetry = true;

	public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mClazz = clazz;
		mListener = listener;
	}

	public void setTimeoutMs(int timeoutMs) {
		mTimeoutMs = timeoutMs;
		// Rebuilds the whole policy from both fields, e.g. setRetry(false) then setTimeoutMs(5000)
		// and the reverse order both end with 5000 ms and 0 retries.
		setRetryPolicy(new DefaultRetryPolicy(mTimeoutMs, mRetry ? DefaultRetryPolicy.DEFAULT_MAX_RETRIES : 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	public void setRetry(boolean retry) {
		mRetry = retry;
		setTimeoutMs(mTimeoutMs);
	}

	public void setPriority(Priority priority) {
		mPriority = priority;
	}

	@Override
	public Priority getPriority() {
		return mPriority;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// Uses the charset from the Content-Type header, or UTF-8 when none is given.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			return Response.success(JsonUtil.getGson().fromJson(json, mClazz), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// Any decoding or JSON failure becomes a ParseError, which Volley passes to the error
			// listener.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
