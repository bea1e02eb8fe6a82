// Stand-in for the app's own build of Volley's JsonObjectRequest: Volley 1.0.19's JsonObjectRequest plus the timeout, retry and priority setters the app calls.
package com.android.volley.toolbox;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

public class JsonObjectRequest extends JsonRequest<JSONObject> {

	private Priority mPriority = Priority.NORMAL;
	private int mTimeoutMs = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
	private boolean mRetry = true;

	public JsonObjectRequest(int method, String url, JSONObject jsonRequest, Listener<JSONObject> listener, ErrorListener errorListener) {
		super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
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
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
			return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}
}
