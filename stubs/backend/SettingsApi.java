// Stand-in for the app server's settings paths: notification settings; and the app-update host's packages (the publisher's release, the files the update check points at).
package backend;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class SettingsApi {

	/** The notification switches, as getNotifySetting.json names them; all on for a new user. */
	private static final String[] NOTIFY_KEYS = {"comment", "follow", "vote", "gift", "subscribe"};

	private final BackendServer mServer;
	private final Map<String, Map<String, Boolean>> mNotify = new HashMap<>();

	SettingsApi(BackendServer server) {
		mServer = server;
		JsonObject latest = server.seed.getAsJsonObject("latestVersion");
		if (latest != null) {
			release(latest.get("remoteVersionCode").getAsInt(), latest.get("description").getAsString(), latest.get("mustUpdate").getAsBoolean());
		}
		server.route("api/v1/user/getNotifySetting.json", this::getNotify);
		server.route("api/v1/user/updateNotifySetting.json", this::updateNotify);
		server.route("m/release", this::releaseVersion);
	}

	private Map<String, Boolean> notify(AccountApi.User u) {
		return mNotify.computeIfAbsent(u.uid, k -> {
			Map<String, Boolean> m = new LinkedHashMap<>();
			for (String key : NOTIFY_KEYS) {
				m.put(key, true);
			}
			return m;
		});
	}

	/** GET -> SettingsNotifyContent. */
	private Object getNotify(BackendServer.Req req) {
		Map<String, Object> m = BackendServer.ok();
		m.putAll(notify(mServer.accounts.needUser(req)));
		return m;
	}

	/** POST one switch: its name = true|false. */
	private Object updateNotify(BackendServer.Req req) {
		Map<String, Boolean> settings = notify(mServer.accounts.needUser(req));
		for (String key : NOTIFY_KEYS) {
			String value = req.p(key);
			if (value != null) {
				if (!value.equals("true") && !value.equals("false")) {
					return BackendServer.fail("设置项取值无效");
				}
				settings.put(key, Boolean.parseBoolean(value));
				return BackendServer.ok();
			}
		}
		return BackendServer.fail("未知的设置项");
	}

	/** POST versionCode, description, mustUpdate: the publisher's release of a new package (not an app path). */
	private Object releaseVersion(BackendServer.Req req) {
		String code = req.p("versionCode");
		if (code == null || !code.matches("\\d+")) {
			return BackendServer.fail("versionCode无效");
		}
		release(Integer.parseInt(code), req.p("description") != null ? req.p("description") : "", "true".equals(req.p("mustUpdate")));
		return BackendServer.ok();
	}

	/** Stores the package of the version under files/ and makes it the latest version the update check (m/and) offers. */
	private void release(int versionCode, String description, boolean mustUpdate) {
		String path = mServer.storeFile("elephant_" + versionCode + ".apk", "application/vnd.android.package-archive", apk(versionCode));
		JsonObject latest = new JsonObject();
		latest.addProperty("remoteVersionCode", versionCode);
		latest.addProperty("description", description);
		latest.addProperty("mustUpdate", mustUpdate);
		latest.addProperty("downloadUrl", path);
		mServer.seed.add("latestVersion", latest);
	}

	/** A package archive (zip) naming its version, with some filler so a download reports progress. */
	private static byte[] apk(int versionCode) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.setLevel(0);
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(("versionCode=" + versionCode + "\n").getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("classes.dex"));
			zip.write(new byte[256 * 1024]);
			zip.closeEntry();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
