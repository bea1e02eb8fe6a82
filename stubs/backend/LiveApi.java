// Stand-in for the app server's live paths: room lists, room info, before-live, covers and posters, sessions created and ended, recommendations, a room's rank pages.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.TIMServerApi;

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
		/** Everyone who came in during the session (those still in the room's IM group are online). */
		final Set<String> people = new LinkedHashSet<>();

		Session(String lsid, String anchorUid) {
			this.lsid = lsid;
			this.anchorUid = anchorUid;
		}
	}

	/** A cover picture of a user's: the last one used is his default. */
	static class Poster {
		final String id;
		final String uid;
		final String url;
		final long createTime;

		Poster(String id, String uid, String url) {
			this.id = id;
			this.uid = uid;
			this.url = url;
			this.createTime = System.currentTimeMillis();
		}
	}

	private final BackendServer mServer;
	final Map<String, Session> sessions = new LinkedHashMap<>();
	/** Posters by uid, the default (last used) last. */
	private final Map<String, List<Poster>> mPosters = new LinkedHashMap<>();
	private int mNextPoster = 1;
	/** Whether anchors use the local (SenseTime) camera display with its beauty filters. */
	private boolean mUseLocalAr;
	private int mNextLsid = 1;
	private int mDefaultBitRate = 800;
	private int mDefaultFps = 15;
	/** The push/pull service the sessions use ("tencent": the iLive SDK). */
	private String mSource = "tencent";

	LiveApi(BackendServer server) {
		mServer = server;
		JsonObject seed = server.seed.has("live") ? server.seed.getAsJsonObject("live") : new JsonObject();
		if (seed.has("bitRate")) {
			mDefaultBitRate = seed.get("bitRate").getAsInt();
		}
		if (seed.has("fps")) {
			mDefaultFps = seed.get("fps").getAsInt();
		}
		if (seed.has("source")) {
			mSource = seed.get("source").getAsString();
		}
		if (seed.has("rooms")) {
			for (JsonElement e : seed.getAsJsonArray("rooms")) {
				JsonObject o = e.getAsJsonObject();
				AccountApi.User anchor = byPhone(o.get("anchorPhone").getAsString());
				String cover = server.url() + server.storeFile("live-cover-" + anchor.uid + ".png", "image/png",
						plainPng(o.get("coverColor").getAsString()));
				// the room's IM group, as the anchor's app would have made it (a new id for each server)
				open(anchor.uid, o.get("name").getAsString(), cover, "@TGS#a" + Long.toString(System.nanoTime(), 36).toUpperCase());
			}
		}
		if (seed.has("posters")) {
			for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("posters").entrySet()) {
				AccountApi.User u = byPhone(e.getKey());
				for (JsonElement color : e.getValue().getAsJsonArray()) {
					addPoster(u.uid, server.url() + server.storeFile("poster-" + u.uid + ".png", "image/png", plainPng(color.getAsString())));
				}
			}
		}
		if (seed.has("useLocalAr")) {
			mUseLocalAr = seed.get("useLocalAr").getAsBoolean();
		}
		server.route("api/v1/live/session/list.json", this::list);
		server.route("api/v1/live/session/focous.json", this::focus);
		server.route("api/v1/live/session/getLiveInfo.json", this::liveInfo);
		server.route("api/v1/live/session/beforeLive.json", this::beforeLive);
		server.route("api/v1/live/session/create.json", this::create);
		server.route("api/v1/live/session/endLive.json", this::endLive);
		server.route("api/v1/live/session/postRecom.json", this::postRecom);
		server.route("api/v1/live/poster/list.json", this::posterList);
		server.route("api/v1/live/poster/delete.json", this::posterDelete);
		server.route("static/firebull/live/rank/huopiaoRank.html", req -> rank(req, "火票贡献榜", "火票", false));
		server.route("static/firebull/live/rank/fireRank.html", req -> rank(req, "点火贡献榜", "火苗", true));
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
		s.source = mSource;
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
			s.people.add(uid);
		}
	}

	/** The viewers in the room now: those who came in and are still members of its IM group (not kicked). */
	List<String> online(Session s) {
		List<String> online = new ArrayList<>();
		if (s.liveStatus == STATUS_LIVE && s.chatroomId != null) {
			LiveRoomApi.Room room = mServer.liveRoom.room(s.lsid);
			for (String uid : TIMServerApi.groupMembers(s.chatroomId)) {
				if (s.people.contains(uid) && (room == null || !room.kicked.containsKey(uid))) {
					online.add(uid);
				}
			}
		}
		return online;
	}

	/** Ends the session: status 200, end time now, nobody left in the room; the anchor gets a message of its income. */
	void end(Session s) {
		if (s.liveStatus == STATUS_LIVE) {
			s.liveStatus = STATUS_ENDED;
			s.endTime = System.currentTimeMillis();
			mServer.log("live " + s.lsid + " ended");
			String income = mServer.wallets.sessionTickets(s.lsid) + "火票";
			mServer.social.leaveMoney(s.anchorUid, SocialApi.LIVE, "本场直播" + (s.name.isEmpty() ? "" : "「" + s.name + "」") + "收到" + income,
					income, WalletApi.INCOME, s.lsid);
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

	/** The Live fields of the session as the viewer (or nobody) sees them. */
	Map<String, Object> liveJson(Session s, AccountApi.User viewer) {
		return liveJson(s, viewer, null);
	}

	/** The Live fields, counting a viewer who is entering (not yet in the IM group) as online. */
	private Map<String, Object> liveJson(Session s, AccountApi.User viewer, String entering) {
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
		m.put("onlineCount", online(s).size() + (entering != null && !online(s).contains(entering) ? 1 : 0));
		m.put("peopleAmount", s.people.size());
		m.put("fireAmount", room == null ? 0 : room.fireAmount);
		m.put("ticketAmount", room == null ? 0 : room.ticketAmount);
		m.put("fps", s.fps);
		m.put("bitRate", s.bitRate);
		m.put("anchor", anchorJson(anchor, viewer));
		return m;
	}

	/** The Anchor fields of a user: fans, follows and whether the viewer follows him. */
	Map<String, Object> anchorJson(AccountApi.User u, AccountApi.User viewer) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("uid", u.uid);
		m.put("nickName", u.nickName);
		m.put("picAddress", u.picAddress);
		m.put("roomId", Integer.parseInt(u.roomId));
		mServer.social.addCounts(m, u.uid, viewer);
		return m;
	}

	/** Adds the url to the user's posters (or finds it there) and makes it his default. */
	Poster addPoster(String uid, String url) {
		List<Poster> list = mPosters.computeIfAbsent(uid, k -> new ArrayList<>());
		Poster poster = null;
		for (Poster p : list) {
			if (p.url.equals(url)) {
				poster = p;
			}
		}
		if (poster == null) {
			poster = new Poster(String.valueOf(mNextPoster++), uid, url);
		}
		list.remove(poster);
		list.add(poster);
		return poster;
	}

	/** The user's default poster, or null. */
	private Poster defaultPoster(String uid) {
		List<Poster> list = mPosters.get(uid);
		return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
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
			card.put("live", liveJson(list.get(i), mServer.accounts.optionalUser(req)));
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
		list.sort((a, b) -> online(a).size() != online(b).size() ? online(b).size() - online(a).size()
				: Long.compare(b.startTime, a.startTime));
		return list;
	}

	// ---- lists ----

	/** GET start, size: the rooms live now as cards; the first page carries the op banners. */
	private Object list(BackendServer.Req req) {
		Map<String, Object> m = cards(liveNow(), req);
		if (req.p("start") == null) {
			m.put("op", mServer.web.banners());
		}
		return m;
	}

	/** GET start, size: the rooms live now of the anchors the user follows. */
	private Object focus(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		List<Session> list = new ArrayList<>();
		for (Session s : liveNow()) {
			if (mServer.social.follows(u.uid, s.anchorUid)) {
				list.add(s);
			}
		}
		return cards(list, req);
	}

	// ---- room info ----

	/** GET lsid, isEnterLive: the session (any status) with the asking user's state in the room; entering counts him. */
	private Object liveInfo(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.optionalUser(req);
		Session s = session(req.p("lsid"));
		if (s == null) {
			return BackendServer.fail("直播不存在");
		}
		Map<String, Object> m = BackendServer.ok();
		String entering = null;
		if (u != null) {
			String kickMsg = mServer.liveRoom.kickMsg(s.lsid, u.uid);
			String forbid = mServer.liveRoom.forbidReason(s.lsid, u.uid);
			m.put("isKicked", kickMsg != null);
			m.put("kickMsg", kickMsg);
			m.put("isForbid", forbid != null);
			m.put("forbidReason", forbid);
			m.put("remainFire", mServer.liveRoom.remainFire(u.uid));
			if ("true".equals(req.p("isEnterLive")) && kickMsg == null && s.liveStatus == STATUS_LIVE && !u.uid.equals(s.anchorUid)) {
				addViewer(s, u.uid);
				entering = u.uid;
			}
		}
		m.put("danmuPrice", mServer.liveRoom.danmuPrice(s.lsid));
		m.put("anchor", anchorJson(mServer.accounts.users.get(s.anchorUid), u));
		m.put("live", liveJson(s, u, entering));
		return m;
	}

	// ---- before live, create ----

	/** GET: may the user go live, with his default poster and the stream settings. */
	private Object beforeLive(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		Map<String, Object> m = BackendServer.ok();
		m.put("isAnchor", true);
		Poster poster = defaultPoster(u.uid);
		m.put("poster", poster == null ? null : poster.url);
		Map<String, Object> publish = new LinkedHashMap<>();
		publish.put("bitRate", mDefaultBitRate);
		publish.put("fps", mDefaultFps);
		publish.put("publishSource", mSource);
		m.put("publish", publish);
		m.put("hardCodeAble", false);
		m.put("useLocalAr", mUseLocalAr);
		return m;
	}

	/**
	 * POST posterUrl, name, startTime ("0": now), chatRoomId, source: opens the anchor's session (a session of his
	 * still live is ended first); the poster becomes his default.
	 */
	private Object create(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		String poster = req.p("posterUrl");
		String chatRoomId = req.p("chatRoomId");
		if (poster == null) {
			return BackendServer.fail("请先选择直播封面");
		}
		if (!"0".equals(req.p("startTime")) || chatRoomId == null) {
			return BackendServer.fail("直播间创建失败");
		}
		String name = req.params.getOrDefault("name", "").trim();
		if (name.length() > 20) {
			return BackendServer.fail("直播标题不能超过20个字");
		}
		Session old = liveOf(u.uid);
		if (old != null) {
			end(old);
		}
		Session s = open(u.uid, name, poster, chatRoomId);
		if (req.p("source") != null) {
			s.source = req.p("source");
		}
		addPoster(u.uid, poster);
		Map<String, Object> m = BackendServer.ok();
		m.put("anchor", anchorJson(u, u));
		m.put("live", liveJson(s, u));
		return m;
	}

	// ---- end ----

	/** POST lsid: the anchor ends his session; the room's IM group is destroyed; answers the session with its figures. */
	private Object endLive(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		Session s = session(req.p("lsid"));
		if (s == null) {
			return BackendServer.fail("直播不存在");
		}
		if (!s.anchorUid.equals(u.uid)) {
			return BackendServer.fail("只有主播可以结束直播");
		}
		end(s);
		if (s.chatroomId != null) {
			TIMServerApi.destroyGroup(s.chatroomId);
		}
		Map<String, Object> m = BackendServer.ok();
		m.put("anchor", anchorJson(u, u));
		m.put("live", liveJson(s, u));
		return m;
	}

	// ---- recommendations ----

	/** GET anchorid, lsid, size: other rooms live now (not the anchor's), as lives. */
	private Object postRecom(BackendServer.Req req) {
		int size = Math.max(1, intParam(req, "size", 4));
		List<Object> lives = new ArrayList<>();
		for (Session s : liveNow()) {
			if (lives.size() < size && !s.lsid.equals(req.p("lsid")) && !s.anchorUid.equals(req.p("anchorid"))) {
				lives.add(liveJson(s, mServer.accounts.optionalUser(req)));
			}
		}
		Map<String, Object> m = BackendServer.ok();
		m.put("lives", lives);
		m.put("lastPos", -1);
		return m;
	}

	// ---- posters ----

	/** GET: the user's posters, the default first (default 1). */
	private Object posterList(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		List<Poster> list = new ArrayList<>(mPosters.getOrDefault(u.uid, new ArrayList<>()));
		Poster def = defaultPoster(u.uid);
		java.util.Collections.reverse(list);
		List<Object> posters = new ArrayList<>();
		for (Poster p : list) {
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("posterId", p.id);
			o.put("hostUid", p.uid);
			o.put("url", p.url);
			o.put("default", p == def ? 1 : 0);
			o.put("createTime", p.createTime);
			o.put("status", 1);
			posters.add(o);
		}
		Map<String, Object> m = BackendServer.ok();
		m.put("posters", posters);
		return m;
	}

	/** POST posterId ("1,2,3"): deletes the user's posters; the default one and others' are refused. */
	private Object posterDelete(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		String ids = req.p("posterId");
		if (ids == null) {
			return BackendServer.fail("请选择要删除的封面");
		}
		List<Poster> list = mPosters.getOrDefault(u.uid, new ArrayList<>());
		List<Poster> gone = new ArrayList<>();
		for (String id : ids.split(",")) {
			Poster found = null;
			for (Poster p : list) {
				if (p.id.equals(id.trim())) {
					found = p;
				}
			}
			if (found == null) {
				return BackendServer.fail("封面不存在");
			}
			if (found == defaultPoster(u.uid)) {
				return BackendServer.fail("默认封面不能删除");
			}
			gone.add(found);
		}
		list.removeAll(gone);
		return BackendServer.ok();
	}

	// ---- rank pages ----

	/** GET lsid: the room's givers of tickets (or flames), most first; a row opens the giver's card in the room. */
	private Object rank(BackendServer.Req req, String title, String unit, boolean flames) {
		Session s = session(req.p("lsid"));
		LiveRoomApi.Room room = s == null ? null : mServer.liveRoom.room(s.lsid);
		if (room == null) {
			throw new BackendServer.HttpError(404, "no live session " + req.p("lsid"));
		}
		List<Map.Entry<String, Long>> rows = new ArrayList<>((flames ? room.flames : room.contributions).entrySet());
		rows.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
		StringBuilder body = new StringBuilder("<ol id=\"rank\">");
		for (Map.Entry<String, Long> row : rows) {
			AccountApi.User u = mServer.accounts.users.get(row.getKey());
			body.append("<li onclick=\"waqubridge.openAnchorView('").append(u.uid).append("')\">").append(WebApi.esc(u.nickName))
					.append(" <span>").append(row.getValue()).append(unit).append("</span></li>");
		}
		body.append(rows.isEmpty() ? "</ol><p>暂无贡献</p>" : "</ol>");
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title><meta name=\"webview-title\" content=\""
				+ title + "\"></head><body>" + body + "</body></html>";
		return new BackendServer.Reply(200, "text/html;charset=UTF-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}
}
