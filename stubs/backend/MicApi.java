// Stand-in for the app server's mic-seat paths (live/mic/*): the one paid seat of each live session, taken or grabbed
// for tickets, left, banned and unbanned by the anchor, spoken on, its price set by the anchor.
package backend;

import com.google.gson.JsonObject;
import com.tencent.TIMServerApi;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One seat ("single") per lsid. A viewer takes it for at least the anchor's price, or grabs it from its holder for
 * more than the holder paid; the bid is paid in tickets (FT) to the anchor through the wallet (a holder who loses
 * the seat gets nothing back). Every change reaches the room's members as a custom IM group message of the server
 * with the new state in "mic" (OnLineMic): type update_mic, grap_mic (oldUser lost the seat), forbid_mic or
 * unban_mic (oldUser is the seat's holder). Entering a room, getLiveInfo.json carries the state in "mic" too.
 */
class MicApi {

	/** The highest price the app lets an anchor set. */
	static final int MAX_PRICE = 999999999;

	static class Seat {
		final String uid;
		final int paid;
		boolean forbid;
		boolean speak = true;

		Seat(String uid, int paid) {
			this.uid = uid;
			this.paid = paid;
		}
	}

	static class Mic {
		int price;
		Seat seat;
	}

	private final BackendServer mServer;
	private final Map<String, Mic> mMics = new HashMap<>();
	private int mMinPrice = 10;
	private int mChangeDiff = 10;

	MicApi(BackendServer server) {
		mServer = server;
		JsonObject seed = server.seed.has("mic") ? server.seed.getAsJsonObject("mic") : new JsonObject();
		if (seed.has("minPrice")) {
			mMinPrice = seed.get("minPrice").getAsInt();
		}
		if (seed.has("changeDiff")) {
			mChangeDiff = seed.get("changeDiff").getAsInt();
		}
		server.route("api/v1/live/mic/onMic.json", this::onMic);
		server.route("api/v1/live/mic/offMic.json", this::offMic);
		server.route("api/v1/live/mic/banMic.json", req -> ban(req, true));
		server.route("api/v1/live/mic/unBanMic.json", req -> ban(req, false));
		server.route("api/v1/live/mic/speak.json", this::speak);
		server.route("api/v1/live/mic/getSetting.json", this::getSetting);
		server.route("api/v1/live/mic/setSetting.json", this::setSetting);
		server.route("api/v1/live/mic/info.json", this::info);
		// the room's info tells an entering member the seat
		String path = "api/v1/live/session/getLiveInfo.json";
		BackendServer.Handler liveInfo = server.handler(path);
		server.route(path, req -> {
			Object out = liveInfo.handle(req);
			LiveApi.Session s = mServer.live.session(req.p("lsid"));
			if (out instanceof Map && s != null) {
				@SuppressWarnings("unchecked")
				Map<String, Object> m = (Map<String, Object>) out;
				m.put("mic", micJson(s.lsid, null, null, false));
			}
			return out;
		});
	}

	private Mic mic(String lsid) {
		return mMics.computeIfAbsent(lsid, k -> {
			Mic m = new Mic();
			m.price = mMinPrice;
			return m;
		});
	}

	/** The live session of the lsid, or an HTTP 404 when there is none. */
	private LiveApi.Session needSession(BackendServer.Req req) {
		LiveApi.Session s = mServer.live.session(req.p("lsid"));
		if (s == null) {
			throw new BackendServer.HttpError(404, "no live session " + req.p("lsid"));
		}
		return s;
	}

	/** The least bid that takes the seat now. */
	private int minBid(Mic mic) {
		return mic.seat == null ? mic.price : Math.max(mic.price, mic.seat.paid + 1);
	}

	/** SeatMember: the holder (uid "" when the seat is free) with the least bid that takes the seat. */
	private Map<String, Object> seatJson(Mic mic, String viewerUid) {
		Map<String, Object> m = new LinkedHashMap<>();
		Seat seat = mic.seat;
		AccountApi.User u = seat == null ? null : mServer.accounts.users.get(seat.uid);
		m.put("uid", seat == null ? "" : seat.uid);
		m.put("nickName", u == null ? "" : u.nickName);
		m.put("picAddress", u == null ? "" : u.picAddress);
		m.put("currentWadiamond", seat == null ? 0 : seat.paid);
		m.put("minWadiamond", minBid(mic));
		m.put("isFocus", seat != null && viewerUid != null && mServer.social.follows(viewerUid, seat.uid));
		m.put("isForbid", seat != null && seat.forbid);
		m.put("isSpeak", seat != null && seat.speak && !seat.forbid);
		m.put("sitType", "single");
		return m;
	}

	/** OnLineMic; oldUser is the one the change is about (a seat lost, banned or unbanned). */
	private Map<String, Object> micJson(String lsid, Seat old, String oldMsg, boolean byAnchor) {
		Mic mic = mic(lsid);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("single", seatJson(mic, null));
		m.put("minWadiamond", minBid(mic));
		if (old != null) {
			Mic was = new Mic();
			was.price = mic.price;
			was.seat = old;
			m.put("oldUser", seatJson(was, null));
			m.put("oldUserMsg", oldMsg);
		}
		m.put("isBannedByAnchor", byAnchor);
		return m;
	}

	/** Tells the room the new state (as the server, with the room's totals) and answers it as imMsg. */
	private Map<String, Object> toRoom(LiveApi.Session s, String type, Map<String, Object> mic) {
		Map<String, Object> msg = new LinkedHashMap<>();
		msg.put("type", type);
		msg.put("lsid", s.lsid);
		msg.put("mic", mic);
		LiveRoomApi.Room room = mServer.liveRoom.room(s.lsid);
		if (room != null) {
			msg.put("ticketAmount", room.ticketAmount);
			msg.put("fireAmount", room.fireAmount);
		}
		TIMServerApi.sendGroupMsg(s.chatroomId, "admin", TIMServerApi.customElem(
				BackendServer.GSON.toJson(msg).getBytes(StandardCharsets.UTF_8)));
		mServer.log("IM " + s.chatroomId + " <- " + type);
		Map<String, Object> m = BackendServer.ok();
		m.put("minWadiamond", mic.get("minWadiamond"));
		m.put("imMsg", msg);
		return m;
	}

	/** POST lsid, ticket: takes the free seat for at least its price, or grabs it for more than its holder paid. */
	private Object onMic(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		LiveApi.Session s = needSession(req);
		if (s.liveStatus != LiveApi.STATUS_LIVE) {
			return BackendServer.fail("直播已结束");
		}
		if (u.uid.equals(s.anchorUid)) {
			return BackendServer.fail("主播不能上麦");
		}
		Mic mic = mic(s.lsid);
		if (mic.seat != null && mic.seat.uid.equals(u.uid)) {
			return BackendServer.fail("您已在麦上");
		}
		int bid;
		try {
			bid = Integer.parseInt(req.p("ticket"));
		} catch (NumberFormatException | NullPointerException e) {
			bid = 0;
		}
		if (bid < minBid(mic)) {
			return BackendServer.fail("出价不能少于" + minBid(mic) + "象素");
		}
		if (!mServer.wallets.gift(u.uid, s.anchorUid, s.lsid, "ticket", bid, "上麦")) {
			return BackendServer.fail("象素不足，请先充值");
		}
		LiveRoomApi.Room room = mServer.liveRoom.room(s.lsid);
		if (room != null) {
			room.ticketAmount += bid;
		}
		Seat old = mic.seat;
		mic.seat = new Seat(u.uid, bid);
		mServer.log("mic " + s.lsid + ": " + u.uid + " on for " + bid + (old == null ? "" : ", " + old.uid + " off"));
		if (old == null) {
			return toRoom(s, "update_mic", micJson(s.lsid, null, null, false));
		}
		String msg = u.nickName + "出价" + bid + "象素抢走了您的麦位，加价可抢回";
		return toRoom(s, "grap_mic", micJson(s.lsid, old, msg, false));
	}

	/** POST lsid: the holder leaves the seat. */
	private Object offMic(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		LiveApi.Session s = needSession(req);
		Mic mic = mic(s.lsid);
		if (mic.seat == null || !mic.seat.uid.equals(u.uid)) {
			return BackendServer.fail("您不在麦上");
		}
		mic.seat = null;
		mServer.log("mic " + s.lsid + ": " + u.uid + " off");
		return toRoom(s, "update_mic", micJson(s.lsid, null, null, false));
	}

	/** POST lsid, targetUid: the anchor bans (or unbans) the seat's holder from speaking. */
	private Object ban(BackendServer.Req req, boolean ban) {
		AccountApi.User u = mServer.accounts.needUser(req);
		LiveApi.Session s = needSession(req);
		if (!u.uid.equals(s.anchorUid)) {
			return BackendServer.fail("只有主播可以操作");
		}
		Mic mic = mic(s.lsid);
		if (mic.seat == null || !mic.seat.uid.equals(req.p("targetUid"))) {
			return BackendServer.fail("该用户不在麦上");
		}
		mic.seat.forbid = ban;
		mic.seat.speak = !ban;
		mServer.log("mic " + s.lsid + ": " + mic.seat.uid + (ban ? " banned" : " unbanned"));
		return toRoom(s, ban ? "forbid_mic" : "unban_mic",
				micJson(s.lsid, mic.seat, ban ? "您已被主播禁麦" : "主播已解除您的禁麦", true));
	}

	/** POST lsid, speaking: the holder opens or closes his mic; a banned one may not open it. */
	private Object speak(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		LiveApi.Session s = needSession(req);
		Mic mic = mic(s.lsid);
		if (mic.seat == null || !mic.seat.uid.equals(u.uid)) {
			return BackendServer.fail("您不在麦上");
		}
		boolean speaking = "true".equals(req.p("speaking"));
		if (speaking && mic.seat.forbid) {
			return BackendServer.fail("您已被禁麦，无法发言");
		}
		mic.seat.speak = speaking;
		return toRoom(s, "update_mic", micJson(s.lsid, null, null, false));
	}

	/** SeatSettingContent: the seat's price with the lowest and highest allowed and the plus/minus step. */
	private Object settingJson(Mic mic) {
		Map<String, Object> single = new LinkedHashMap<>();
		single.put("currentWadiamond", mic.price);
		single.put("minWadiamond", mMinPrice);
		single.put("maxWadiamond", MAX_PRICE);
		single.put("changeDiff", mChangeDiff);
		Map<String, Object> m = BackendServer.ok();
		m.put("single", single);
		return m;
	}

	/** POST lsid: the anchor's seat setting. */
	private Object getSetting(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		LiveApi.Session s = needSession(req);
		if (!u.uid.equals(s.anchorUid)) {
			return BackendServer.fail("只有主播可以操作");
		}
		return settingJson(mic(s.lsid));
	}

	/** POST lsid, setMin: the anchor sets the seat's price (from the lowest allowed up to MAX_PRICE). */
	private Object setSetting(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		LiveApi.Session s = needSession(req);
		if (!u.uid.equals(s.anchorUid)) {
			return BackendServer.fail("只有主播可以操作");
		}
		int price;
		try {
			price = Integer.parseInt(req.p("setMin"));
		} catch (NumberFormatException | NullPointerException e) {
			price = -1;
		}
		if (price < mMinPrice || price > MAX_PRICE) {
			return BackendServer.fail("最低价不能少于" + mMinPrice + "象素");
		}
		Mic mic = mic(s.lsid);
		mic.price = price;
		mServer.log("mic " + s.lsid + ": price " + price);
		toRoom(s, "update_mic", micJson(s.lsid, null, null, false));
		return settingJson(mic);
	}

	/**
	 * GET lsid -> OnLineSeatActionContent: the holder with the asker's follow, and what the asker may do to him
	 * (showType: the anchor "ban" or "unban", the holder himself "offMic", another member "onMic", i.e. grab).
	 */
	private Object info(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		LiveApi.Session s = needSession(req);
		Mic mic = mic(s.lsid);
		if (mic.seat == null) {
			return BackendServer.fail("麦上暂无用户");
		}
		Map<String, Object> m = BackendServer.ok();
		if (u.uid.equals(s.anchorUid)) {
			m.put("showType", mic.seat.forbid ? "unban" : "ban");
		} else {
			m.put("showType", u.uid.equals(mic.seat.uid) ? "offMic" : "onMic");
		}
		m.put("info", seatJson(mic, u.uid));
		return m;
	}
}
