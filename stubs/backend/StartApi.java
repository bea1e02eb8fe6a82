// Stand-in for the app server's start paths: hosts.json, app config, ad config, push client id report, sensitive words, the update check.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

class StartApi {

	/** The url keys GetHostTask reads from hosts.json. */
	private static final String[] HOST_KEYS = {"api120", "feedback", "picstat", "stat", "appupdate", "op", "img", "static", "m", "wap"};

	private final BackendServer mServer;

	/** Push client ids by uid, or by sid for a user not logged in. */
	private final Map<String, String> mPushClients = new LinkedHashMap<>();

	StartApi(BackendServer server) {
		mServer = server;
		server.route("hosts.json", req -> hosts());
		server.route("api/v1/app/config.json", req -> appConfig());
		server.route("api/v1/ad/config.json", req -> adConfig());
		server.route("api/v1/user/uploadPushInfo.json", this::uploadPushInfo);
		server.route("live/sensitive_word.json", req -> sensitiveWords());
		server.route("m/and", this::update);
	}

	/** UpdateUtil (app-update host): the seed's latest version when it is newer than the asking versionCode, else an empty body. */
	private Object update(BackendServer.Req req) {
		JsonObject latest = mServer.seed.getAsJsonObject("latestVersion");
		String asked = req.p("versionCode");
		if (latest == null || asked == null || latest.get("remoteVersionCode").getAsInt() <= Integer.parseInt(asked)) {
			return new BackendServer.Reply(200, "application/json", new byte[0]);
		}
		JsonObject version = latest.deepCopy();
		version.addProperty("downloadUrl", mServer.url() + version.get("downloadUrl").getAsString());
		return version;
	}

	/** SensitiveWordManager (static host): the seed's words for chat and for nicknames. */
	private Object sensitiveWords() {
		JsonElement words = mServer.seed.get("sensitiveWords");
		return words != null ? words : new JsonObject();
	}

	/** Every host is this server. */
	private Object hosts() {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String key : HOST_KEYS) {
			m.put(key, mServer.url());
		}
		return m;
	}

	/** ServiceConfigContent: the seed's appConfig, share_url pointing at this server. */
	private Object appConfig() {
		JsonObject config = mServer.seed.has("appConfig") ? mServer.seed.getAsJsonObject("appConfig").deepCopy() : new JsonObject();
		config.addProperty("share_url", mServer.url() + "share/");
		return config;
	}

	/** BaseAdConfigContent: the seed's adConfig (its sources are the ad SDK stand-ins, which bring no ad). */
	private Object adConfig() {
		JsonElement config = mServer.seed.get("adConfig");
		return config != null ? config : new JsonObject();
	}

	/** PushBindTask: clientId. */
	private Object uploadPushInfo(BackendServer.Req req) {
		String clientId = req.p("clientId");
		if (clientId == null) {
			return BackendServer.fail("clientId为空");
		}
		AccountApi.User user = mServer.accounts.optionalUser(req);
		mPushClients.put(user != null ? user.uid : "sid:" + req.p("sid"), clientId);
		return BackendServer.ok();
	}
}
