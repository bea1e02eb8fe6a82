// Stand-in for the app server's paths used inside a live room: chat, danmaku, gifts, flames, red packets, user cards, muting, kicking, audience, games, mic seats.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.TIMServerApi;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A room is known by its lsid, its anchor and its IM group (chatroomId): LiveApi's sessions open it here. What happens
 * in the room reaches its members as the app's server sends it, through the IM server API (custom group messages,
 * and group system notices for one member's assets).
 */
class LiveRoomApi {

	/** A gift whose price (one piece) reaches this is told to the other live rooms too ("other_room_gift"). */
	static final int BIG_GIFT = 1000;
	/** Flames a viewer may light a day. */
	static final int DAILY_FIRE = 10;

	static class RedPack {
		final String id;
		final String causeUid;
		final List<Integer> shares = new ArrayList<>();
		final Set<String> grabbed = new HashSet<>();

		RedPack(String id, String causeUid) {
			this.id = id;
			this.causeUid = causeUid;
		}
	}

	static class Game {
		final String kind;
		int gid;
		int jackpot;
		final Map<String, Integer> joins = new HashMap<>();

		Game(String kind, int gid) {
			this.kind = kind;
			this.gid = gid;
		}
	}

	static class Room {
		final String lsid;
		final String anchorUid;
		final String chatroomId;
		long ticketAmount;
		long fireAmount;
		int danmuPrice;
		/** uid -> reason, in order of muting. */
		final Map<String, String> forbidden = new LinkedHashMap<>();
		/** uid -> "only" (this session) or "forever". */
		final Map<String, String> kicked = new LinkedHashMap<>();
		final Map<String, RedPack> redpacks = new LinkedHashMap<>();
		final List<String[]> chats = new ArrayList<>();
		/** uid -> tickets given in this room. */
		final Map<String, Long> contributions = new LinkedHashMap<>();
		/** uid -> flames lit in this room. */
		final Map<String, Long> flames = new LinkedHashMap<>();
		final Map<Long, Boolean> combos = new HashMap<>();

		Room(String lsid, String anchorUid, String chatroomId) {
			this.lsid = lsid;
			this.anchorUid = anchorUid;
			this.chatroomId = chatroomId;
		}
	}

	private final BackendServer mServer;
	private final Map<String, Room> mRooms = new LinkedHashMap<>();
	/** Flames left today, by uid. */
	private final Map<String, Integer> mFire = new HashMap<>();
	private final List<Map<String, Object>> mGiftTabs = new ArrayList<>();
	private final Map<String, JsonObject> mGifts = new LinkedHashMap<>();
	private final Map<String, Game> mGames = new HashMap<>();
	private int mDanmuPrice = 20;
	private int mNextId = 1;

