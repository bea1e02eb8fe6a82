/*
 * Lazily created singleton whose getHttpDNSUrl returns the given URL unchanged, leaving host
 * lookup to the system resolver.
 */
package com.belvilor.android.framework.lib.httpdns;

/**
 * HttpDNS：把地址中的域名换成解析出的IP。这里没有HttpDNS服务，地址原样返回，由系统DNS解析。
 */
public class HttpDNSManager {

	private static HttpDNSManager instance;

	public static synchronized HttpDNSManager getInstance() {
		if (instance == null) {
			instance = new HttpDNSManager();
		}
		return instance;
	}

	public String getHttpDNSUrl(String url) {
		return url;
	}
}
