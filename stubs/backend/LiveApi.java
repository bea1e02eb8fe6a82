// Stand-in for the app server's live paths: room lists, room info, before-live, covers and posters, sessions created and ended, recommendations.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The room store: one Session per broadcast (lsid), live (status 100) from session/create.json until
 * session/endLive.json (status 200). What happens inside a room (gifts, flames, mutes, kicks) is kept by
 * LiveRoomApi, whose room this store opens with the session; the session's ticket and flame figures are read from there.
 */
class LiveApi {

	static final int STATUS_LIVE = 100;
	static final int STATUS_ENDED = 200;

	/** One broadcast. */
	static class Session {
		final String lsid;
		final String anchorUid;
		String name;
		String posterUrl;
		String chatroomId;
		String source;
		/** Stream quality chosen before going live (bit rate in kbps, frames per second). */
		int bitRate;
		int fps;
		int liveStatus = STATUS_LIVE;
		long startTime;
		long endTime;
		/** Viewers in the room now, and everyone who came in during the session. */
		final Set<String> online = new LinkedHashSet<>();
		final Set<String> people = new LinkedHashSet<>();

		Session(String lsid, String anchorUid) {
			this.lsid = lsid;
			this.anchorUid = anchorUid;
		}
	}

	private final BackendServer mServer;
	final Map<String, Session> sessions = new LinkedHashMap<>();
	private int mNextLsid = 1;
	private int mDefaultBitRate = 800;
	private int mDefaultFps = 15;

	LiveApi(BackendServer server) {
		mServer = server;
		JsonObject seed = server.seed.has("live") ? server.seed.getAsJsonObject("live") : new JsonObject();
		if (seed.has("bitRate")) {
			mDefaultBitRate = seed.get("bitRate").getAsInt();
		}
		if (seed.has("fps")) {
			mDefaultFps = seed.get("fps").getAsInt();
		}
		if (seed.has("rooms")) {
			for (JsonElement e : seed.getAsJsonArray("rooms")) {
				JsonObject o = e.getAsJsonObject();
				AccountApi.User anchor = byPhone(o.get("anchorPhone").getAsString());
				String cover = server.url() + server.storeFile("live-cover-" + anchor.uid + ".png", "image/png",
						plainPng(o.get("coverColor").getAsString()));
				Session s = open(anchor.uid, o.get("name").getAsString(), cover, "@TGS#seed" + anchor.uid);
				s.source = "seed";
			}
		}
		server.route("api/v1/live/session/list.json", this::list);
		server.route("api/v1/live/session/getLiveInfo.json", this::liveInfo);
	}

	// ---- the store, for the other Apis ----

	/** Opens a live session of the anchor (status 100, started now) and its room in LiveRoomApi. */
	Session open(String anchorUid, String name, String posterUrl, String chatroomId) {
		Session s = new Session(String.valueOf(mNextLsid++), anchorUid);
		s.name = name;
		s.posterUrl = posterUrl;
		s.chatroomId = chatroomId;
		s.bitRate = mDefaultBitRate;
		s.fps = mDefaultFps;
		s.startTime = System.currentTimeMillis();
		sessions.put(s.lsid, s);
		mServer.liveRoom.open(s.lsid, anchorUid, chatroomId);
		mServer.log("live " + s.lsid + " opened by " + anchorUid + " (" + name + ", group " + chatroomId + ")");
		return s;
	}

	/** The session of the lsid, or null. */
	Session session(String lsid) {
		return lsid == null ? null : sessions.get(lsid);
	}

	/** The anchor's session that is live now, or null. */
	Session liveOf(String anchorUid) {
		for (Session s : sessions.values()) {
			if (s.liveStatus == STATUS_LIVE && s.anchorUid.equals(anchorUid)) {
				return s;
			}
		}
		return null;
	}

	/** The live session whose IM group is groupId, or null. */
	Session ofGroup(String groupId) {
		for (Session s : sessions.values()) {
			if (s.chatroomId != null && s.chatroomId.equals(groupId)) {
				return s;
			}
		}
		return null;
	}

	/** A viewer comes in (the anchor is not counted). */
	void addViewer(Session s, String uid) {
		if (uid != null && !uid.equals(s.anchorUid) && s.liveStatus == STATUS_LIVE) {
			s.online.add(uid);
			s.people.add(uid);
		}
	}

	/** A viewer leaves (or is put out). */
	void removeViewer(Session s, String uid) {
		s.online.remove(uid);
	}

	/** Ends the session: status 200, end time now, nobody left in the room. */
	void end(Session s) {
		if (s.liveStatus == STATUS_LIVE) {
			s.liveStatus = STATUS_ENDED;
			s.endTime = System.currentTimeMillis();
			s.online.clear();
			mServer.log("live " + s.lsid + " ended");
		}
	}

