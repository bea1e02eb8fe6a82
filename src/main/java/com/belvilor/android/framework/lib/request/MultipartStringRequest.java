/*
 * Multipart request whose response body is returned as a string and handed to an optional
 * listener.
 */
package com.belvilor.android.framework.lib.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * 上传文件的请求，返回结果为字符串
 */
public class MultipartStringRequest extends MultiPartRequest<String> {

	private Response.Listener<String> mListener;

	public MultipartStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// Volley uses the Content-Type charset, or ISO-8859-1 when none is given; an
			// unsupported name falls back to the platform default charset.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		// A null listener means the result is silently dropped.
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
