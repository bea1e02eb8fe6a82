/*
 * Sends GsonRequestWrapper requests to an in-process JSON server whose path picks the HTTP code
 * and body, and records which callback fired. Callbacks arrive on the main looper, so run idles it
 * until one of the three recorded fields is set.
 */
package com.belvilor.android.framework.lib;

import com.belvilor.android.framework.TestApplication;
import com.belvilor.android.framework.lib.data.DataContent;
import com.google.gson.annotations.Expose;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import unnamed.RequestError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * GsonRequestWrapper routes a reply by its status: none or 200 to onSuccess, any other to
 * onAuthFailure, HTTP 403 to onAuthFailure(403), other HTTP errors and no reply to onError.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class GsonRequestWrapperStatusTest {

	/**
	 * The status field tested below is not declared here, so it comes from DataContent.
	 */
	public static class Reply extends DataContent {
		@Expose
		public String msg;
	}

	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A single context at "/" receives every path; any path not listed below gets HTTP 500.
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			int code = 200;
			String body;
			if (path.equals("/plain")) {
				body = "{\"msg\":\"hi\"}";
			} else if (path.equals("/ok")) {
				body = "{\"status\":200,\"msg\":\"ok\"}";
			} else if (path.equals("/status")) {
				body = "{\"status\":1001}";
			} else if (path.equals("/forbidden")) {
				code = 403;
				body = "{}";
			} else {
				code = 500;
				body = "{}";
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(code, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Records which callback the wrapper chose. */
	static class Probe extends GsonRequestWrapper<Reply> {
		final String url;
		Reply success;
		Integer authStatus;
		Integer errorStatus;

		Probe(String url) {
			this.url = url;
		}

		/**
		 * Becomes true once any callback has fired, which ends the idling in run.
		 */
		boolean done() {
			return success != null || authStatus != null || errorStatus != null;
		}

		@Override
		protected String generalUrl() {
			return url;
		}

		@Override
		protected void onSuccess(Reply response) {
			success = response;
		}

		@Override
		protected void onAuthFailure(int status) {
			authStatus = status;
		}

		@Override
		protected void onError(int rawStatus, RequestError error) {
			errorStatus = rawStatus;
		}
	}

	private Probe run(String url) throws Exception {
		Probe probe = new Probe(url);
		probe.start(Reply.class);
		// The looper has to be idled for the callback to be delivered; without that, done() would
		// stay false until the timeout.
		TestApplication.idleUntil(probe::done, 20000);
		return probe;
	}

	@Test
	public void noStatusIsSuccess() throws Exception {
		assertEquals("hi", run(base + "/plain").success.msg);
	}

	@Test
	public void status200IsSuccess() throws Exception {
		Probe probe = run(base + "/ok");
		assertEquals(200, probe.success.status);
		assertEquals("ok", probe.success.msg);
	}

	@Test
	public void otherStatusIsAuthFailure() throws Exception {
		assertEquals(Integer.valueOf(1001), run(base + "/status").authStatus);
	}

	@Test
	public void http403IsAuthFailure() throws Exception {
		assertEquals(Integer.valueOf(403), run(base + "/forbidden").authStatus);
	}

	@Test
	public void http500IsError() throws Exception {
		assertEquals(Integer.valueOf(500), run(base + "/broken").errorStatus);
	}

	@Test
	public void noResponseIsError600() throws Exception {
		int closedPort;
		// The port is bound and then released, so connecting to it most likely finds nothing
		// listening and gets no reply.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		Probe probe = run("http://127.0.0.1:" + closedPort + "/none");
		// With no HTTP status to report, the wrapper passes 600 to onError.
		assertEquals(Integer.valueOf(600), probe.errorStatus);
		assertTrue(probe.success == null && probe.authStatus == null);
	}
}
