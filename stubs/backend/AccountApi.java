// Stand-in for the app server's account paths: SMS codes, register, login, tokens, profile, passwords, lock pattern, bound accounts, captcha.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.HashSet;
import java.util.UUID;

import javax.imageio.ImageIO;
import java.util.concurrent.ConcurrentHashMap;

class AccountApi {

	/** Tries of the lock pattern before it must be reset by SMS code. */
	static final int LOCK_TRIES = 5;

	/** One account. passwd and lockPwd are kept as the app sends them (already hashed by the app). */
	static class User {
		String uid;
		String phone;
		String passwd;
		String nickName;
		String picAddress = "";
		String signature = "";
		String source;
		String profile;
		long createTime;
		String roomId;
		String invitedBy;
		int remainVotes;
		/** The approved VIP type (UserInfo.vip: 1 original, 2 yellow, 3 blue), 0 for none. */
		int vip;
		String lockPwd;
		int lockRemain = LOCK_TRIES;
		/** Bound third-party accounts by source code: "01" QQ, "02" WeChat, "03" Weibo, "04" Alipay. */
		final Map<String, String> sns = new LinkedHashMap<>();
		String aliName;
		String wechatName;
	}

	/** An issued SMS code and the scene it was asked for. */
	private static class Sms {
		final String code;
		final String scene;

		Sms(String code, String scene) {
			this.code = code;
			this.scene = scene;
		}
	}

	private final BackendServer mServer;
	private final SecureRandom mRandom = new SecureRandom();
	final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> mTokens = new LinkedHashMap<>();
	private final Map<String, Sms> mSms = new ConcurrentHashMap<>();
	private final Set<String> mTickets = new HashSet<>();
	private int mNextUid = 10001;
	private int mDefaultVotes;

	AccountApi(BackendServer server) {
		mServer = server;
		mDefaultVotes = server.seed.has("defaultRemainVotes") ? server.seed.get("defaultRemainVotes").getAsInt() : 0;
		if (server.seed.has("users")) {
			for (JsonElement e : server.seed.getAsJsonArray("users")) {
				JsonObject o = e.getAsJsonObject();
				User u = newUser(str(o, "phone"), str(o, "nickName"));
				u.passwd = str(o, "passwd");
				if (o.has("signature")) {
					u.signature = str(o, "signature");
				}
				if (o.has("picAddress")) {
					u.picAddress = str(o, "picAddress");
				}
				if (o.has("avatarColor")) {
					u.picAddress = server.url() + server.storeFile("avatar-" + u.uid + ".png", "image/png", plainPng(str(o, "avatarColor")));
				}
				u.source = str(o, "source");
				if (o.has("sns")) {
					for (Map.Entry<String, JsonElement> sns : o.getAsJsonObject("sns").entrySet()) {
						u.sns.put(sns.getKey(), sns.getValue().getAsString());
					}
				}
			}
		}
		server.route("api/v1/user/getCheckCode.json", this::getCheckCode);
		server.route("api/v1/user/register.json", this::register);
		server.route("api/v1/user/login.json", this::login);
		server.route("api/v1/user/resetLoginPwd.json", this::resetLoginPwd);
		server.route("v4/user/login.json", this::snsLogin);
		server.route("v4/user/updateprofile.json", this::updateProfileId);
		server.route("v4/user/logout.json", this::logout);
		server.route("api/v1/user/update.json", this::update);
		server.route("api/v1/user/info.json", this::info);
		server.route("api/v1/user/setPasswd.json", this::setLockPwd);
		server.route("api/v1/user/updatePasswd.json", this::updateLockPwd);
		server.route("api/v1/user/checkPasswd.json", this::checkLockPwd);
		server.route("api/v1/pocket/getAlipayAuthUrl.json", this::alipayAuthUrl);
		server.route("api/v1/pocket/bindAlipay.json", req -> bind(req, "04", req.p("authCode")));
		server.route("api/v1/user/bindWechatWithCode.json", req -> bind(req, "02", req.p("code")));
		server.route("api/v1/user/captcha.json", this::captcha);
		server.route("captcha.html", this::captchaPage);
	}

