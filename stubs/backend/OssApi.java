// Stand-in for the app server's upload paths (STS credentials, upload callback) and for the Aliyun OSS server the OSS SDK uploads to (multipart upload into one bucket, kept and served by this server).
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The OSS endpoint is a plain HTTP/1.1 listener of its own on 127.0.0.1 (the SDK reads the reply
 * headers ETag and Content-Type spelt exactly so, which the JDK server would re-case); the SDK
 * reaches the bucket there path style, /BUCKET/key. Its requests are handled under the server's
 * lock, one at a time like the server's own. Each STS key handed out by create.json is good for
 * its one object.
 */
class OssApi {

	static final String BUCKET = "media";
	private static final String CALLBACK = "api/v1/upload/callback.json";
	private static final String CALLBACK_BODY = "bucket=${bucket}&object=${object}&etag=${etag}&size=${size}&mimeType=${mimeType}";
	private static final Pattern PART = Pattern.compile("<PartNumber>(\\d+)</PartNumber>\\s*<ETag>([^<]*)</ETag>");

	/** A temporary key handed out by create.json: its secret, security token and the one object it may write. */
	private static class Grant {
		String secret;
		String token;
		String key;
	}

	/** A multipart upload in progress: its object, content type and the parts received so far. */
	private static class Upload {
		String key;
		String type;
		final TreeMap<Integer, byte[]> parts = new TreeMap<>();
	}

	/** One request of the SDK: method, path, query parameters, headers (any case), body. */
	private static class Call {
		String method;
		String path;
		final Map<String, String> params = new LinkedHashMap<>();
		final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		byte[] body;
	}

	/** An OSS reply; etag, when set, goes out as the ETag header. */
	private static class OssReply {
		final int code;
		final String type;
		final byte[] body;
		String etag;

		OssReply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	private final BackendServer mServer;
	private final ServerSocket mSocket;
	private final SecureRandom mRandom = new SecureRandom();
	private final Map<String, Grant> mGrants = new LinkedHashMap<>();
	private final Map<String, Upload> mUploads = new LinkedHashMap<>();
	/** Completed objects by key: the path (relative to the server url) they are served at. */
	private final Map<String, String> mObjects = new LinkedHashMap<>();

	OssApi(BackendServer server) throws IOException {
		mServer = server;
		server.route("api/v1/upload/create.json", this::create);
		server.route(CALLBACK, req -> callback(req.params));
		mSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(this::acceptLoop, "backend-oss");
		accept.setDaemon(true);
		accept.start();
	}

	void stop() throws IOException {
		mSocket.close();
	}

	/** "127.0.0.1:PORT" of the OSS endpoint. */
	private String host() {
		return mServer.url().replaceFirst("^http://", "").replaceFirst(":\\d+/$", "") + ":" + mSocket.getLocalPort();
	}

	/** GET filename, filesize, type (image|live_poster|video|album), data -> code, data: STSData for one object of the bucket. */
	private Object create(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		String filename = req.p("filename");
		if (filename == null || !filename.matches("[A-Za-z0-9._-]+")) {
			return BackendServer.fail("文件名不正确");
		}
		String type = req.p("type") != null && req.p("type").matches("[a-z_]+") ? req.p("type") : "image";
		Grant g = new Grant();
		g.secret = hex(20);
		g.token = hex(32);
		g.key = type + "/" + u.uid + "/" + filename;
		String accessId = "STS." + hex(10);
		mGrants.put(accessId, g);
		Map<String, Object> callback = new LinkedHashMap<>();
		callback.put("callbackUrl", mServer.url() + CALLBACK);
		callback.put("callbackBody", CALLBACK_BODY);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("accessid", accessId);
		data.put("secret", g.secret);
		data.put("signature", g.token);
		data.put("expire", System.currentTimeMillis() / 1000 + 3600);
		data.put("key", g.key);
		data.put("bucket", BUCKET);
		data.put("host", host());
		data.put("callback", callback);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", 0);
		m.put("data", data);
		return m;
	}

	/** The upload callback OSS makes after a completed upload: bucket, object -> success, path and url of the stored file. */
	private Map<String, Object> callback(Map<String, String> params) {
		String path = BUCKET.equals(params.get("bucket")) && params.get("object") != null ? mObjects.get(params.get("object")) : null;
		if (path == null) {
			return BackendServer.fail("文件不存在");
		}
		Map<String, Object> m = BackendServer.ok();
		m.put("path", path);
		m.put("url", mServer.url() + path);
		return m;
	}

