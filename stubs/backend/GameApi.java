// Stand-in for the app server's in-room game paths: 钻钻乐 (bigwinner, staked in tickets) and 赢火钻 (winfb, staked in diamonds).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.TIMServerApi;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Each game plays one round at a time for every room (the seed's "games" key names the games that are on and
 * their rules). Viewers stake through join.json, taken from their wallet; when the pot reaches lotteryAmount the
 * round draws (status 1) for drawMillis by the server's clock, then the next request to a game path settles it:
 * one staker, picked by weight of his stake, is paid the whole pot, and the next round opens. Every change is
 * sent to the live rooms' IM groups as the app's big_winner_game / win_fb_game message (the result with a text).
 * getLiveInfo.json answers carry the rounds as bigWinner and fbGame.
 */
class GameApi {

	/** One game: rules from the seed and its rounds. */
	static class Game {
		final String name;
		final String imType;
		final String field;
		final String currency;
		final String unit;
		final String title;
		int lotteryAmount = 10;
		int maxJoinTimes = 10;
		int dynamicJoinTimes = 5;
		long drawMillis = 2000;
		Round round;
		final List<Round> done = new ArrayList<>();

		Game(String name, String imType, String field, String currency, String unit, String title) {
			this.name = name;
			this.imType = imType;
			this.field = field;
			this.currency = currency;
			this.unit = unit;
			this.title = title;
		}
	}

	/** One round: the stakes by uid, drawing from drawAt on (0 while open), the winner once settled. */
	static class Round {
		final int gid;
		int jackpot;
		long drawAt;
		String winnerUid;
		final Map<String, Integer> stakes = new LinkedHashMap<>();

		Round(int gid) {
			this.gid = gid;
		}
	}

	private final BackendServer mServer;
	private final Map<String, Game> mGames = new LinkedHashMap<>();
	private final Random mRandom = new Random();

	GameApi(BackendServer server) {
		mServer = server;
		JsonObject seed = server.seed.has("games") ? server.seed.getAsJsonObject("games") : new JsonObject();
		add(seed, new Game("bigwinner", "big_winner_game", "bigWinner", WalletApi.TICKET, "火票", "钻钻乐"));
		add(seed, new Game("winfb", "win_fb_game", "fbGame", WalletApi.DIAMOND, "火钻", "赢火钻"));
		BackendServer.Handler liveInfo = server.handler("api/v1/live/session/getLiveInfo.json");
		if (liveInfo != null) {
			server.route("api/v1/live/session/getLiveInfo.json", req -> withGames(liveInfo.handle(req), req));
		}
	}

