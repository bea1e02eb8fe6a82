/*
 * Base for Volley requests whose body MultiPartStack builds from form fields and files. By default
 * there are no files and no params, and no content type is returned; subclasses override the first
 * two to supply parts. Timeout, retry and priority handling match the other request wrappers.
 */
package com.belvilor.android.framework.lib.request;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.File;
import java.util.Map;

/**
 * 可带文件上传的请求，由MultiPartStack组装multipart请求体
 */
public abstract class MultiPartRequest<T> extends Request<T> {

	private Priority mPriority = Priority.NORMAL;
	private int mTimeoutMs = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
	private boolean mRetry = true;

	public MultiPartRequest(int method, String url, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
	}

	/**
	 * 要上传的文件，key为表单字段名
	 */
	public Map<String, File> getFileUploads() {
		// Default is no files; subclasses override to return field-name-to-file pairs.
		return null;
	}

	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		// Default is no text fields.
		return null;
	}

	/**
	 * None: MultiPartStack then sends the multipart entity's own type (with its boundary) instead of
	 * Volley's form type.
	 */
	@Override
	public String getBodyContentType() {
		return null;
	}

	public void setTimeoutMs(int timeoutMs) {
		mTimeoutMs = timeoutMs;
		// Builds the policy from both fields, so the stored timeout and retry flag always agree.
		setRetryPolicy(new DefaultRetryPolicy(mTimeoutMs, mRetry ? DefaultRetryPolicy.DEFAULT_MAX_RETRIES : 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	public void setRetry(boolean retry) {
		mRetry = retry;
		// Re-applies the stored timeout with the new retry flag.
		setTimeoutMs(mTimeoutMs);
	}

	public void setPriority(Priority priority) {
		mPriority = priority;
	}

	@Override
	public Priority getPriority() {
		return mPriority;
	}
}
