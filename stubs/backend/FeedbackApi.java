// Stand-in for the app server's feedback paths: messages sent, the conversation, new replies, points.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Feedback host (url_feedback_api): send.json starts a conversation (session) or adds to one, keeping
 * the text and any picture; lm.json lists the user's sessions with their unread answers (newCount);
 * user_msg.json reads one conversation and marks its answers read; fetch_new_count.json counts the
 * unread answers. The support staff answer through admin/feedback/reply.json (their console).
 */
class FeedbackApi {

	/** One message of a conversation: owner 1 the user, 0 the support staff (FbMessage). */
	static class Msg {
		String message;
		int owner;
		long createTime;
		/** URL of the picture sent with it, or null. */
		String pic;
	}

	/** One conversation (FbMessageSession); owner is the uid, or "sid:" + sid for a user not logged in. */
	static class Session {
		String sessId;
		long messageId;
		String owner;
		String type;
		String contact;
		int newCount;
		final List<Msg> msgs = new ArrayList<>();
	}

	private final BackendServer mServer;
	private final Map<String, Session> mSessions = new LinkedHashMap<>();
	private long mNextId = 1;

	FeedbackApi(BackendServer server) {
		mServer = server;
		if (server.seed.has("feedback")) {
			for (Map.Entry<String, JsonElement> e : server.seed.getAsJsonObject("feedback").entrySet()) {
				for (JsonElement s : e.getValue().getAsJsonArray()) {
					JsonObject o = s.getAsJsonObject();
					Session session = newSession(uidOf(e.getKey()), null, null);
					add(session, o.get("message").getAsString(), 1, null);
					for (JsonElement answer : o.getAsJsonArray("answers")) {
						add(session, answer.getAsString(), 0, null);
					}
				}
			}
		}
		server.route("send.json", this::send);
		server.route("lm.json", this::sessions);
		server.route("user_msg.json", this::messages);
		server.route("fetch_new_count.json", this::newCount);
		server.route("admin/feedback/reply.json", this::reply);
	}

	private String uidOf(String phone) {
		for (AccountApi.User u : mServer.accounts.users.values()) {
			if (phone.equals(u.phone)) {
				return u.uid;
			}
		}
		throw new IllegalArgumentException("no seed user " + phone);
	}

	private Session newSession(String owner, String type, String contact) {
		Session s = new Session();
		s.messageId = mNextId++;
		s.sessId = "fb" + s.messageId;
		s.owner = owner;
		s.type = type;
		s.contact = contact;
		mSessions.put(s.sessId, s);
		return s;
	}

	private static void add(Session s, String text, int owner, String pic) {
		Msg m = new Msg();
		m.message = text;
		m.owner = owner;
		m.pic = pic;
		m.createTime = System.currentTimeMillis();
		s.msgs.add(m);
		if (owner == 0) {
			s.newCount++;
		}
	}

	/**
	 * POST multipart info, contact, sessId + messageId (a reply in that conversation), type, sid, and a
	 * picture file (e.g. "screen"). Empty or too long text is refused with HTTP 400, an unknown or other
	 * user's session with 404. The reply holds no "status" (MultipartStringRequestWrapper casts a reply
	 * holding one to a HashMap, which Gson's map is not).
	 */
	private Object send(BackendServer.Req req) {
		AccountApi.User user = mServer.accounts.optionalUser(req);
		String owner = user != null ? user.uid : "sid:" + req.p("sid");
		String info = req.p("info");
		if (info == null || info.length() > 500) {
			throw new BackendServer.HttpError(400, "empty or too long text");
		}
		Session s;
		if (req.p("sessId") != null) {
			s = mSessions.get(req.p("sessId"));
			if (s == null || !s.owner.equals(owner)) {
				throw new BackendServer.HttpError(404, "no such conversation");
			}
		} else {
			s = newSession(owner, req.p("type"), req.p("contact"));
		}
		String pic = null;
		for (BackendServer.Part part : req.files.values()) {
			pic = mServer.url() + mServer.storeFile("feedback-" + part.fileName, part.type, part.data);
		}
		add(s, info, 1, pic);
		Map<String, Object> m = BackendServer.ok();
		m.put("messageId", s.messageId);
		return m;
	}

	private List<Session> mine(BackendServer.Req req) {
		String uid = mServer.accounts.needUser(req).uid;
		List<Session> list = new ArrayList<>();
		for (Session s : mSessions.values()) {
			if (s.owner.equals(uid)) {
				list.add(s);
			}
		}
		return list;
	}

	/** GET (token): FbMessageSessionContent, oldest first, each with its first message and unread answers. */
	private Object sessions(BackendServer.Req req) {
		List<Map<String, Object>> datas = new ArrayList<>();
		for (Session s : mine(req)) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("sessId", s.sessId);
			m.put("messageId", s.messageId);
			m.put("type", s.type);
			m.put("message", s.msgs.get(0).message);
			m.put("newCount", s.newCount);
			m.put("createTime", s.msgs.get(0).createTime);
			datas.add(m);
		}
		return page(datas);
	}

	private static Map<String, Object> page(List<?> datas) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("datas", datas);
		m.put("totalPage", 1);
		m.put("currentPage", 1);
		m.put("hasMore", 0);
		return m;
	}

	/** GET (token) sessId, messageId: FbMessageContent of the conversation; its answers count as read. */
	private Object messages(BackendServer.Req req) {
		String uid = mServer.accounts.needUser(req).uid;
		Session s = mSessions.get(String.valueOf(req.p("sessId")));
		if (s == null || !s.owner.equals(uid) || !String.valueOf(s.messageId).equals(req.p("messageId"))) {
			throw new BackendServer.HttpError(404, "no such conversation");
		}
		s.newCount = 0;
		return page(s.msgs);
	}

	/** GET (token): the unread answers of all the user's conversations. */
	private Object newCount(BackendServer.Req req) {
		int count = 0;
		for (Session s : mine(req)) {
			count += s.newCount;
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("count", count);
		return m;
	}

	/** POST sessId, info: the support staff's answer. */
	private Object reply(BackendServer.Req req) {
		Session s = mSessions.get(String.valueOf(req.p("sessId")));
		if (s == null || req.p("info") == null) {
			return BackendServer.fail("no such conversation or empty answer");
		}
		add(s, req.p("info"), 0, null);
		return BackendServer.ok();
	}
}