	private void add(JsonObject seed, Game g) {
		if (!seed.has(g.name)) {
			return;
		}
		JsonObject o = seed.getAsJsonObject(g.name);
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			switch (e.getKey()) {
				case "lotteryAmount": g.lotteryAmount = e.getValue().getAsInt(); break;
				case "maxJoinTimes": g.maxJoinTimes = e.getValue().getAsInt(); break;
				case "dynamicJoinTimes": g.dynamicJoinTimes = e.getValue().getAsInt(); break;
				case "drawMillis": g.drawMillis = e.getValue().getAsLong(); break;
				default: break;
			}
		}
		g.round = new Round(1);
		mGames.put(g.name, g);
		mServer.route("api/v1/" + g.name + "/gameStatus.json", req -> status(g, req));
		mServer.route("api/v1/" + g.name + "/join.json", req -> join(g, req));
		mServer.route("game/" + g.name + "/record.html", req -> record(g, req));
	}

	/** A live room's info gets the games' rounds as the viewer sees them. */
	@SuppressWarnings("unchecked")
	private Object withGames(Object answer, BackendServer.Req req) {
		if (answer instanceof Map && Boolean.TRUE.equals(((Map<String, Object>) answer).get("success"))) {
			AccountApi.User u = mServer.accounts.optionalUser(req);
			for (Game g : mGames.values()) {
				settle(g);
				((Map<String, Object>) answer).put(g.field, roundJson(g, u));
			}
		}
		return answer;
	}

	/** The ZuanzuanLe fields of the current round; the staker's own figures when u is given. */
	private Map<String, Object> roundJson(Game g, AccountApi.User u) {
		Round r = g.round;
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("gid", r.gid);
		m.put("status", r.drawAt > 0 ? 1 : 0);
		m.put("jackpotAmount", r.jackpot);
		m.put("lotteryAmount", g.lotteryAmount);
		m.put("maxJoinTimes", g.maxJoinTimes);
		m.put("countdownLeft", r.drawAt > 0 ? Math.max(0, r.drawAt - System.currentTimeMillis()) : 0);
		m.put("html5Url", mServer.url() + "game/" + g.name + "/record.html");
		if (u != null) {
			int has = r.stakes.getOrDefault(u.uid, 0);
			m.put("hasJoinTimes", has);
			// the bulk stake: at most what is left of the pot and of his limit
			m.put("dynamicJoinTimes", Math.max(1, Math.min(g.dynamicJoinTimes, Math.min(g.lotteryAmount - r.jackpot, g.maxJoinTimes - has))));
			m.put("ftBalance", mServer.wallets.balance(u.uid, WalletApi.TICKET));
			m.put("fbBalance", mServer.wallets.balance(u.uid, WalletApi.DIAMOND));
		} else {
			m.put("dynamicJoinTimes", g.dynamicJoinTimes);
		}
		return m;
	}

	/** A round whose draw time has come pays its winner and makes way for the next one. */
	private void settle(Game g) {
		Round r = g.round;
		if (r.drawAt == 0 || System.currentTimeMillis() < r.drawAt) {
			return;
		}
		int pick = mRandom.nextInt(r.jackpot);
		for (Map.Entry<String, Integer> e : r.stakes.entrySet()) {
			pick -= e.getValue();
			if (pick < 0) {
				r.winnerUid = e.getKey();
				break;
			}
		}
		mServer.wallets.move(r.winnerUid, g.currency, r.jackpot, g.title + "第" + r.gid + "局中奖", null);
		g.done.add(r);
		g.round = new Round(r.gid + 1);
		AccountApi.User winner = mServer.accounts.users.get(r.winnerUid);
		mServer.log("game " + g.name + " round " + r.gid + " won by " + r.winnerUid + ": " + r.jackpot);
		toRooms(g, "恭喜" + winner.nickName + "赢得" + g.title + "第" + r.gid + "局奖池" + r.jackpot + g.unit);
	}

	/** Sends the round (and a text for the chat, or null) to every live room's IM group. */
	private void toRooms(Game g, String data) {
		Map<String, Object> msg = new LinkedHashMap<>();
		msg.put("type", g.imType);
		if (data != null) {
			msg.put("data", data);
		}
		msg.put(g.field, roundJson(g, null));
		byte[] json = BackendServer.GSON.toJson(msg).getBytes(StandardCharsets.UTF_8);
		for (LiveApi.Session s : mServer.live.sessions.values()) {
			if (s.liveStatus == LiveApi.STATUS_LIVE && s.chatroomId != null) {
				TIMServerApi.sendGroupMsg(s.chatroomId, "admin", TIMServerApi.customElem(json));
			}
		}
	}

	private Map<String, Object> answer(Game g, AccountApi.User u, String msg) {
		Map<String, Object> m = BackendServer.ok();
		m.put("msg", msg);
		m.put("data", roundJson(g, u));
		return m;
	}

	/** GET: the current round (settled first when its draw time has come). */
	private Object status(Game g, BackendServer.Req req) {
		settle(g);
		return answer(g, mServer.accounts.optionalUser(req), null);
	}

	/** POST gid, lsid, amount: stakes the amount from the wallet in the open round; the full pot starts the draw. */
	private Object join(Game g, BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		settle(g);
		Round r = g.round;
		int amount;
		try {
			amount = Integer.parseInt(req.params.getOrDefault("amount", ""));
		} catch (NumberFormatException e) {
			amount = 0;
		}
		LiveApi.Session s = mServer.live.session(req.p("lsid"));
		if (s == null || s.liveStatus != LiveApi.STATUS_LIVE) {
			return BackendServer.fail("直播已结束");
		}
		if (!String.valueOf(r.gid).equals(req.p("gid"))) {
			return BackendServer.fail("本局已结束，请参与新一局");
		}
		if (r.drawAt > 0) {
			return BackendServer.fail("开奖中,请稍后");
		}
		if (amount <= 0) {
			return BackendServer.fail("投入数量有误");
		}
		int has = r.stakes.getOrDefault(u.uid, 0);
		if (has + amount > g.maxJoinTimes) {
			return BackendServer.fail("本场投入" + g.unit + "已达上限，请下局再来");
		}
		if (r.jackpot + amount > g.lotteryAmount) {
			return BackendServer.fail("本局奖池只差" + (g.lotteryAmount - r.jackpot) + g.unit + "开奖");
		}
		if (mServer.wallets.move(u.uid, g.currency, -amount, g.title + "第" + r.gid + "局投入", null) == null) {
			return BackendServer.fail(g.unit + "余额不足");
		}
		r.stakes.put(u.uid, has + amount);
		r.jackpot += amount;
		if (r.jackpot >= g.lotteryAmount) {
			r.drawAt = System.currentTimeMillis() + g.drawMillis;
		}
		mServer.log("game " + g.name + " round " + r.gid + ": " + u.uid + " +" + amount + " -> " + r.jackpot);
		toRooms(g, null);
		return answer(g, u, "参与成功");
	}

	/** The board's record page: the last rounds with their winners, and the asking user's (uid) stake now. */
	private Object record(Game g, BackendServer.Req req) {
		settle(g);
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(g.title).append("</title></head><body><h3>").append(g.title).append("第").append(g.round.gid)
				.append("局 奖池").append(g.round.jackpot).append('/').append(g.lotteryAmount).append(g.unit).append("</h3>");
		String uid = req.p("uid");
		if (uid != null && g.round.stakes.containsKey(uid)) {
			sb.append("<p>我已投入").append(g.round.stakes.get(uid)).append(g.unit).append("</p>");
		}
		sb.append("<ul>");
		for (int i = g.done.size() - 1; i >= 0 && i >= g.done.size() - 20; i--) {
			Round r = g.done.get(i);
			AccountApi.User w = mServer.accounts.users.get(r.winnerUid);
			sb.append("<li>第").append(r.gid).append("局 ").append(w.nickName.replace("<", "&lt;")).append(" 赢得")
					.append(r.jackpot).append(g.unit).append("</li>");
		}
		sb.append("</ul></body></html>");
		return new BackendServer.Reply(200, "text/html;charset=UTF-8", sb.toString().getBytes(StandardCharsets.UTF_8));
	}
}