	/** A seed user's avatar: a plain square picture of the colour "#RRGGBB". */
	private static byte[] plainPng(String color) {
		BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.decode(color));
		g.fillRect(0, 0, 256, 256);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}

	String lastSmsCode(String phone) {
		Sms sms = mSms.get(phone);
		return sms == null ? null : sms.code;
	}

	private User newUser(String phone, String nickName) {
		User u = new User();
		u.uid = String.valueOf(mNextUid++);
		u.phone = phone;
		u.nickName = nickName != null ? nickName : "用户" + (phone != null && phone.length() >= 4 ? phone.substring(phone.length() - 4) : u.uid);
		u.createTime = System.currentTimeMillis();
		u.roomId = String.valueOf(600000 + Integer.parseInt(u.uid));
		u.remainVotes = mDefaultVotes;
		users.put(u.uid, u);
		return u;
	}

	private User byPhone(String phone) {
		for (User u : users.values()) {
			if (phone.equals(u.phone)) {
				return u;
			}
		}
		return null;
	}

	String newToken(User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		mTokens.put(token, u.uid);
		return token;
	}

	/** The user of the token header: null without one, HTTP 403 for a token this server did not give or has dropped. */
	User optionalUser(BackendServer.Req req) {
		if (req.token == null || req.token.isEmpty()) {
			return null;
		}
		String uid = mTokens.get(req.token);
		if (uid == null) {
			throw new BackendServer.HttpError(403, "unknown token");
		}
		return users.get(uid);
	}

	/** The user of the token header, HTTP 403 without one. */
	User needUser(BackendServer.Req req) {
		User u = optionalUser(req);
		if (u == null) {
			throw new BackendServer.HttpError(403, "no token");
		}
		return u;
	}

	/** UserInfo fields; the token and the private ones only for the user himself. */
	Map<String, Object> userJson(User u, String token, boolean self) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("uid", u.uid);
		if (token != null) {
			m.put("token", token);
			m.put("tlsSig", "sig-" + u.uid);
		}
		m.put("nickName", u.nickName);
		m.put("picAddress", u.picAddress);
		m.put("signature", u.signature);
		m.put("createTime", u.createTime);
		m.put("roomId", u.roomId);
		m.put("vip", u.vip);
		if (self) {
			m.put("source", u.source);
			m.put("profile", u.profile);
			m.put("bindMobile", u.phone);
			m.put("bindAliName", u.aliName);
			m.put("bindWechatName", u.wechatName);
			m.put("remainVotes", u.remainVotes);
		}
		return m;
	}

	private Map<String, Object> loggedIn(User u) {
		Map<String, Object> m = BackendServer.ok();
		m.put("user", userJson(u, newToken(u), true));
		return m;
	}

	/** Takes the code if it is the last one issued for the phone in the scene. */
	private boolean takeCode(String phone, String scene, String code) {
		Sms sms = phone == null ? null : mSms.get(phone);
		if (sms == null || code == null || !sms.scene.equals(scene) || !sms.code.equals(code)) {
			return false;
		}
		mSms.remove(phone);
		return true;
	}

	/** GET phone (absent: the logged-in user's phone), scene register|resetPwd|passwd, ticket (optional, must be one this server issued). */
	private Object getCheckCode(BackendServer.Req req) {
		String scene = req.p("scene");
		String phone = req.p("phone");
		String ticket = req.p("ticket");
		if (ticket != null && !mTickets.contains(ticket)) {
			return BackendServer.fail("图形验证失败，请重试");
		}
		if (phone == null || "passwd".equals(scene)) {
			User u = needUser(req);
			if (phone != null && !phone.equals(u.phone)) {
				return BackendServer.fail("手机号与绑定手机不符");
			}
			phone = u.phone;
			if (phone == null) {
				return BackendServer.fail("未绑定手机号");
			}
		}
		if (!phone.matches("1\\d{10}")) {
			return BackendServer.fail("手机号格式不正确");
		}
		if ("register".equals(scene)) {
			if (byPhone(phone) != null) {
				return BackendServer.fail("该手机号已注册");
			}
		} else if ("resetPwd".equals(scene) || "passwd".equals(scene)) {
			if (byPhone(phone) == null) {
				return BackendServer.fail("该手机号未注册");
			}
		} else {
			return BackendServer.fail("不支持的验证码类型");
		}
		String code = String.format("%06d", mRandom.nextInt(1000000));
		mSms.put(phone, new Sms(code, scene));
		mServer.log("SMS code for " + phone + ": " + code);
		Map<String, Object> m = BackendServer.ok();
		m.put("msg", "验证码已发送");
		return m;
	}

	/** POST phone, checkCode, passwd, ticket, invitationCode (another user's roomId; others ignored) -> UserInfoContent. */
	private Object register(BackendServer.Req req) {
		String phone = req.p("phone");
		String passwd = req.p("passwd");
		String ticket = req.p("ticket");
		if (phone == null || passwd == null) {
			return BackendServer.fail("手机号和密码不能为空");
		}
		if (ticket != null && !mTickets.contains(ticket)) {
			return BackendServer.fail("图形验证失败，请重试");
		}
		if (byPhone(phone) != null) {
			return BackendServer.fail("该手机号已注册");
		}
		if (!takeCode(phone, "register", req.p("checkCode"))) {
			return BackendServer.fail("验证码错误");
		}
		User u = newUser(phone, null);
		u.passwd = passwd;
		String invite = req.p("invitationCode");
		for (User other : users.values()) {
			if (other != u && other.roomId.equals(invite)) {
				u.invitedBy = other.uid;
			}
		}
		return loggedIn(u);
	}

	/** POST phone, passwd -> UserInfoContent; a wrong pair answers success false with msg. */
	private Object login(BackendServer.Req req) {
		String phone = req.p("phone");
		String passwd = req.p("passwd");
		User u = phone == null ? null : byPhone(phone);
		if (u == null || u.passwd == null || !u.passwd.equals(passwd)) {
			return BackendServer.fail("手机号或密码错误");
		}
		return loggedIn(u);
	}

	/** POST phone (absent: the logged-in user), passwd, checkCode of scene resetPwd -> ResultInfoContent. */
	private Object resetLoginPwd(BackendServer.Req req) {
		String phone = req.p("phone");
		User u = phone != null ? byPhone(phone) : needUser(req);
		String passwd = req.p("passwd");
		if (u == null) {
			return BackendServer.fail("该手机号未注册");
		}
		if (passwd == null) {
			return BackendServer.fail("密码不能为空");
		}
		if (!takeCode(u.phone, "resetPwd", req.p("checkCode"))) {
			return BackendServer.fail("验证码错误");
		}
		u.passwd = passwd;
		return BackendServer.ok();
	}

	/** POST thirdPartyId, source (01 QQ, 02 WeChat, 03 Weibo, 04 Alipay), picAddress, nickName, unionId -> UserInfo itself. */
	private Object snsLogin(BackendServer.Req req) {
		String source = req.p("source");
		String id = "02".equals(source) && req.p("unionId") != null ? req.p("unionId") : req.p("thirdPartyId");
		if (id == null || source == null || !source.matches("0[1-4]")) {
			Map<String, Object> m = BackendServer.fail("登录信息不完整");
			m.put("status", 400);
			return m;
		}
		User found = null;
		for (User u : users.values()) {
			if (id.equals(u.sns.get(source))) {
				found = u;
			}
		}
		if (found == null) {
			found = newUser(null, req.p("nickName"));
			found.sns.put(source, id);
			found.source = source;
			if (req.p("picAddress") != null) {
				found.picAddress = req.p("picAddress");
			}
			if ("02".equals(source)) {
				found.wechatName = found.nickName;
			} else if ("04".equals(source)) {
				found.aliName = found.nickName;
			}
		}
		return userJson(found, newToken(found), true);
	}

	/** POST profile (logged in). */
	private Object updateProfileId(BackendServer.Req req) {
		User u = needUser(req);
		u.profile = req.p("profile");
		return BackendServer.ok();
	}

	/** GET; drops the token of the header, or, sent without one, every token of the uid parameter. Always succeeds. */
	private Object logout(BackendServer.Req req) {
		if (req.token != null) {
			mTokens.remove(req.token);
		} else if (req.p("uid") != null) {
			mTokens.values().removeIf(uid -> uid.equals(req.p("uid")));
		}
		return BackendServer.ok();
	}

	/** POST nick, autograph, avatar (a path this server serves, or a full URL) -> UserContent. */
	private Object update(BackendServer.Req req) {
		User u = needUser(req);
		String nick = req.p("nick");
		String signature = req.p("autograph");
		if (nick == null) {
			return BackendServer.fail("昵称不能为空");
		}
		if (nick.length() > 10) {
			return BackendServer.fail("昵称不能超过10个字");
		}
		if (signature != null && signature.length() > 30) {
			return BackendServer.fail("签名不能超过30个字");
		}
		u.nickName = nick;
		u.signature = signature != null ? signature : "";
		String avatar = req.p("avatar");
		if (avatar != null) {
			u.picAddress = avatar.startsWith("http") ? avatar : mServer.url() + avatar.replaceFirst("^/+", "");
		}
		Map<String, Object> m = BackendServer.ok();
		m.put("msg", "修改成功");
		return m;
	}

	/** GET showUid -> UserInfoContent, with the social counts and the lsid while the user is live. */
	private Object info(BackendServer.Req req) {
		User viewer = optionalUser(req);
		User u = users.get(req.p("showUid"));
		if (u == null) {
			return BackendServer.fail("用户不存在");
		}
		Map<String, Object> m = BackendServer.ok();
		Map<String, Object> user = userJson(u, null, u == viewer);
		mServer.social.addCounts(user, u.uid, viewer);
		LiveApi.Session live = mServer.live.liveOf(u.uid);
		if (live != null) {
			user.put("lsid", live.lsid);
		}
		m.put("user", user);
		return m;
	}

	/** POST passwd: sets the lock pattern when none is set. */
	private Object setLockPwd(BackendServer.Req req) {
		User u = needUser(req);
		String passwd = req.p("passwd");
		if (passwd == null) {
			return BackendServer.fail("手势密码不能为空");
		}
		if (u.lockPwd != null) {
			return BackendServer.fail("已设置手势密码");
		}
		u.lockPwd = passwd;
		u.lockRemain = LOCK_TRIES;
		return BackendServer.ok();
	}

	/** POST passwd, code (SMS code of scene passwd for the bound phone): replaces the lock pattern. */
	private Object updateLockPwd(BackendServer.Req req) {
		User u = needUser(req);
		String passwd = req.p("passwd");
		if (passwd == null) {
			return BackendServer.fail("手势密码不能为空");
		}
		if (!takeCode(u.phone, "passwd", req.p("code"))) {
			return BackendServer.fail("验证码错误");
		}
		u.lockPwd = passwd;
		u.lockRemain = LOCK_TRIES;
		return BackendServer.ok();
	}

	/** POST passwd -> ResultInfoContent with remainTimes on a wrong pattern; none left until it is reset. */
	private Object checkLockPwd(BackendServer.Req req) {
		User u = needUser(req);
		Map<String, Object> m;
		if (u.lockPwd == null) {
			m = BackendServer.fail("未设置手势密码");
		} else if (u.lockRemain <= 0) {
			m = BackendServer.fail("错误次数过多，请重置手势密码");
		} else if (u.lockPwd.equals(req.p("passwd"))) {
			u.lockRemain = LOCK_TRIES;
			return BackendServer.ok();
		} else {
			u.lockRemain--;
			m = BackendServer.fail(u.lockRemain > 0 ? "手势密码错误，还可以尝试" + u.lockRemain + "次" : "错误次数过多，请重置手势密码");
		}
		m.put("remainTimes", Math.max(u.lockRemain, 0));
		return m;
	}

	/** GET -> AuthInfoContent: the auth string handed to the Alipay AuthTask. */
	private Object alipayAuthUrl(BackendServer.Req req) {
		User u = needUser(req);
		Map<String, Object> m = BackendServer.ok();
		m.put("alipayAuthUrl", "apiname=com.alipay.account.auth&app_id=backend&auth_type=AUTHACCOUNT&scope=kuaijie&target_id="
				+ u.uid + "_" + System.nanoTime());
		return m;
	}

	/** POST authCode (Alipay) or code (WeChat) -> BindSnsContent; one account binds to one user only. */
	private Object bind(BackendServer.Req req, String source, String account) {
		User u = needUser(req);
		if (account == null) {
			return BackendServer.fail("授权码为空");
		}
		for (User other : users.values()) {
			if (other != u && account.equals(other.sns.get(source))) {
				return BackendServer.fail("该账号已绑定其他用户");
			}
		}
		String tail = account.length() > 4 ? account.substring(account.length() - 4) : account;
		String name = ("04".equals(source) ? "支付宝用户" : "微信用户") + tail;
		u.sns.put(source, account);
		if ("04".equals(source)) {
			u.aliName = name;
		} else {
			u.wechatName = name;
		}
		if (source.equals(u.source)) {
			u.source = null;
		}
		Map<String, Object> m = BackendServer.ok();
		m.put("nickName", name);
		m.put("avatar", "");
		m.put("account", account);
		return m;
	}

	/** Whether this server's captcha page issued the ticket. */
	boolean ticketIssued(String ticket) {
		return ticket != null && mTickets.contains(ticket);
	}

	/** GET -> {success, url}: the page of one captcha. */
	private Object captcha(BackendServer.Req req) {
		Map<String, Object> m = BackendServer.ok();
		m.put("url", mServer.url() + "captcha.html?sess=" + UUID.randomUUID().toString().replace("-", ""));
		return m;
	}

	/** The captcha page: solved at once, it carries the ticket and randstr this server now accepts. */
	private Object captchaPage(BackendServer.Req req) {
		String ticket = "tk" + UUID.randomUUID().toString().replace("-", "");
		String randstr = "@" + Integer.toString(mRandom.nextInt(1 << 20), 36);
		mTickets.add(ticket);
		mServer.log("captcha ticket issued: " + ticket);
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"ticket\" content=\"" + ticket + "\"><meta name=\"randstr\" content=\"" + randstr + "\">"
				+ "</head><body><div id=\"captcha\" data-ticket=\"" + ticket + "\" data-randstr=\"" + randstr + "\">OK</div></body></html>";
		return new BackendServer.Reply(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}
}
