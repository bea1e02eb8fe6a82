// Stand-in for the app's own build of Volley's StringRequest: Volley 1.0.19's StringRequest plus the timeout, retry and priority setters the app calls.
package com.android.volley.toolbox;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import java.io.UnsupportedEncodingException;

public class StringRequest extends Request<String> {

	private Listener<String> mListener;
	private Priority mPriority = Priority.NORMAL;
	private int mTimeoutMs = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
	private boolean mRetry = true;

	public StringRequest(int method, String url, Listener<String> listener, ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
	}

	public StringRequest(String url, Listener<String> listener, ErrorListener errorListener) {
		this(Method.GET, url, listener, errorListener);
	}

	public void setTimeoutMs(int timeoutMs) {
		mTimeoutMs = timeoutMs;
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
	protected void onFinish() {
		super.onFinish();
		mListener = null;
	}

	@Override
	protected void deliverResponse(String response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}
}
