/*
 * Subclass of Volley's string request that adds timeout, retry and priority settings. Values are
 * kept in fields, so the retry policy rebuilt on each change always reflects both the latest
 * timeout and the latest retry flag.
 */
package com.belvilor.android.framework.lib.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

/**
 * Volley's StringRequest with the timeout, retry and priority setters the request wrappers call.
 */
public class StringRequest extends com.android.volley.toolbox.StringRequest {

	private Priority mPriority = Priority.NORMAL;
	private int mTimeoutMs = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
	private boolean mRetry = true;

	public StringRequest(int method, String url, Listener<String> listener, ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	public void setTimeoutMs(int timeoutMs) {
		mTimeoutMs = timeoutMs;
		// Retry off gives 0 retries; retry on keeps Volley's default count and backoff.
		setRetryPolicy(new DefaultRetryPolicy(mTimeoutMs, mRetry ? DefaultRetryPolicy.DEFAULT_MAX_RETRIES : 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	public void setRetry(boolean retry) {
		mRetry = retry;
		// Re-applies the stored timeout so the changed retry flag takes effect.
		setTimeoutMs(mTimeoutMs);
	}

	public void setPriority(Priority priority) {
		mPriority = priority;
	}

	@Override
	public Priority getPriority() {
		// Volley serves higher-priority queued requests first; NORMAL unless changed.
		return mPriority;
	}
}
