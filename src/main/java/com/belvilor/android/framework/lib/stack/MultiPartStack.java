/*
 * Sends Volley requests through Apache HttpClient, handing any request that is not a
 * MultiPartRequest to the HttpClientStack default path. For multipart requests,
 * createMultiPartRequest builds the HTTP method object from Volley's method code, and
 * setMultiPartBody fills POST and PUT with a MultipartEntity of file parts and string parts.
 * performMultiPartRequest then applies headers and timeouts and executes the request on a new
 * DefaultHttpClient made from the request's own params.
 */
package com.belvilor.android.framework.lib.stack;

import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpClientStack.HttpPatch;
import com.belvilor.android.framework.lib.request.MultiPartRequest;
import com.belvilor.android.framework.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

/**
 * 上传文件
 *
 */
public class MultiPartStack extends HttpClientStack {

    /** The Content-Type Header. */
    private static final String HEADER_CONTENT_TYPE = "Content-Type";

    public MultiPartStack() {
        // This client serves only the inherited non-multipart path; performMultiPartRequest builds
        // its own client for each call.
        super(new DefaultHttpClient());
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        if(!(request instanceof MultiPartRequest)){
            return super.performRequest(request, additionalHeaders);
        }else {
            return performMultiPartRequest(request, additionalHeaders);
        }
    }

    /**
     * setHeader replaces an existing header of the same name instead of adding a second one, so
     * the map applied last wins on duplicate keys.
     */
    private static void addHeaders(HttpUriRequest httpRequest, Map<String, String> headers) {
        for (String key : headers.keySet()) {
            httpRequest.setHeader(key, headers.get(key));
        }
    }

    public HttpResponse performMultiPartRequest(Request<?> request,  Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        HttpUriRequest httpRequest = createMultiPartRequest(request, additionalHeaders);
        addHeaders(httpRequest, additionalHeaders);
        // Request headers go on after additionalHeaders, so on a shared name such as Authorization
        // the request's own value is the one sent.
        addHeaders(httpRequest, request.getHeaders());

        final HttpParams httpParams = httpRequest.getParams();
        // The connect timeout is fixed at 10000 ms, while the socket timeout follows the request:
        // getTimeoutMs() of 2500 gives 2500, and 0 falls back to 10000.
        int timeoutMs = request.getTimeoutMs();
        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int socketTimeoutMs = timeoutMs != 0? timeoutMs : 10000;
        HttpConnectionParams.setSoTimeout(httpParams, socketTimeoutMs);

        // A client created per call from httpParams picks up the timeouts set above, which the
        // client held by the superclass would not see.
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
        return httpClient.execute(httpRequest);
    }

    /**
     * Volley method codes map as follows: -1 is the deprecated GET-or-POST, 0 GET, 1 POST, 2 PUT,
     * 3 DELETE, 7 PATCH. The remaining codes, such as HEAD (4), OPTIONS (5) and TRACE (6), reach
     * the default branch and throw.
     */
    static HttpUriRequest createMultiPartRequest(Request<?> request, Map<String, String> additionalHeaders) throws AuthFailureError {
        HttpUriRequest httpRequest;
        switch (request.getMethod()) {
            case -1: {
                // This is the deprecated way that needs to be handled for backwards compatibility.
                // If the request's post body is null, then the assumption is that the request is
                // GET.  Otherwise, it is assumed that the request is a POST.
                byte[] postBody = request.getBody();
                if (postBody != null) {
                    HttpPost postRequest = new HttpPost(request.getUrl());
                    if (request.getBodyContentType() != null)
                        postRequest.addHeader(HEADER_CONTENT_TYPE, request.getBodyContentType());
                    // Always use ByteArrayEntity instead
                    postRequest.setEntity(new ByteArrayEntity(postBody));
                    httpRequest = postRequest;
                } else {
                    httpRequest = new HttpGet(request.getUrl());
                }
                break;
            }
            case 0:
                httpRequest = new HttpGet(request.getUrl());
                break;
            case 3:
                httpRequest = new HttpDelete(request.getUrl());
                break;
            case 1: {
                HttpPost postRequest = new HttpPost(request.getUrl());
                if (request.getBodyContentType() != null) {
                    postRequest.addHeader(HEADER_CONTENT_TYPE, request.getBodyContentType());
                }
                // The POST body comes from setMultiPartBody and not from getBody(), so a request
                // that is not a MultiPartRequest is sent with no entity.
                setMultiPartBody(postRequest, request);
                httpRequest = postRequest;
                break;
            }
            case 2: {
                HttpPut putRequest = new HttpPut(request.getUrl());
                if (request.getBodyContentType() != null) {
                    putRequest.addHeader(HEADER_CONTENT_TYPE, request.getBodyContentType());
                }
                setMultiPartBody(putRequest, request);
                httpRequest = putRequest;
                break;
            }
            case 7: {
                // PATCH, sent without a body
                HttpPatch patchRequest = new HttpPatch(request.getUrl());
                if (request.getBodyContentType() != null) {
                    patchRequest.addHeader(HEADER_CONTENT_TYPE, request.getBodyContentType());
                }
                httpRequest = patchRequest;
                break;
            }
            default:
                throw new IllegalStateException("Unknown request method.");
        }
        return httpRequest;
    }

    /**
     * Adds all file parts first and then all string params, each as a named part; a null files or
     * params map just adds no parts of that kind.
     */
    private static void setMultiPartBody(HttpEntityEnclosingRequestBase httpRequest, Request<?> request) throws AuthFailureError  {
        if(request instanceof MultiPartRequest){
            final MultipartEntity requestBody = new MultipartEntity();
            Map<String, File> files = ((MultiPartRequest)request).getFileUploads();
            //设置上传文件
            if(files != null){
                for(Map.Entry<String, File> entry : files.entrySet()){
                    requestBody.addPart(entry.getKey(), new FileBody(entry.getValue()));
                }
            }
            //上传文件描述
            Map<String, String> params = ((MultiPartRequest)request).getParams();
            if(params != null){
                for(Map.Entry<String, String> entry : params.entrySet()){
                    try {
                        // The key is URL-encoded with the platform default charset ("a b" becomes
                        // "a+b"), and the value goes in as a UTF-8 text part. If one param fails,
                        // it is logged and skipped, and the rest are still added.
                        requestBody.addPart(URLEncoder.encode(entry.getKey()), new StringBody(entry.getValue(), Charset.forName("UTF-8")));
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }
            }
            httpRequest.setEntity(requestBody);
        }
    }
}
