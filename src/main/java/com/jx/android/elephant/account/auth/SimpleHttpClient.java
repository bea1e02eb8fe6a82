/*
 * Builds an Apache DefaultHttpClient with fixed timeouts, up to three retries and a thread-safe
 * connection pool for both http and https. For https it tries to install MSSLSocketFactory, whose
 * sockets come from a TLS context built with system-default trust and are checked by the factory's
 * hostname verifier. If that setup throws, the exception is logged and the library's default SSL
 * factory is used instead.
 */
package com.jx.android.elephant.account.auth;

import com.belvilor.android.framework.utils.LogUtil;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class SimpleHttpClient {

	/** 连接建立的超时时间（单位毫秒） */
	private static final int CONNECTION_TIMEOUT = 25000;
	/** 等待数据的socket超时时间（单位毫秒） */
	private static final int SO_SOCKET_TIMEOUT = 120000;
	/** 重试次数 */
	private static final int RETRY_COUNT = 3;

	/**
	 * 
	 * @return 创建一个HttpClient对象
	 */
	public DefaultHttpClient prepare() {
		BasicHttpParams params = new BasicHttpParams();

		// 25 s to open a connection, then up to 120 s waiting for data on the socket.
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_SOCKET_TIMEOUT);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", getSSLSocketFactory(), 443));
		/* 多线程处理HttpClient */
		ThreadSafeClientConnManager conxMgr = new ThreadSafeClientConnManager(params, schemeRegistry);
		// The pooled manager lets one returned client be used by several threads at once.
		DefaultHttpClient client = new DefaultHttpClient(conxMgr, params);
		// Up to RETRY_COUNT retries, and true allows retrying even requests that were already
		// sent.
		client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(RETRY_COUNT, true));
		return client;
	}

	/**
	 * 获取https协议的连接
	 * 
	 * @return
	 */
	public SSLSocketFactory getSSLSocketFactory() {
		SSLSocketFactory retSocketFactory = SSLSocketFactory.getSocketFactory();
		try {
			// Loading with a null stream gives an empty store; it only feeds the super
			// constructor, and the two createSocket overrides below draw sockets from sslContext
			// instead.
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);

			SSLSocketFactory sf = new MSSLSocketFactory(trustStore);
			// Set on the factory itself, so the layered createSocket below applies it through
			// getHostnameVerifier.
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			retSocketFactory = sf;
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return retSocketFactory;
	}

	public class MSSLSocketFactory extends SSLSocketFactory {
		/**
		 * getInstance can throw NoSuchAlgorithmException, which the constructor declares, since
		 * this initializer runs as part of construction.
		 */
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public MSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			// 使用系统默认的证书校验
			sslContext.init(null, null, null);
		}

		/**
		 * 
		 * @param socket
		 * @param host
		 * @param port
		 * @param autoClose
		 * @return Socket对象
		 * @throws IOException
		 * @throws UnknownHostException
		 */
		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
			// Wraps an existing plain socket in TLS for host and port, then verifies the host
			// name; a mismatch throws, so the socket is not returned.
			Socket sslSocket = sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
			getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
			return sslSocket;
		}

		/**
		 * 用于创建socket连接
		 * 
		 * @return Socket对象
		 * @throws IOException
		 */
		@Override
		public Socket createSocket() throws IOException {
			// Unconnected socket from the same TLS context; the caller connects it later.
			return sslContext.getSocketFactory().createSocket();
		}
	}
}