	LiveRoomApi(BackendServer server) {
		mServer = server;
		JsonObject seed = server.seed.has("liveRoom") ? server.seed.getAsJsonObject("liveRoom") : new JsonObject();
		if (seed.has("danmuPrice")) {
			mDanmuPrice = seed.get("danmuPrice").getAsInt();
		}
		if (seed.has("giftTabs")) {
			for (JsonElement t : seed.getAsJsonArray("giftTabs")) {
				JsonObject tab = t.getAsJsonObject();
				List<Object> products = new ArrayList<>();
				for (JsonElement g : tab.getAsJsonArray("productList")) {
					JsonObject gift = g.getAsJsonObject();
					gift.addProperty("tabId", tab.get("tabId").getAsString());
					mGifts.put(gift.get("giftId").getAsString(), gift);
					products.add(gift);
				}
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("tabId", tab.get("tabId").getAsString());
				m.put("tabName", tab.get("tabName").getAsString());
				m.put("productList", products);
				mGiftTabs.add(m);
			}
		}
		mGames.put("bigwinner", new Game("bigwinner", 1));
		mGames.put("winfb", new Game("winfb", 1));
		server.route("api/v1/live/session/recordChat.json", this::recordChat);
		server.route("api/v1/live/gift/sendDanmu.json", this::sendDanmu);
		server.route("api/v1/live/gift/listTabs.json", this::listTabs);
		server.route("api/v1/live/gift/giveTicket.json", this::giveTicket);
		server.route("api/v1/live/gift/endGiftCombo.json", this::endGiftCombo);
		server.route("api/v1/live/gift/giveFire.json", this::giveFire);
		server.route("api/v1/live/gift/grabRedpack.json", this::grabRedpack);
		server.route("api/v1/live/user/info.json", this::userInfo);
		server.route("api/v1/live/group/silent.json", this::silent);
		server.route("api/v1/live/group/unsilent.json", this::unsilent);
		server.route("api/v1/live/group/getForbidUserInfos.json", this::forbidList);
		server.route("api/v1/live/group/kickUser.json", this::kick);
		server.route("api/v1/live/group/unBan.json", this::unBan);
		server.route("api/v1/live/group/getKickedList.json", this::kickedList);
		server.route("api/v1/live/group/listUser.json", this::listUser);
		server.route("api/v1/bigwinner/gameStatus.json", req -> gameStatus(req, "bigwinner"));
		server.route("api/v1/bigwinner/join.json", req -> joinGame(req, "bigwinner"));
		server.route("api/v1/winfb/gameStatus.json", req -> gameStatus(req, "winfb"));
		server.route("api/v1/winfb/join.json", req -> joinGame(req, "winfb"));
	}

	// ---- for LiveApi (the room store) and the wallet ----

	/** Opens (or finds) the room of a live session. */
	Room open(String lsid, String anchorUid, String chatroomId) {
		Room room = mRooms.get(lsid);
		if (room == null) {
			room = new Room(lsid, anchorUid, chatroomId);
			room.danmuPrice = mDanmuPrice;
			mRooms.put(lsid, room);
		}
		return room;
	}

	Room room(String lsid) {
		return lsid == null ? null : mRooms.get(lsid);
	}

	/** The mute reason of the user in the room, or null (getLiveInfo's isForbid / forbidReason). */
	String forbidReason(String lsid, String uid) {
		Room room = room(lsid);
		return room == null ? null : room.forbidden.get(uid);
	}

	/** The message a kicked user gets when entering the room again, or null (getLiveInfo's isKicked / kickMsg). */
	String kickMsg(String lsid, String uid) {
		Room room = room(lsid);
		return room == null || !room.kicked.containsKey(uid) ? null : "您已被主播请出直播间";
	}

	int danmuPrice(String lsid) {
		Room room = room(lsid);
		return room == null ? mDanmuPrice : room.danmuPrice;
	}

	int remainFire(String uid) {
		return mFire.getOrDefault(uid, DAILY_FIRE);
	}

	/** The member's tickets: the wallet's FT balance, the one the room spends and red packets fill. */
	long tickets(String uid) {
		return (long) mServer.wallets.balance(uid, WalletApi.TICKET);
	}

	/** Tickets the anchor was given in all his rooms. */
	long income(String uid) {
		long sum = 0;
		for (Room room : mRooms.values()) {
			if (uid.equals(room.anchorUid)) {
				sum += room.ticketAmount;
			}
		}
		return sum;
	}

	// ---- helpers ----

	private Room needRoom(BackendServer.Req req) {
		Room room = room(req.p("lsid"));
		if (room == null) {
			throw new BackendServer.HttpError(404, "no live session " + req.p("lsid"));
		}
		return room;
	}

	private Room roomOfGroup(String groupId) {
		for (Room room : mRooms.values()) {
			if (room.chatroomId != null && room.chatroomId.equals(groupId)) {
				return room;
			}
		}
		return null;
	}

	private Map<String, Object> face(String uid) {
		AccountApi.User u = mServer.accounts.users.get(uid);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("uid", uid);
		m.put("nickName", u == null ? uid : u.nickName);
		m.put("picAddress", u == null ? "" : u.picAddress);
		return m;
	}

