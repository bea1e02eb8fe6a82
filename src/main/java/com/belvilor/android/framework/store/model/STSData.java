/*
 * Upload credentials parsed from JSON: access id, secret, signature, expiry, key, bucket, region,
 * host and callback settings.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

/**
 * OSS上传凭证
 */
public class STSData implements Serializable {

	@Expose
	public String accessid;
	@Expose
	public String secret;
	@Expose
	public String signature;
	@Expose
	public long expire;
	@Expose
	public String key;
	@Expose
	public String bucket;
	@Expose
	public String region;
	@Expose
	public String host;
	/**
	 * Null when the JSON has no callback object.
	 */
	@Expose
	public CallBack callback;

	/**
	 * Returns the bucket field, not key.
	 */
	public String getBucketKey() {
		return bucket;
	}

	public String getHost() {
		return host;
	}

	public CallBack getCallBack() {
		return callback;
	}

	/**
	 * 上传完成后OSS回调应用服务器的参数
	 */
	public static class CallBack implements Serializable {
		@Expose
		public String callbackUrl;
		@Expose
		public String callbackBody;
	}
}