	/** The object calls on /BUCKET/key: initiate, upload part, list parts, complete, abort. */
	private OssReply oss(Call call) {
		if (!call.path.startsWith(BUCKET + "/")) {
			return error(404, "NoSuchBucket", "The specified bucket does not exist.");
		}
		String key = call.path.substring(BUCKET.length() + 1);
		OssReply denied = checkAuth(call, key);
		if (denied != null) {
			return denied;
		}
		if ("POST".equals(call.method) && call.params.containsKey("uploads")) {
			Upload up = new Upload();
			up.key = key;
			up.type = call.headers.get("Content-Type");
			String uploadId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
			mUploads.put(uploadId, up);
			return xml(200, "<InitiateMultipartUploadResult><Bucket>" + BUCKET + "</Bucket><Key>" + key + "</Key><UploadId>" + uploadId
					+ "</UploadId></InitiateMultipartUploadResult>");
		}
		String uploadId = call.params.get("uploadId");
		Upload up = uploadId == null ? null : mUploads.get(uploadId);
		if (up == null || !up.key.equals(key)) {
			return error(404, "NoSuchUpload", "The specified upload does not exist.");
		}
		if ("PUT".equals(call.method) && call.params.get("partNumber") != null) {
			up.parts.put(Integer.parseInt(call.params.get("partNumber")), call.body);
			OssReply reply = new OssReply(200, "application/xml", new byte[0]);
			reply.etag = etag(call.body);
			return reply;
		}
		if ("GET".equals(call.method)) {
			SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
			iso.setTimeZone(TimeZone.getTimeZone("UTC"));
			StringBuilder parts = new StringBuilder();
			for (Map.Entry<Integer, byte[]> e : up.parts.entrySet()) {
				parts.append("<Part><PartNumber>").append(e.getKey()).append("</PartNumber><LastModified>").append(iso.format(new Date()))
						.append("</LastModified><ETag>").append(etag(e.getValue())).append("</ETag><Size>").append(e.getValue().length)
						.append("</Size></Part>");
			}
			return xml(200, "<ListPartsResult><Bucket>" + BUCKET + "</Bucket><Key>" + key + "</Key><UploadId>" + uploadId
					+ "</UploadId><PartNumberMarker>0</PartNumberMarker><NextPartNumberMarker>" + (up.parts.isEmpty() ? 0 : up.parts.lastKey())
					+ "</NextPartNumberMarker><MaxParts>1000</MaxParts><IsTruncated>false</IsTruncated>" + parts + "</ListPartsResult>");
		}
		if ("DELETE".equals(call.method)) {
			mUploads.remove(uploadId);
			return new OssReply(204, "application/xml", new byte[0]);
		}
		if ("POST".equals(call.method)) {
			return complete(call, uploadId, up);
		}
		return error(405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
	}

	/** Joins the listed parts into the object and keeps it; with x-oss-callback the reply is the callback's JSON. */
	private OssReply complete(Call call, String uploadId, Upload up) {
		Matcher m = PART.matcher(new String(call.body, StandardCharsets.UTF_8));
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		StringBuilder etags = new StringBuilder();
		int count = 0;
		while (m.find()) {
			byte[] part = up.parts.get(Integer.parseInt(m.group(1)));
			if (part == null || !etag(part).equals("\"" + m.group(2).replace("&quot;", "").replace("\"", "") + "\"")) {
				return error(400, "InvalidPart", "One or more of the specified parts could not be found or the specified entity tag might not have matched the part's entity tag.");
			}
			data.write(part, 0, part.length);
			etags.append(m.group(2));
			count++;
		}
		if (count == 0) {
			return error(400, "MalformedXML", "The XML you provided was not well-formed or did not validate against our published schema.");
		}
		mUploads.remove(uploadId);
		byte[] bytes = data.toByteArray();
		String objectEtag = etag(etags.toString().getBytes(StandardCharsets.UTF_8)).replace("\"", "") + "-" + count;
		mObjects.put(up.key, mServer.storeFile(up.key.substring(up.key.lastIndexOf('/') + 1), up.type, bytes));
		String callback = call.headers.get("x-oss-callback");
		if (callback == null) {
			return xml(200, "<CompleteMultipartUploadResult><Location>http://" + host() + "/" + BUCKET + "/" + up.key + "</Location><Bucket>" + BUCKET
					+ "</Bucket><Key>" + up.key + "</Key><ETag>\"" + objectEtag + "\"</ETag></CompleteMultipartUploadResult>");
		}
		JsonObject param = JsonParser.parseString(new String(Base64.getDecoder().decode(callback), StandardCharsets.UTF_8)).getAsJsonObject();
		String url = param.has("callbackUrl") ? param.get("callbackUrl").getAsString() : "";
		// Only this server can be called back; it is called in process (its lock is held here).
		if (!url.equals(mServer.url() + CALLBACK)) {
			return error(203, "CallbackFailed", "Error status : -1. The callback server could not be reached.");
		}
		String body = (param.has("callbackBody") ? param.get("callbackBody").getAsString() : "")
				.replace("${bucket}", BUCKET).replace("${object}", up.key).replace("${etag}", objectEtag)
				.replace("${size}", String.valueOf(bytes.length)).replace("${mimeType}", up.type != null ? up.type : "application/octet-stream");
		Map<String, String> params = new LinkedHashMap<>();
		form(body, params);
		mServer.log("OSS callback " + url + " " + body);
		return new OssReply(200, "application/json", BackendServer.GSON.toJson(callback(params)).getBytes(StandardCharsets.UTF_8));
	}

	/** The SDK's Authorization header must name a key handed out by create.json for this object, with its security token. */
	private OssReply checkAuth(Call call, String key) {
		String auth = call.headers.get("Authorization");
		int colon = auth == null ? -1 : auth.indexOf(':');
		Grant g = auth != null && auth.startsWith("OSS ") && colon > 4 ? mGrants.get(auth.substring(4, colon)) : null;
		if (g == null || !g.token.equals(call.headers.get("x-oss-security-token"))) {
			return error(403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.");
		}
		if (!g.key.equals(key)) {
			return error(403, "AccessDenied", "You have no right to access this object.");
		}
		return null;
	}

	private OssReply error(int code, String errorCode, String message) {
		return xml(code, "<Error><Code>" + errorCode + "</Code><Message>" + message + "</Message><RequestId>" + hex(12)
				+ "</RequestId><HostId>" + host() + "</HostId></Error>");
	}

	private static OssReply xml(int code, String body) {
		return new OssReply(code, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8));
	}

	/** "\"MD5 IN HEX\"", as OSS gives a part's ETag. */
	private static String etag(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder("\"");
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02X", b));
			}
			return sb.append('"').toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		mRandom.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	private static void form(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** One request per connection, answered with Connection: close. */
	private void acceptLoop() {
		while (!mSocket.isClosed()) {
			try (Socket s = mSocket.accept()) {
				s.setSoTimeout(10000);
				serve(s);
			} catch (IOException e) {
				// closed, or the client went away
			}
		}
	}

	private void serve(Socket s) throws IOException {
		InputStream in = new BufferedInputStream(s.getInputStream());
		String[] start = readLine(in).split(" ");
		Call call = new Call();
		for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				call.headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
			}
		}
		String length = call.headers.get("Content-Length");
		call.body = in.readNBytes(length == null ? 0 : Integer.parseInt(length));
		URI uri = URI.create(start[1]);
		call.method = start[0];
		call.path = uri.getPath().replaceFirst("^/+", "");
		form(uri.getRawQuery(), call.params);
		OssReply reply;
		synchronized (mServer) {
			try {
				reply = oss(call);
			} catch (RuntimeException e) {
				reply = error(500, "InternalError", String.valueOf(e));
			}
		}
		mServer.log("OSS " + call.method + " /" + call.path + " -> " + reply.code);
		StringBuilder head = new StringBuilder("HTTP/1.1 " + reply.code + (reply.code < 300 ? " OK" : " Error") + "\r\n");
		head.append("Content-Type: ").append(reply.type).append("\r\n");
		head.append("Content-Length: ").append(reply.body.length).append("\r\n");
		head.append("x-oss-request-id: ").append(hex(12)).append("\r\n");
		if (reply.etag != null) {
			head.append("ETag: ").append(reply.etag).append("\r\n");
		}
		head.append("Connection: close\r\n\r\n");
		OutputStream out = s.getOutputStream();
		out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
		out.write(reply.body);
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\n') {
			if (c < 0) {
				throw new EOFException();
			}
			line.write(c);
		}
		return line.toString(StandardCharsets.ISO_8859_1).replaceFirst("\r$", "");
	}
}