	private Map<String, Object> imMsg(String type, String fromUid, String data) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("type", type);
		if (fromUid != null) {
			m.put("fromUser", face(fromUid));
		}
		if (data != null) {
			m.put("data", data);
		}
		return m;
	}

	/** Sends the custom message to the room's group as the server (with the room's totals). */
	private void toRoom(Room room, Map<String, Object> msg) {
		msg.put("lsid", room.lsid);
		msg.put("ticketAmount", room.ticketAmount);
		msg.put("fireAmount", room.fireAmount);
		TIMServerApi.sendGroupMsg(room.chatroomId, "admin", TIMServerApi.customElem(json(msg)));
		mServer.log("IM " + room.chatroomId + " <- " + msg.get("type") + (msg.get("data") != null ? " " + msg.get("data") : ""));
	}

	/** A group system notice of the user's new ticket balance ("asset"). */
	private void assetNotice(Room room, String uid, String data) {
		Map<String, Object> msg = imMsg("asset", uid, data);
		Map<String, Object> asset = new LinkedHashMap<>();
		asset.put("balance", tickets(uid));
		msg.put("asset", asset);
		TIMServerApi.sendGroupSystemNotification(room.chatroomId, json(msg));
		mServer.log("IM system " + room.chatroomId + " <- asset " + uid + " " + tickets(uid));
	}

	private static byte[] json(Object o) {
		return BackendServer.GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
	}

	private static int intParam(BackendServer.Req req, String name, int def) {
		try {
			return req.p(name) == null ? def : Integer.parseInt(req.p(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private String nick(String uid) {
		AccountApi.User u = mServer.accounts.users.get(uid);
		return u == null ? uid : u.nickName;
	}

	/** A page of faces: userFaces, lastPos / last_pos (-1 at the end), total. */
	private Map<String, Object> page(List<String> uids, BackendServer.Req req, Map<String, String> reasons) {
		int start = Math.max(0, intParam(req, "start", 0));
		int size = Math.max(1, intParam(req, "size", 20));
		List<Object> faces = new ArrayList<>();
		for (int i = start; i < uids.size() && i < start + size; i++) {
			Map<String, Object> f = face(uids.get(i));
			if (reasons != null) {
				f.put("forbidReason", reasons.get(uids.get(i)));
			}
			faces.add(f);
		}
		int next = start + size < uids.size() ? start + size : -1;
		Map<String, Object> m = BackendServer.ok();
		m.put("userFaces", faces);
		m.put("users", faces);
		m.put("lastPos", next);
		m.put("last_pos", next);
		m.put("total", uids.size());
		return m;
	}

	// ---- chat, danmaku ----

	/** POST lsid, content: a chat line the member sent to the room's group; a muted member's is refused. */
	private Object recordChat(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		Room room = needRoom(req);
		if (room.forbidden.containsKey(u.uid)) {
			return BackendServer.fail("您已被禁言");
		}
		if (req.p("content") == null) {
			return BackendServer.fail("内容不能为空");
		}
		room.chats.add(new String[] {u.uid, req.p("content")});
		return BackendServer.ok();
	}

	/** POST lsid, content: a paid danmaku; costs the room's danmaku price in tickets and scrolls in the room. */
	private Object sendDanmu(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		Room room = needRoom(req);
		String content = req.p("content");
		if (content == null) {
			return BackendServer.fail("弹幕内容不能为空");
		}
		if (room.forbidden.containsKey(u.uid)) {
			return BackendServer.fail("您已被禁言");
		}
		if (!addIncome(room, u.uid, room.danmuPrice, "发送弹幕")) {
			return BackendServer.fail("火票不足，请先充值");
		}
		Map<String, Object> msg = imMsg("danmaku", u.uid, content);
		msg.put("lastDuration", 7000);
		toRoom(room, msg);
		Map<String, Object> m = BackendServer.ok();
		m.put("msg", "弹幕已发送");
		return m;
	}

	/** The member's tickets go to the anchor through the wallet (his ticket income, the session's bill); false when too few. */
	private boolean addIncome(Room room, String fromUid, long tickets, String note) {
		if (!mServer.wallets.gift(fromUid, room.anchorUid, room.lsid, "ticket", tickets, note)) {
			return false;
		}
		room.ticketAmount += tickets;
		room.contributions.merge(fromUid, tickets, Long::sum);
		return true;
	}

	// ---- gifts, red packets, other rooms ----

	/** GET lsid, packOnly: the gift tabs, the backpack (empty: nothing here fills it) and the balance. */
	private Object listTabs(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		Map<String, Object> m = BackendServer.ok();
		if (!"true".equals(req.p("packOnly"))) {
			m.put("typeList", mGiftTabs);
		}
		Map<String, Object> pack = new LinkedHashMap<>();
		pack.put("tabId", "pack");
		pack.put("tabName", "背包");
		pack.put("productList", new ArrayList<>());
		m.put("pack", pack);
		m.put("remainTicket", tickets(u.uid));
		m.put("isPackNew", false);
		return m;
	}

	/**
	 * POST lsid, giftId, num, comboTime, seq, consumeType, tabId: costs price x num tickets, which the anchor gets; the
	 * room sees a "donate" message; a red packet gift leaves a packet in the room; a big gift is told to other rooms.
	 */
	private Object giveTicket(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		Room room = needRoom(req);
		JsonObject gift = req.p("giftId") == null ? null : mGifts.get(req.p("giftId"));
		int num = intParam(req, "num", 0);
		int comboTime = intParam(req, "comboTime", 0);
		long seq = req.p("seq") == null ? 0 : Long.parseLong(req.p("seq"));
		if (gift == null || num <= 0) {
			return BackendServer.fail("礼物不存在");
		}
		if (u.uid.equals(room.anchorUid)) {
			return BackendServer.fail("不能给自己送礼物");
		}
		if (room.forbidden.containsKey(u.uid)) {
			return BackendServer.fail("您已被禁言");
		}
		if ("pack".equals(req.p("consumeType"))) {
			return BackendServer.fail("背包里没有这个礼物");
		}
		if (comboTime > 1 && Boolean.FALSE.equals(room.combos.get(seq))) {
			return BackendServer.fail("连击已结束");
		}
		int price = gift.get("ticket").getAsInt();
		long cost = (long) price * num;
		String name = gift.get("name").getAsString();
		if (!addIncome(room, u.uid, cost, "送出" + num + "个" + name)) {
			return BackendServer.fail("火票不足，请先充值");
		}
		if (comboTime > 0 && seq > 0) {
			room.combos.put(seq, true);
		}
		Map<String, Object> msg = imMsg("donate", u.uid, nick(u.uid) + "送给主播" + num + "个" + name);
		msg.put("donate_type", "gift");
		msg.put("toUser", face(room.anchorUid));
		msg.put("giftName", name);
		msg.put("giftPic", gift.has("pic") ? gift.get("pic").getAsString() : "");
		msg.put("num", num);
		msg.put("comboTime", comboTime);
		msg.put("seq", seq);
		toRoom(room, msg);
		if (gift.has("redpack")) {
			sendRedPack(room, u.uid, gift.get("redpack").getAsInt(), gift.has("shares") ? gift.get("shares").getAsInt() : 3);
		}
		if (price >= BIG_GIFT) {
			for (Room other : mRooms.values()) {
				if (other != room) {
					Map<String, Object> tip = imMsg("other_room_gift", u.uid, num + "个" + name);
					tip.put("anchorNickName", nick(room.anchorUid));
					tip.put("lastDuration", 6000);
					tip.put("lsid", room.lsid);
					TIMServerApi.sendGroupMsg(other.chatroomId, "admin", TIMServerApi.customElem(json(tip)));
					mServer.log("IM " + other.chatroomId + " <- other_room_gift from " + room.lsid);
				}
			}
		}
		Map<String, Object> m = BackendServer.ok();
		m.put("remainTicket", tickets(u.uid));
		m.put("msg", "送出" + num + "个" + name + "，价值" + cost + "火票");
		m.put("imMsg", msg);
		return m;
	}

	/** GET lsid, type (gift id), seq: ends a combo; later sends of it are refused. */
	private Object endGiftCombo(BackendServer.Req req) {
		mServer.accounts.needUser(req);
		Room room = needRoom(req);
		long seq = req.p("seq") == null ? 0 : Long.parseLong(req.p("seq"));
		if (!Boolean.TRUE.equals(room.combos.get(seq))) {
			return BackendServer.fail("没有进行中的连击");
		}
		room.combos.put(seq, false);
		return BackendServer.ok();
	}

	/** The tickets split into shares (each at least 1), announced to the room as a "redpack". */
	private void sendRedPack(Room room, String causeUid, int amount, int shares) {
		RedPack pack = new RedPack("rp" + (mNextId++), causeUid);
		int left = amount;
		for (int i = shares; i > 0; i--) {
			int share = i == 1 ? left : Math.max(1, left / i);
			pack.shares.add(share);
			left -= share;
		}
		room.redpacks.put(pack.id, pack);
		Map<String, Object> msg = imMsg("redpack", causeUid, nick(causeUid) + "发了一个红包");
		Map<String, Object> rp = new LinkedHashMap<>();
		rp.put("lsid", room.lsid);
		rp.put("redpackId", pack.id);
		rp.put("causeUid", causeUid);
		rp.put("sendNickName", nick(causeUid));
		msg.put("redpack", rp);
		msg.put("lastDuration", 10000);
		toRoom(room, msg);
	}

	/**
	 * GET lsid, redpackId: one share of the packet to the member's tickets, once per member; hasPay false for a member
	 * who has no tickets of his own (the app asks him to recharge first).
	 */
	private Object grabRedpack(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		Room room = needRoom(req);
		RedPack pack = room.redpacks.get(req.p("redpackId"));
		Map<String, Object> m;
		if (tickets(u.uid) <= 0) {
			m = BackendServer.fail("余额不足");
			m.put("hasPay", false);
			return m;
		}
		if (pack == null || pack.shares.isEmpty()) {
			m = BackendServer.fail("手慢了，红包已被抢完");
		} else if (pack.grabbed.contains(u.uid)) {
			m = BackendServer.fail("你已经抢过这个红包了");
		} else {
			int share = pack.shares.remove(0);
			pack.grabbed.add(u.uid);
			mServer.wallets.move(u.uid, WalletApi.TICKET, share, "抢到" + nick(pack.causeUid) + "的红包", pack.causeUid);
			assetNotice(room, u.uid, null);
			m = BackendServer.ok();
			m.put("msg", "抢到" + share + "火票");
		}
		m.put("hasPay", true);
		return m;
	}

	// ---- flames ----

	/** POST lsid, num: lights flames for the anchor out of the member's flames of the day. */
	private Object giveFire(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		Room room = needRoom(req);
		int num = Math.max(1, intParam(req, "num", 1));
		int remain = remainFire(u.uid);
		Map<String, Object> m;
		if (remain < num) {
			m = BackendServer.fail("今天的火苗已经用完了");
		} else {
			remain -= num;
			mFire.put(u.uid, remain);
			room.fireAmount += num;
			room.flames.merge(u.uid, (long) num, Long::sum);
			mServer.wallets.gift(u.uid, room.anchorUid, room.lsid, "fire", num, "点亮火苗");
			Map<String, Object> msg = imMsg("donate", u.uid, nick(u.uid) + "为主播点亮了火苗");
			msg.put("donate_type", "flame");
			msg.put("num", num);
			toRoom(room, msg);
			m = BackendServer.ok();
		}
		m.put("remainFire", remain);
		return m;
	}

	// ---- user card ----

	/** GET anchor (uid), lsid: the user's card: counts, follow state, and in the room whether muted. */
	private Object userInfo(BackendServer.Req req) {
		AccountApi.User viewer = mServer.accounts.needUser(req);
		AccountApi.User u = mServer.accounts.users.get(req.p("anchor"));
		if (u == null) {
			return BackendServer.fail("用户不存在");
		}
		Map<String, Object> anchor = face(u.uid);
		anchor.put("roomId", Integer.parseInt(u.roomId));
		anchor.put("outTicketAmount", income(u.uid));
		long fire = 0;
		for (Room room : mRooms.values()) {
			if (u.uid.equals(room.anchorUid)) {
				fire += room.fireAmount;
			}
		}
		anchor.put("outFireAmount", fire);
		anchor.put("signature", u.signature);
		mServer.social.addCounts(anchor, u.uid, viewer);
		Map<String, Object> m = BackendServer.ok();
		m.put("anchor", anchor);
		String reason = forbidReason(req.p("lsid"), u.uid);
		m.put("isForbid", reason != null);
		m.put("isKicked", kickMsg(req.p("lsid"), u.uid) != null);
		return m;
	}

	// ---- muting, kicking ----

	private Object notAnchor() {
		return BackendServer.fail("只有主播可以操作");
	}

	/** POST fanUid, lsid: the anchor mutes a member; the room is told ("forbid"). */
	private Object silent(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		Room room = needRoom(req);
		String fan = req.p("fanUid");
		if (!u.uid.equals(room.anchorUid)) {
			return notAnchor();
		}
		if (fan == null || mServer.accounts.users.get(fan) == null || fan.equals(room.anchorUid)) {
			return BackendServer.fail("用户不存在");
		}
		if (room.forbidden.containsKey(fan)) {
			return BackendServer.fail("该用户已被禁言");
		}
		String reason = "你已被主播禁言";
		room.forbidden.put(fan, reason);
		Map<String, Object> msg = imMsg("forbid", fan, nick(fan) + "被主播禁言");
		msg.put("isForbid", true);
		msg.put("forbidReason", reason);
		toRoom(room, msg);
		Map<String, Object> m = BackendServer.ok();
		m.put("msg", "禁言成功");
		return m;
	}

	/** POST fanUid, lsid: the anchor lifts a mute; the room is told ("unforbid"). */
	private Object unsilent(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		Room room = needRoom(req);
		String fan = req.p("fanUid");
		if (!u.uid.equals(room.anchorUid)) {
			return notAnchor();
		}
		if (fan == null || room.forbidden.remove(fan) == null) {
			return BackendServer.fail("该用户未被禁言");
		}
		toRoom(room, imMsg("unforbid", fan, nick(fan) + "被解除禁言"));
		Map<String, Object> m = BackendServer.ok();
		m.put("msg", "已解除禁言");
		return m;
	}

	/** GET groupId, start, size: the muted members of the room. */
	private Object forbidList(BackendServer.Req req) {
		mServer.accounts.needUser(req);
		Room room = roomOfGroup(req.p("groupId"));
		if (room == null) {
			return page(new ArrayList<>(), req, null);
		}
		return page(new ArrayList<>(room.forbidden.keySet()), req, room.forbidden);
	}

	/** POST fanId, type (only|forever), lsid: the anchor puts a member out; he leaves on the "forbid" with isKicked. */
	private Object kick(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		Room room = needRoom(req);
		String fan = req.p("fanId");
		String type = "forever".equals(req.p("type")) ? "forever" : "only";
		if (!u.uid.equals(room.anchorUid)) {
			return notAnchor();
		}
		if (fan == null || mServer.accounts.users.get(fan) == null || fan.equals(room.anchorUid)) {
			return BackendServer.fail("用户不存在");
		}
		room.kicked.put(fan, type);
		Map<String, Object> msg = imMsg("forbid", fan, nick(fan) + "被主播请出直播间");
		msg.put("isKicked", true);
		toRoom(room, msg);
		Map<String, Object> m = BackendServer.ok();
		m.put("msg", "已将" + nick(fan) + "踢出直播间");
		return m;
	}

	/** POST fanId, lsid, type: lifts a kick (type absent: whichever it was). */
	private Object unBan(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		Room room = needRoom(req);
		String fan = req.p("fanId");
		if (!u.uid.equals(room.anchorUid)) {
			return notAnchor();
		}
		String type = room.kicked.get(fan);
		if (type == null || req.p("type") != null && !req.p("type").equals(type)) {
			return BackendServer.fail("该用户未被踢出");
		}
		room.kicked.remove(fan);
		Map<String, Object> m = BackendServer.ok();
		m.put("msg", "已解除");
		return m;
	}

	/** GET lsid, type (only|forever), start, size: the members put out of the room. */
	private Object kickedList(BackendServer.Req req) {
		mServer.accounts.needUser(req);
		Room room = needRoom(req);
		List<String> uids = new ArrayList<>();
		for (Map.Entry<String, String> e : room.kicked.entrySet()) {
			if (req.p("type") == null || req.p("type").equals(e.getValue())) {
				uids.add(e.getKey());
			}
		}
		return page(uids, req, null);
	}

	// ---- audience ----

	/** GET groupId, start, size, withOwner: the room's group members (the anchor only with withOwner=1), top givers first. */
	private Object listUser(BackendServer.Req req) {
		Room room = roomOfGroup(req.p("groupId"));
		List<String> uids = new ArrayList<>();
		if (room != null) {
			for (String uid : TIMServerApi.groupMembers(room.chatroomId)) {
				if (mServer.accounts.users.containsKey(uid) && !room.kicked.containsKey(uid)
						&& (!uid.equals(room.anchorUid) || "1".equals(req.p("withOwner")))) {
					uids.add(uid);
				}
			}
			uids.sort((a, b) -> Long.compare(room.contributions.getOrDefault(b, 0L), room.contributions.getOrDefault(a, 0L)));
		}
		return page(uids, req, null);
	}

	// ---- games ----

	private Map<String, Object> gameJson(Game game, String uid) {
		Map<String, Object> d = new LinkedHashMap<>();
		int joined = game.joins.getOrDefault(uid, 0);
		d.put("status", 1);
		d.put("gid", game.gid);
		d.put("jackpotAmount", game.jackpot);
		d.put("maxJoinTimes", 3);
		d.put("hasJoinTimes", joined);
		d.put("dynamicJoinTimes", game.joins.size());
		d.put("ftBalance", (double) tickets(uid));
		d.put("countdownLeft", 60);
		d.put("html5Url", mServer.url() + "api/v1/" + game.kind + "/gameStatus.json");
		return d;
	}

	/** GET: the running round of the game: pot, the member's joins and balance. */
	private Object gameStatus(BackendServer.Req req, String kind) {
		AccountApi.User u = mServer.accounts.needUser(req);
		Map<String, Object> m = BackendServer.ok();
		m.put("data", gameJson(mGames.get(kind), u.uid));
		return m;
	}

	/** POST gid, lsid, amount: joins the round with tickets (at most 3 times); the room sees the pot grow. */
	private Object joinGame(BackendServer.Req req, String kind) {
		AccountApi.User u = mServer.accounts.needUser(req);
		Game game = mGames.get(kind);
		int amount = intParam(req, "amount", 0);
		if (intParam(req, "gid", -1) != game.gid) {
			return BackendServer.fail("本局游戏已结束");
		}
		if (amount <= 0) {
			return BackendServer.fail("请选择参与金额");
		}
		if (game.joins.getOrDefault(u.uid, 0) >= 3) {
			return BackendServer.fail("本局参与次数已用完");
		}
		if (!mServer.wallets.move(u.uid, WalletApi.TICKET, -amount, "参与游戏")) {
			return BackendServer.fail("火票不足，请先充值");
		}
		game.jackpot += amount;
		game.joins.merge(u.uid, 1, Integer::sum);
		Room room = room(req.p("lsid"));
		Map<String, Object> data = gameJson(game, u.uid);
		if (room != null) {
			Map<String, Object> msg = imMsg("bigwinner".equals(kind) ? "big_winner_game" : "win_fb_game", u.uid,
					nick(u.uid) + "参与了游戏");
			msg.put("bigwinner".equals(kind) ? "bigWinner" : "fbGame", data);
			toRoom(room, msg);
		}
		Map<String, Object> m = BackendServer.ok();
		m.put("msg", "参与成功");
		m.put("data", data);
		return m;
	}
}
