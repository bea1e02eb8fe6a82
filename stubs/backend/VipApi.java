// Stand-in for the app server's VIP verification paths: the applicant's state and the tab texts, applying, the staff's review.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * getVipInfo.json gives the tab texts (seed key "vip"), the ticket balance and the user's last application
 * (ApplyInfo; status 0 pending, 1 approved, -1 refused); applyVip.json takes an application whose pictures and
 * video were uploaded here (OSS) and keeps it pending; the staff decide through admin/vip/review.json (their console).
 */
class VipApi {

	static final int REFUSED = -1;
	static final int PENDING = 0;
	static final int APPROVED = 1;
	/** ApplyInfo.type: 1 original, 2 yellow, 3 blue. */
	static final int TYPE_ORIGINAL = 1;
	static final int TYPE_BLUE = 3;

	private final BackendServer mServer;
	/** The last application of each uid, as the app sent it, with its status. */
	private final Map<String, JsonObject> mApplications = new LinkedHashMap<>();

	VipApi(BackendServer server) {
		mServer = server;
		server.route("api/v1/user/getVipInfo.json", this::info);
		server.route("api/v1/user/applyVip.json", this::apply);
		server.route("admin/vip/review.json", this::review);
	}

	/** GET -> success, remainFT, the texts of the tabs, application (absent before the first one). */
	private Object info(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		Map<String, Object> m = BackendServer.ok();
		m.put("remainFT", mServer.wallets.balance(u.uid, WalletApi.TICKET));
		if (mServer.seed.has("vip")) {
			for (Map.Entry<String, JsonElement> e : mServer.seed.getAsJsonObject("vip").entrySet()) {
				if (!e.getKey().startsWith("_")) {
					m.put(e.getKey(), e.getValue().getAsString());
				}
			}
		}
		if (mApplications.containsKey(u.uid)) {
			m.put("application", mApplications.get(u.uid));
		}
		return m;
	}

	/**
	 * POST application (ApplyInfo JSON): type 1 original, 2 yellow (identity needed), 3 blue (ip needed: personal
	 * with identity, studio with its licence); contact, phone; proof when given. Pictures and videos must be files
	 * uploaded here. Refused while one is pending; else it is kept pending.
	 */
	private Object apply(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		JsonObject a;
		try {
			a = JsonParser.parseString(req.p("application")).getAsJsonObject();
		} catch (RuntimeException e) {
			return BackendServer.fail("申请内容有误");
		}
		JsonObject last = mApplications.get(u.uid);
		if (last != null && last.get("status").getAsInt() == PENDING) {
			return BackendServer.fail("认证审核中，请勿重复提交");
		}
		String refused = check(a);
		if (refused != null) {
			return BackendServer.fail(refused);
		}
		a.addProperty("status", PENDING);
		mApplications.put(u.uid, a);
		Map<String, Object> m = BackendServer.ok();
		m.put("application", a);
		return m;
	}

	/** What is wrong with the application, or null. */
	private String check(JsonObject a) {
		int type = a.has("type") ? a.get("type").getAsInt() : 0;
		if (type < TYPE_ORIGINAL || type > TYPE_BLUE) {
			return "认证类型不正确";
		}
		if (str(a, "contact") == null) {
			return "请填写真实姓名";
		}
		if (str(a, "phone") == null || !str(a, "phone").matches("1\\d{10}")) {
			return "手机号不正确";
		}
		JsonObject ip = obj(a, "ip");
		boolean needIdentity = type != TYPE_BLUE;
		if (type == TYPE_BLUE) {
			if (ip == null || str(ip, "name") == null || str(ip, "ownerName") == null) {
				return "请填写IP信息";
			}
			if ("studio".equals(str(ip, "ownerType"))) {
				if (!stored(str(ip, "license"))) {
					return "请上传营业执照";
				}
			} else if ("personal".equals(str(ip, "ownerType"))) {
				needIdentity = true;
			} else {
				return "IP类型不正确";
			}
		}
		JsonObject id = obj(a, "identity");
		if (needIdentity) {
			if (id == null || str(id, "idNo") == null) {
				return "请填写证件号码";
			}
			if (!"sfz".equals(str(id, "type")) && !"other".equals(str(id, "type"))) {
				return "证件类型不正确";
			}
			if ("sfz".equals(str(id, "type")) && !str(id, "idNo").matches("\\d{15}|\\d{17}[\\dXx]")) {
				return "身份证号不正确";
			}
			if (!stored(str(id, "frontImg")) || !stored(str(id, "backImg"))) {
				return "请上传证件正反面照片";
			}
		}
		JsonObject proof = obj(a, "proof");
		if (proof != null) {
			if (str(proof, "platform") == null || str(proof, "platformId") == null || str(proof, "fansCount") == null) {
				return "请填写其他平台信息";
			}
			if (!allStored(proof, "proofs") || !allStored(proof, "videos")) {
				return "请上传其他平台截图和视频";
			}
		}
		return null;
	}

	/** POST phone, pass (1 approve, else refuse): decides the user's pending application. */
	private Object review(BackendServer.Req req) {
		String uid = null;
		for (AccountApi.User u : mServer.accounts.users.values()) {
			if (u.phone != null && u.phone.equals(req.p("phone"))) {
				uid = u.uid;
			}
		}
		JsonObject a = uid == null ? null : mApplications.get(uid);
		if (a == null || a.get("status").getAsInt() != PENDING) {
			return BackendServer.fail("没有待审核的申请");
		}
		a.addProperty("status", "1".equals(req.p("pass")) ? APPROVED : REFUSED);
		mServer.accounts.users.get(uid).vip = "1".equals(req.p("pass")) ? a.get("type").getAsInt() : 0;
		return BackendServer.ok();
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || !e.isJsonPrimitive() || e.getAsString().trim().isEmpty() ? null : e.getAsString().trim();
	}

	private static JsonObject obj(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
	}

	/** Whether the list under the key has entries, each a file uploaded here. */
	private boolean allStored(JsonObject o, String key) {
		JsonElement e = o.get(key);
		if (e == null || !e.isJsonArray() || ((JsonArray) e).size() == 0) {
			return false;
		}
		for (JsonElement path : e.getAsJsonArray()) {
			if (!path.isJsonPrimitive() || !stored(path.getAsString())) {
				return false;
			}
		}
		return true;
	}

	/** Whether the path is a file this server keeps (files/...). */
	private boolean stored(String path) {
		if (path == null || !path.startsWith("files/")) {
			return false;
		}
		try {
			mServer.file(path);
			return true;
		} catch (BackendServer.HttpError e) {
			return false;
		}
	}
}