	/** Adds tickets ("ticket") or flames ("fire") to the session's figures (kept by LiveRoomApi's room). */
	void record(Session s, String kind, long amount) {
		LiveRoomApi.Room room = mServer.liveRoom.room(s.lsid);
		if ("fire".equals(kind)) {
			room.fireAmount += amount;
		} else {
			room.ticketAmount += amount;
		}
	}

	/** The Live fields of the session. */
	Map<String, Object> liveJson(Session s) {
		AccountApi.User anchor = mServer.accounts.users.get(s.anchorUid);
		LiveRoomApi.Room room = mServer.liveRoom.room(s.lsid);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("lsid", s.lsid);
		m.put("uid", s.anchorUid);
		m.put("name", s.name);
		m.put("roomId", Integer.parseInt(anchor.roomId));
		m.put("chatroomId", s.chatroomId);
		m.put("liveStatus", s.liveStatus);
		m.put("source", s.source);
		m.put("imageUrl", s.posterUrl);
		m.put("thumbnailUrl", s.posterUrl);
		m.put("startTime", s.startTime);
		m.put("endTime", s.endTime);
		m.put("onlineCount", s.online.size());
		m.put("peopleAmount", s.people.size());
		m.put("fireAmount", room == null ? 0 : room.fireAmount);
		m.put("ticketAmount", room == null ? 0 : room.ticketAmount);
		m.put("fps", s.fps);
		m.put("bitRate", s.bitRate);
		m.put("anchor", anchorJson(anchor));
		return m;
	}

	/** The Anchor fields of a user. */
	Map<String, Object> anchorJson(AccountApi.User u) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("uid", u.uid);
		m.put("nickName", u.nickName);
		m.put("picAddress", u.picAddress);
		m.put("roomId", Integer.parseInt(u.roomId));
		return m;
	}

	// ---- helpers ----

	private AccountApi.User byPhone(String phone) {
		for (AccountApi.User u : mServer.accounts.users.values()) {
			if (phone.equals(u.phone)) {
				return u;
			}
		}
		throw new IllegalArgumentException("no seed user " + phone);
	}

	private static byte[] plainPng(String color) {
		BufferedImage image = new BufferedImage(180, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.decode(color));
		g.fillRect(0, 0, 180, 240);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	private static int intParam(BackendServer.Req req, String name, int def) {
		try {
			return req.p(name) == null ? def : Integer.parseInt(req.p(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** A page of live cards from the sessions: cards, lastPos (-1 at the end). */
	private Map<String, Object> cards(List<Session> list, BackendServer.Req req) {
		int start = Math.max(0, intParam(req, "start", 0));
		int size = Math.max(1, intParam(req, "size", 20));
		List<Object> cards = new ArrayList<>();
		for (int i = start; i < list.size() && i < start + size; i++) {
			Map<String, Object> card = new LinkedHashMap<>();
			card.put("ct", "live");
			card.put("live", liveJson(list.get(i)));
			cards.add(card);
		}
		Map<String, Object> m = BackendServer.ok();
		m.put("cards", cards);
		m.put("lastPos", start + size < list.size() ? start + size : -1);
		return m;
	}

	/** The live sessions, most viewers first, then the newest. */
	private List<Session> liveNow() {
		List<Session> list = new ArrayList<>();
		for (Session s : sessions.values()) {
			if (s.liveStatus == STATUS_LIVE) {
				list.add(s);
			}
		}
		list.sort((a, b) -> a.online.size() != b.online.size() ? b.online.size() - a.online.size()
				: Long.compare(b.startTime, a.startTime));
		return list;
	}

	// ---- E1 lists ----

	/** GET start, size: the rooms live now as cards. */
	private Object list(BackendServer.Req req) {
		return cards(liveNow(), req);
	}

	// ---- E2 room info ----

	/** GET lsid, isEnterLive: the session (any status) with the asking user's state in the room; entering counts him. */
	private Object liveInfo(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.optionalUser(req);
		Session s = session(req.p("lsid"));
		if (s == null) {
			return BackendServer.fail("直播不存在");
		}
		Map<String, Object> m = BackendServer.ok();
		if (u != null) {
			String kickMsg = mServer.liveRoom.kickMsg(s.lsid, u.uid);
			String forbid = mServer.liveRoom.forbidReason(s.lsid, u.uid);
			m.put("isKicked", kickMsg != null);
			m.put("kickMsg", kickMsg);
			m.put("isForbid", forbid != null);
			m.put("forbidReason", forbid);
			m.put("remainFire", mServer.liveRoom.remainFire(u.uid));
			if ("true".equals(req.p("isEnterLive")) && kickMsg == null) {
				addViewer(s, u.uid);
			}
		}
		m.put("danmuPrice", mServer.liveRoom.danmuPrice(s.lsid));
		m.put("anchor", anchorJson(mServer.accounts.users.get(s.anchorUid)));
		m.put("live", liveJson(s));
		return m;
	}
}
