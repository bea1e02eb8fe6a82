// Stand-in for the app's fixed HTTPS hosts (hosts.json): a CONNECT proxy on 127.0.0.1 that ends TLS with a certificate made for the asked host by a local CA, and hands the plain request on to the backend stand-in.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * The JVM reaches it through its own proxy and trust settings ({@link #pointJvmAt()}), so the
 * app's code keeps its addresses. Certificates are made with the JDK's keytool.
 */
public class TlsTunnel {

	private static final String PASS = "backend";
	private static final String DIR_PROPERTY = "backend.tls.dir";

	private final ServerSocket mServer;
	private final int mBackendPort;
	private final File mDir;
	private final Map<String, SSLContext> mContexts = new ConcurrentHashMap<>();

	TlsTunnel(int backendPort) throws IOException {
		mBackendPort = backendPort;
		// One CA for the whole JVM: the JVM reads its trust store once.
		String dir = System.getProperty(DIR_PROPERTY);
		if (dir == null) {
			mDir = Files.createTempDirectory("backend-tls").toFile();
			keytool("-genkeypair", "-keyalg", "EC", "-groupname", "secp256r1", "-alias", "ca", "-dname", "CN=backend-ca",
					"-ext", "bc:c", "-validity", "30", "-keystore", "ca.p12");
			keytool("-exportcert", "-rfc", "-alias", "ca", "-keystore", "ca.p12", "-file", "ca.crt");
			keytool("-importcert", "-noprompt", "-alias", "ca", "-file", "ca.crt", "-keystore", "trust.p12");
			System.setProperty(DIR_PROPERTY, mDir.getAbsolutePath());
		} else {
			mDir = new File(dir);
		}
		mServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(this::acceptLoop, "backend-tls");
		accept.setDaemon(true);
		accept.start();
	}

	/** Sends the JVM's HTTPS traffic through this tunnel and trusts the local CA. */
	public void pointJvmAt() {
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(mServer.getLocalPort()));
		System.setProperty("javax.net.ssl.trustStore", new File(mDir, "trust.p12").getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", PASS);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
	}

	void stop() throws IOException {
		mServer.close();
	}

	private void acceptLoop() {
		while (!mServer.isClosed()) {
			try {
				Socket client = mServer.accept();
				Thread t = new Thread(() -> tunnel(client), "backend-tls-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Reads "CONNECT host:port", answers 200, then speaks TLS as that host and relays to the backend. */
	private void tunnel(Socket client) {
		try (Socket c = client) {
			InputStream in = c.getInputStream();
			String head = readHead(in);
			String[] first = head.split("\r\n", 2)[0].split(" ");
			if (first.length < 2 || !"CONNECT".equals(first[0])) {
				c.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				return;
			}
			String host = first[1].split(":")[0];
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			c.getOutputStream().flush();
			SSLSocket tls = (SSLSocket) context(host).getSocketFactory().createSocket(c, host, c.getPort(), true);
			tls.setUseClientMode(false);
			try (Socket backend = new Socket(InetAddress.getLoopbackAddress(), mBackendPort)) {
				Thread up = pipe(tls.getInputStream(), backend.getOutputStream());
				copy(backend.getInputStream(), tls.getOutputStream());
				up.join(1000);
			}
			tls.close();
		} catch (Exception e) {
			System.out.println("[backend] tls tunnel: " + e);
		}
	}

	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			head.write(b);
			String s = head.toString("ISO-8859-1");
			if (s.endsWith("\r\n\r\n")) {
				return s;
			}
		}
		return head.toString("ISO-8859-1");
	}

	private static Thread pipe(InputStream from, OutputStream to) {
		Thread t = new Thread(() -> {
			try {
				copy(from, to);
			} catch (IOException ignored) {
				// the other side closed
			}
		}, "backend-tls-pipe");
		t.setDaemon(true);
		t.start();
		return t;
	}

	private static void copy(InputStream from, OutputStream to) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = from.read(buf)) != -1) {
			to.write(buf, 0, n);
			to.flush();
		}
	}

	/** A server context whose certificate, signed by the local CA, names the asked host. */
	private SSLContext context(String host) throws Exception {
		SSLContext ctx = mContexts.get(host);
		if (ctx != null) {
			return ctx;
		}
		synchronized (this) {
			String ks = host + ".p12";
			if (!new File(mDir, ks).exists()) {
				keytool("-genkeypair", "-keyalg", "EC", "-groupname", "secp256r1", "-alias", "host", "-dname", "CN=" + host,
						"-validity", "30", "-keystore", ks);
				keytool("-certreq", "-alias", "host", "-keystore", ks, "-file", host + ".csr");
				keytool("-gencert", "-rfc", "-alias", "ca", "-keystore", "ca.p12", "-infile", host + ".csr",
						"-outfile", host + ".crt", "-ext", "SAN=dns:" + host, "-validity", "30");
				keytool("-importcert", "-noprompt", "-alias", "ca", "-file", "ca.crt", "-keystore", ks);
				keytool("-importcert", "-alias", "host", "-file", host + ".crt", "-keystore", ks);
			}
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (FileInputStream f = new FileInputStream(new File(mDir, ks))) {
				store.load(f, PASS.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(store, PASS.toCharArray());
			ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			mContexts.put(host, ctx);
			return ctx;
		}
	}

	private void keytool(String... args) throws IOException {
		String[] cmd = new String[args.length + 6];
		cmd[0] = new File(System.getProperty("java.home"), "bin/keytool").getAbsolutePath();
		cmd[1] = "-J-XX:TieredStopAtLevel=1";
		System.arraycopy(args, 0, cmd, 2, args.length);
		cmd[args.length + 2] = "-storepass";
		cmd[args.length + 3] = PASS;
		cmd[args.length + 4] = "-storetype";
		cmd[args.length + 5] = "PKCS12";
		Process p = new ProcessBuilder(cmd).directory(mDir).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		try {
			if (p.waitFor() != 0) {
				throw new IOException("keytool " + args[0] + " failed: " + out);
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}
}
