// Stand-in for the app server's social paths: user info, follows, fans, invitations, messages and their counts, search.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class SocialApi {

	/** Message kinds, as the message/KIND/list.json paths and the indicator counts name them. */
	static final String FOLLOWS = "follows";
	static final String COMMENTS = "comments";
	static final String VOTES = "votes";
	static final String SYSTEM = "system";
	static final String GIFTS = "gifts";
	static final String LIVE = "live";
	static final String ACCOUNTS = "accounts";

	/** One message left for a user (SystemMessage fields). */
	private static class Msg {
		String id;
		String from;
		String title;
		String red;
		String content;
		long time;
		VideoApi.Video video;
		String lsid;
		String dividendType;
		String kind;
		boolean read;
	}

	private final BackendServer mServer;
	/** Followed uids by follower uid, oldest first. */
	private final Map<String, Set<String>> mFollows = new HashMap<>();
	/** Messages by uid and kind, newest first. */
	private final Map<String, Map<String, List<Msg>>> mMessages = new HashMap<>();
	/** Comments and likes on videos already turned into messages: "c:" + comment id, "v:" + wid + ":" + uid. */
	private final Set<String> mSeenActions = new HashSet<>();
	/** Reasons of the reports on a user, by reported uid and reporter uid. */
	private final Map<String, Map<String, String>> mReports = new HashMap<>();
	/** Invited users already seen on the invitation list, by uid. */
	private final Map<String, Set<String>> mInvitesSeen = new HashMap<>();
	private int mNextMsg = 1;

	SocialApi(BackendServer server) {
		mServer = server;
		JsonObject seed = server.seed.has("social") ? server.seed.getAsJsonObject("social") : new JsonObject();
		if (seed.has("follows")) {
			for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("follows").entrySet()) {
				for (JsonElement target : e.getValue().getAsJsonArray()) {
					following(uidOf(e.getKey())).add(uidOf(target.getAsString()));
				}
			}
		}
		if (seed.has("notices")) {
			for (JsonElement e : seed.getAsJsonArray("notices")) {
				JsonObject o = e.getAsJsonObject();
				leave(uidOf(o.get("to").getAsString()), SYSTEM, null, o.get("title").getAsString(), o.get("content").getAsString(), null);
			}
		}
		collectVideoActions();
		for (Map<String, List<Msg>> kinds : mMessages.values()) {
			for (List<Msg> list : kinds.values()) {
				for (Msg m : list) {
					m.read = !SYSTEM.equals(m.kind);
				}
			}
		}
		server.videos.follows = this::follows;
		server.route("api/v1/user/follow.json", req -> follow(req, true));
		server.route("api/v1/user/unfollow.json", req -> follow(req, false));
		server.route("api/v1/user/fans.json", req -> users(req, false));
		server.route("api/v1/user/follows.json", req -> users(req, true));
		server.route("api/v1/user/invitation.json", this::invitation);
		server.route("api/v1/app/indicator.json", this::indicator);
		server.route("api/v1/message/follows/list.json", req -> messages(req, FOLLOWS));
		server.route("api/v1/message/comments/list.json", req -> messages(req, COMMENTS));
		server.route("api/v1/message/votes/list.json", req -> messages(req, VOTES));
		server.route("api/v1/message/system/list.json", req -> messages(req, SYSTEM));
		server.route("api/v1/message/live/list.json", req -> messages(req, LIVE));
		server.route("api/v1/message/account/list.json", req -> messages(req, ACCOUNTS));
		server.route("api/v1/message/account/gift.json", req -> messages(req, GIFTS));
		server.route("api/v1/search/query.json", this::search);
		server.route("api/v1/search/recom.json", this::recommend);
		BackendServer.Handler videoReport = server.handler("video/report");
		server.route("video/report", req -> "anchor".equals(req.p("category")) || videoReport == null ? reportUser(req) : videoReport.handle(req));
	}

	/** A seed user's uid by phone. */
	private String uidOf(String phone) {
		for (AccountApi.User u : mServer.accounts.users.values()) {
			if (phone.equals(u.phone)) {
				return u.uid;
			}
		}
		throw new IllegalArgumentException("no seed user " + phone);
	}

	private Set<String> following(String uid) {
		return mFollows.computeIfAbsent(uid, k -> new LinkedHashSet<>());
	}

	/** For other Apis: whether user a follows user b. */
	boolean follows(String a, String b) {
		return a != null && mFollows.containsKey(a) && mFollows.get(a).contains(b);
	}

	/** For other Apis: the uids user a follows. */
	Set<String> followed(String a) {
		return Collections.unmodifiableSet(following(a));
	}

	/**
	 * For other Apis: leaves a message of a kind (COMMENTS, VOTES, GIFTS, LIVE, ACCOUNTS, SYSTEM, FOLLOWS) for user to,
	 * from user from (null for the system; none is left for one's own action). title is shown with the sender's
	 * nickname marked; wid is the video the message is about, or null. Comments and likes on videos need no call: they
	 * are collected from the video store.
	 */
	void leave(String to, String kind, String from, String title, String content, String wid) {
		add(to, kind, from, title, content, wid == null ? null : mServer.videos.videos.get(wid));
	}

	/**
	 * For other Apis: a message of the system about money, its amount (red) marked in the title: ACCOUNTS a dividend
	 * (dividendType its currency), LIVE the income of the user's live session lsid.
	 */
	void leaveMoney(String to, String kind, String title, String red, String dividendType, String lsid) {
		Msg m = add(to, kind, null, title, null, null);
		if (m != null) {
			m.red = red;
			m.dividendType = dividendType;
			m.lsid = lsid;
		}
	}

	private Msg add(String to, String kind, String from, String title, String content, VideoApi.Video video) {
		if (to == null || to.equals(from) || !mServer.accounts.users.containsKey(to)) {
			return null;
		}
		Msg m = new Msg();
		m.id = String.valueOf(mNextMsg++);
		m.kind = kind;
		m.from = from;
		m.title = title;
		m.content = content;
		m.video = video;
		m.time = System.currentTimeMillis();
		AccountApi.User sender = from == null ? null : mServer.accounts.users.get(from);
		if (sender != null) {
			m.red = sender.nickName;
		}
		list(to, kind).add(0, m);
		return m;
	}

	/**
	 * Turns the comments and likes on videos (the video store's state) not seen yet into messages: a comment for the
	 * video's owner and for the user a reply answers, a like for the owner.
	 */
	private void collectVideoActions() {
		for (VideoApi.Video v : mServer.videos.videos.values()) {
			for (VideoApi.Comment c : v.comments) {
				if (mSeenActions.add("c:" + c.id)) {
					String name = nickName(c.uid);
					Msg m = add(v.uid, COMMENTS, c.uid, name + " 评论了你的视频", c.content, v);
					Msg reply = c.atUid == null || c.atUid.equals(v.uid) ? null : add(c.atUid, COMMENTS, c.uid, name + " 回复了你", c.content, v);
					for (Msg made : new Msg[]{m, reply}) {
						if (made != null && c.createTime > 0) {
							made.time = c.createTime;
						}
					}
				}
			}
			for (String voter : v.voters) {
				if (mSeenActions.add("v:" + v.wid + ":" + voter)) {
					add(v.uid, VOTES, voter, nickName(voter) + " 赞了你的视频", v.title, v);
				}
			}
		}
	}

	private String nickName(String uid) {
		AccountApi.User u = mServer.accounts.users.get(uid);
		return u != null ? u.nickName : "";
	}

	private List<Msg> list(String uid, String kind) {
		return mMessages.computeIfAbsent(uid, k -> new HashMap<>()).computeIfAbsent(kind, k -> new ArrayList<>());
	}

	private int unread(String uid, String kind) {
		int n = 0;
		for (Msg m : list(uid, kind)) {
			if (!m.read) {
				n++;
			}
		}
		return n;
	}

	/** UserInfo of another user as the viewer sees it: counts and whether the viewer follows him. */
	Map<String, Object> userCard(AccountApi.User u, AccountApi.User viewer) {
		Map<String, Object> m = mServer.accounts.userJson(u, null, false);
		addCounts(m, u.uid, viewer);
		return m;
	}

	/** Adds fansCount, focusCount, isFocus (viewer follows uid) and the counts of the user's video lists to a UserInfo. */
	void addCounts(Map<String, Object> user, String uid, AccountApi.User viewer) {
		user.put("fansCount", fans(uid).size());
		user.put("focusCount", following(uid).size());
		user.put("isFocus", viewer != null && follows(viewer.uid, uid));
		int liked = 0;
		int shared = 0;
		for (VideoApi.Video v : mServer.videos.all()) {
			liked += v.voters.contains(uid) ? 1 : 0;
			shared += v.sharers.contains(uid) ? 1 : 0;
		}
		user.put("pubCount", mServer.videos.byOwner(uid).size());
		user.put("voteCount", liked);
		user.put("shareCount", shared);
	}

	/** Fans of uid, the latest first. */
	private List<String> fans(String uid) {
		List<String> fans = new ArrayList<>();
		for (Map.Entry<String, Set<String>> e : mFollows.entrySet()) {
			if (e.getValue().contains(uid)) {
				fans.add(e.getKey());
			}
		}
		Collections.sort(fans, (a, b) -> Integer.compare(Integer.parseInt(b), Integer.parseInt(a)));
		return fans;
	}

	/** POST targetUid: follows or unfollows; a follow leaves the followed user a message. */
	private Object follow(BackendServer.Req req, boolean follow) {
		AccountApi.User me = mServer.accounts.needUser(req);
		AccountApi.User target = req.p("targetUid") == null ? null : mServer.accounts.users.get(req.p("targetUid"));
		if (target == null) {
			return BackendServer.fail("用户不存在");
		}
		if (target == me) {
			return BackendServer.fail("不能关注自己");
		}
		if (follow) {
			if (following(me.uid).add(target.uid)) {
				leave(target.uid, FOLLOWS, me.uid, me.nickName + " 关注了你", null, null);
			}
		} else {
			following(me.uid).remove(target.uid);
		}
		return BackendServer.ok();
	}

	/** Feedback host video/report with category anchor: POST wid (the reported uid), reason; one report a user and reporter. */
	private Object reportUser(BackendServer.Req req) {
		AccountApi.User me = mServer.accounts.needUser(req);
		AccountApi.User target = req.p("wid") == null ? null : mServer.accounts.users.get(req.p("wid"));
		if (target == null || target == me) {
			return BackendServer.fail("举报的用户不存在");
		}
		if (req.p("reason") == null) {
			return BackendServer.fail("请选择举报原因");
		}
		Map<String, String> reports = mReports.computeIfAbsent(target.uid, k -> new LinkedHashMap<>());
		if (reports.containsKey(me.uid)) {
			return BackendServer.fail("你已经举报过该用户了");
		}
		reports.put(me.uid, req.p("reason"));
		mServer.log("user " + target.uid + " reported by " + me.uid + ": " + req.p("reason"));
		Map<String, Object> m = BackendServer.ok();
		m.put("msg", "举报成功，我们会尽快处理");
		return m;
	}

	/** GET showUid, start, size -> UserContent: whom showUid follows (following) or his fans, newest first. */
	private Object users(BackendServer.Req req, boolean following) {
		AccountApi.User viewer = mServer.accounts.optionalUser(req);
		String uid = req.p("showUid");
		if (uid == null || !mServer.accounts.users.containsKey(uid)) {
			return BackendServer.fail("用户不存在");
		}
		List<String> uids = following ? new ArrayList<>(following(uid)) : fans(uid);
		if (following) {
			Collections.reverse(uids);
		}
		List<Object> users = new ArrayList<>();
		Map<String, Object> m = page(req, uids, users);
		for (int i = 0; i < users.size(); i++) {
			users.set(i, userCard(mServer.accounts.users.get((String) users.get(i)), viewer));
		}
		m.put("users", users);
		return m;
	}

	/** GET start, size -> InviteFriendContent: users who registered with one's invitation code; the first page marks them seen. */
	private Object invitation(BackendServer.Req req) {
		AccountApi.User me = mServer.accounts.needUser(req);
		List<String> invited = new ArrayList<>();
		for (AccountApi.User u : mServer.accounts.users.values()) {
			if (me.uid.equals(u.invitedBy)) {
				invited.add(0, u.uid);
			}
		}
		if (req.p("start") == null) {
			mInvitesSeen.computeIfAbsent(me.uid, k -> new LinkedHashSet<>()).addAll(invited);
		}
		List<Object> users = new ArrayList<>();
		Map<String, Object> m = page(req, invited, users);
		for (int i = 0; i < users.size(); i++) {
			users.set(i, userCard(mServer.accounts.users.get((String) users.get(i)), me));
		}
		m.put("users", users);
		m.put("total", invited.size());
		m.put("title", "邀请好友注册时填写你的邀请码" + me.roomId);
		return m;
	}

	/** GET inLive -> LooperCntContent: unread counts of one's messages and invitations, votes left, next poll in seconds. */
	private Object indicator(BackendServer.Req req) {
		AccountApi.User me = mServer.accounts.optionalUser(req);
		collectVideoActions();
		Map<String, Object> counts = new LinkedHashMap<>();
		if (me != null) {
			counts.put("follows", unread(me.uid, FOLLOWS));
			counts.put("comments", unread(me.uid, COMMENTS));
			counts.put("votes", unread(me.uid, VOTES));
			counts.put("notices", unread(me.uid, SYSTEM));
			counts.put("gifts", unread(me.uid, GIFTS));
			counts.put("liveNotices", unread(me.uid, LIVE));
			counts.put("accounts", unread(me.uid, ACCOUNTS));
			int invites = 0;
			Set<String> seen = mInvitesSeen.getOrDefault(me.uid, Collections.emptySet());
			for (AccountApi.User u : mServer.accounts.users.values()) {
				if (me.uid.equals(u.invitedBy) && !seen.contains(u.uid)) {
					invites++;
				}
			}
			counts.put("invites", invites);
			Map<String, Object> votes = new LinkedHashMap<>();
			votes.put("votes", me.remainVotes);
			votes.put("restoreSeconds", 0);
			votes.put("coldDownSeconds", 300);
			counts.put("votingPower", votes);
		}
		Map<String, Object> m = BackendServer.ok();
		m.put("indicator", counts);
		m.put("interval", 60);
		return m;
	}

	/** GET start, size -> SysMessageContent: one's messages of the kind, newest first; the first page marks them read. */
	private Object messages(BackendServer.Req req, String kind) {
		AccountApi.User me = mServer.accounts.needUser(req);
		collectVideoActions();
		List<Msg> all = new ArrayList<>(list(me.uid, kind));
		all.sort((a, b) -> Long.compare(b.time, a.time));
		List<Object> out = new ArrayList<>();
		Map<String, Object> m = page(req, all, out);
		for (int i = 0; i < out.size(); i++) {
			Msg msg = (Msg) out.get(i);
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("id", msg.id);
			o.put("title", msg.title);
			o.put("red", msg.red);
			o.put("content", msg.content);
			o.put("createTime", String.valueOf(msg.time));
			AccountApi.User sender = msg.from == null ? null : mServer.accounts.users.get(msg.from);
			if (sender != null) {
				o.put("user", userCard(sender, me));
			}
			o.put("video", msg.video == null ? null : mServer.videos.videoJson(msg.video, me));
			o.put("lsid", msg.lsid);
			o.put("dividendType", msg.dividendType);
			out.set(i, o);
		}
		if (req.p("start") == null) {
			for (Msg msg : all) {
				msg.read = true;
			}
		}
		m.put("messages", out);
		return m;
	}

	/** GET kw, start, size -> CardContent of user cards: nickname containing kw, or uid or invitation code equal to it. */
	private Object search(BackendServer.Req req) {
		AccountApi.User viewer = mServer.accounts.optionalUser(req);
		String kw = req.p("kw");
		if (kw == null) {
			return BackendServer.fail("请输入搜索内容");
		}
		List<AccountApi.User> found = new ArrayList<>();
		for (AccountApi.User u : mServer.accounts.users.values()) {
			if (u.nickName.toLowerCase().contains(kw.toLowerCase()) || kw.equals(u.uid) || kw.equals(u.roomId)) {
				found.add(u);
			}
		}
		return userCards(req, found, viewer);
	}

	/** GET start, size -> CardContent of users to follow: not oneself nor followed yet, most fans first. */
	private Object recommend(BackendServer.Req req) {
		AccountApi.User viewer = mServer.accounts.optionalUser(req);
		List<AccountApi.User> found = new ArrayList<>();
		for (AccountApi.User u : mServer.accounts.users.values()) {
			if (u != viewer && (viewer == null || !follows(viewer.uid, u.uid))) {
				found.add(u);
			}
		}
		found.sort((a, b) -> Integer.compare(fans(b.uid).size(), fans(a.uid).size()));
		return userCards(req, found, viewer);
	}

	private Object userCards(BackendServer.Req req, List<AccountApi.User> found, AccountApi.User viewer) {
		List<Object> cards = new ArrayList<>();
		Map<String, Object> m = page(req, found, cards);
		for (int i = 0; i < cards.size(); i++) {
			Map<String, Object> card = new LinkedHashMap<>();
			card.put("ct", "user");
			card.put("user", userCard((AccountApi.User) cards.get(i), viewer));
			cards.set(i, card);
		}
		m.put("cards", cards);
		return m;
	}

	/** Puts the page of all at start (default 0) of size (default 20) into out; the reply carries lastPos, -1 at the end. */
	static Map<String, Object> page(BackendServer.Req req, List<?> all, List<Object> out) {
		int start = req.p("start") == null ? 0 : Math.max(0, Integer.parseInt(req.p("start")));
		int size = req.p("size") == null ? 20 : Math.max(1, Integer.parseInt(req.p("size")));
		int end = Math.min(all.size(), start + size);
		if (start < end) {
			out.addAll(all.subList(start, end));
		}
		Map<String, Object> m = BackendServer.ok();
		m.put("lastPos", end < all.size() ? end : -1);
		return m;
	}
}
