/*
 * Fetches a URL over HttpURLConnection and returns the response body, optionally with all response
 * headers, for the script-facing methods of VideoSiteParser. Both post and get go through request,
 * which opens a connection via getHttpURLConnection. It follows 3xx redirects by reopening,
 * unwraps gzip or deflate bodies and reads them with readStringFromInputStream. The body is stored
 * under the VideoSiteParser.HTML_BODY key, next to one entry per header. get retries once on an
 * IOException, while post does not retry and yields null on any failure.
 */
package com.jx.android.elephant.task.parser;

import com.belvilor.android.framework.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import unnamed.acm;

class ParseNetworkHelper {

	private static final String POST = "POST";

	private static final String GET = "GET";

	private static final String DEFAULT_CHARSET_ENCODING = "UTF-8";

	private static final int DEFAULT_BUFFER_SIZE = 4096;

	private static final int SOCKET_CONNECT_TIMEOUT = 5000;

	private static final int SOCKET_READ_TIMEOUT = 5000;

	/**
	 * Returns only the body text and drops the headers. It returns null when the final status is
	 * not 200 or an IOException occurs.
	 */
	public static String post(String url, Map<String, String> reqProperties, String data){
		try {
			Map<String, String> map = request(url,reqProperties,data,POST);
			if(map!=null){
				return map.get(VideoSiteParser.HTML_BODY);
			}
		} catch (IOException e) {
			acm.b(e);
		}
		return null;
	}

	/**
	 * Makes at most two attempts, and only an IOException triggers the second one. A non-200
	 * status returns null at once, and if both attempts throw, result is still null.
	 */
	public static Map<String, String> get(String url, Map<String, String> reqProperties){
		//默认只做两次请求
		int tryTimes = 2;
		Map<String, String> result = null;
		do {
			try {
				result = request(url, reqProperties, null, GET);
				return result;
			} catch (IOException e) {
				tryTimes --;
			}
		} while (tryTimes > 0);
		return result;
	}

	/**
	 * 请求网络
	 */
	private static Map<String, String> request(String url, Map<String, String> reqProperties, String data, String methods)
			throws IOException {

		// Counts the redirects followed so far; the loop below caps it at 10.
		int locationRedirect = 0;
		//主要捕获301跳转状态码
		HttpURLConnection con = getHttpURLConnection(url,reqProperties,data,methods);

		try {

			int responseCode;
			do {
				responseCode = con.getResponseCode();

				// Any 3xx code is followed, since for example 301 or 302 gives 3 here; any other
				// code ends the loop.
				int firstDigit = responseCode/100;
				if(firstDigit != 3) {
					break;
				}

				//默认支持10次Location direct
				if(locationRedirect >= 10) {
					break;
				}

				String location = con.getHeaderField("Location");
				// The old connection is closed before the next one opens, and the same headers,
				// body and method are sent to the new location.
				con.disconnect();
				con = getHttpURLConnection(location,reqProperties,data,methods);
				locationRedirect++;
			} while(true);

			if(HttpURLConnection.HTTP_OK != responseCode){
				return null;
			}

			InputStream in = con.getInputStream();
			String encoding = con.getContentEncoding();
			int contentLength = con.getContentLength();

			// contentLength is the length on the wire, so for a compressed body it only sizes the
			// read buffer and does not give the length of the decoded text.
			if (encoding != null && encoding.contains("gzip")) {
				in = new GZIPInputStream(in);
			} else if (encoding != null && encoding.contains("deflate")) {
				in = new InflaterInputStream(in);
			}

			Map<String, List<String>> headerFields = con.getHeaderFields();
			if(headerFields == null || headerFields.size() == 0){
				Map<String, String> m = new HashMap<String, String>(1);
				m.put(VideoSiteParser.HTML_BODY, readStringFromInputStream(in, contentLength));
				return m;
			}

			// The capacity leaves room for every header plus the body entry. Headers are put after
			// the body, so a header keyed like HTML_BODY would replace the body. Multi-valued
			// headers are joined, so two values a and b become "a||b".
			Map<String, String> m = new HashMap<String, String>(headerFields.size()+1);
			m.put(VideoSiteParser.HTML_BODY, readStringFromInputStream(in, contentLength));

			Set<Entry<String, List<String>>> entrySet = headerFields.entrySet();
			for (Entry<String, List<String>> entry : entrySet) {
				m.put(entry.getKey(), StringUtil.join(entry.getValue(), "||"));
			}
			return m;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}


	private static HttpURLConnection getHttpURLConnection(String url, Map<String, String> reqProperties,
			String data, String methods) throws IOException {

		URL httpURLConnection = new URL(url);
		HttpURLConnection con = (HttpURLConnection) httpURLConnection.openConnection();

		con.setRequestMethod(methods);
		//连接超时5s
		con.setConnectTimeout(SOCKET_CONNECT_TIMEOUT);
		//读取超时5s
		con.setReadTimeout(SOCKET_READ_TIMEOUT);
		//默认支持gzip压缩
		con.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");
		// Caller headers are applied after these defaults, so a caller can override
		// Accept-Encoding or Accept-Charset.
		con.setRequestProperty("Accept-Charset", DEFAULT_CHARSET_ENCODING);

		if(reqProperties != null) {
			Iterator<String> iterator = reqProperties.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = reqProperties.get(key);
				con.setRequestProperty(key, value);
			}
		}

		// For POST the body is written when the connection is created, so each redirect hop sends
		// it again. data.getBytes() uses the platform default charset.
		if(POST.equals(methods)){
			con.setDoOutput(true);
			OutputStream os = con.getOutputStream();
			if(data != null){
				os.write(data.getBytes());
			}
		}

		return con;
	}


	private static String readStringFromInputStream(InputStream is, int contentLength) throws IOException {

		// An unknown length (-1) or zero starts the buffer at 16384 bytes, while a known length
		// such as 900 starts it at 900. Reading always goes in 4096-byte chunks until the end of
		// the stream.
		int bufferSize = contentLength <= 0 ? DEFAULT_BUFFER_SIZE * 4 : contentLength;
		ByteArrayOutputStream out = new ByteArrayOutputStream(bufferSize);
		try {
			byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
			int read;
			while ((read = is.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			if (out != null) {
				out.close();
			}
			if (is != null) {
				is.close();
			}
		}
		// Decodes with the platform default charset, whatever charset the server declared.
		return out.toString();
	}
}
