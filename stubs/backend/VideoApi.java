// Stand-in for the app server's video paths: feeds, play info, a user's video lists, votes, comments, shares, reports, deletes, rewards.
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
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * The video store: each video has an owner uid, a title, a cover and a play file that this server serves under
 * files/, its counts (likes, shares, comments, diamonds) and who did what. Other Apis add, find and list videos
 * through addVideo, find, byOwner and all, and answer a video as the app's CoinVideo reads it with videoJson.
 */
class VideoApi {

	/** CoinVideo.status */
	static final int STATUS_OK = 1;
	static final int STATUS_DELETED = 2;

	/** A comment (VideoComment); atUid is the user a reply answers. */
	static class Comment {
		String id;
		String uid;
		String atUid;
		String content;
		long createTime;
	}

	/** One reward of diamonds to a video (VideoDiamond); role as the app shows it. */
	static class Reward {
		String uid;
		double diamond;
		String role;
	}

	static class Video {
		String wid;
		String uid;
		String title;
		/** Cover and play file: paths relative to the server url (files/...). */
		String cover;
		String file;
		long duration;
		String videoSize;
		long created;
		int status = STATUS_OK;
		/** Likes of people outside this server's users (seed), plus the voters. */
		int baseUps;
		final Set<String> voters = new LinkedHashSet<>();
		int baseShares;
		/** Uids in share order (one per share; a user may share more than once), and when (System.nanoTime). */
		final List<String> sharers = new ArrayList<>();
		final List<Long> shareTimes = new ArrayList<>();
		final List<Comment> comments = new ArrayList<>();
		final List<Reward> rewards = new ArrayList<>();
		/** Reasons of the reports by uid. */
		final Map<String, String> reports = new LinkedHashMap<>();
		/** The ad strip under the video (Ad): its id and the page it opens (a path this server serves). */
		String adid;
		String adIntro;

		int ups() {
			return baseUps + voters.size();
		}

		int shareCount() {
			return baseShares + sharers.size();
		}

		double totalDiamond() {
			double sum = 0;
			for (Reward r : rewards) {
				sum += r.diamond;
			}
			return sum;
		}
	}

	private final BackendServer mServer;
	/** Every video by wid, in publish order (deleted ones stay, with status 2). */
	final Map<String, Video> videos = new LinkedHashMap<>();
	private int mNextWid = 1;
	private int mNextComment = 1;
	/** Wids each uid liked, in like order. */
	private final Map<String, List<String>> mVotes = new LinkedHashMap<>();
	/** Likes and comments each uid made since his last captcha ticket ("vote:uid", "comment:uid"). */
	private final Map<String, Integer> mUnchecked = new LinkedHashMap<>();
	/** Tickets already spent on a like or comment. */
	private final Set<String> mSpentTickets = new LinkedHashSet<>();
	/** The like or comment of a user that asks for a captcha ticket first: every n-th since his last one (0: never). */
	private final int mVoteCheckEvery;
	private final int mCommentCheckEvery;

	/** Set by SocialApi: whether the first uid follows the second. */
	BiPredicate<String, String> follows = (fan, uid) -> false;
	/** The lsid of the user's live session now on air (LiveApi's), or null. */
	Function<String, String> liveSessionOf;

	VideoApi(BackendServer server) {
		mServer = server;
		liveSessionOf = uid -> {
			LiveApi.Session s = server.live == null ? null : server.live.liveOf(uid);
			return s == null ? null : s.lsid;
		};
		if (server.seed.has("videos")) {
			for (JsonElement e : server.seed.getAsJsonArray("videos")) {
				seedVideo(e.getAsJsonObject());
			}
		}
		JsonObject check = server.seed.has("videoTicketEvery") ? server.seed.getAsJsonObject("videoTicketEvery") : new JsonObject();
		mVoteCheckEvery = check.has("vote") ? check.get("vote").getAsInt() : 0;
		mCommentCheckEvery = check.has("comment") ? check.get("comment").getAsInt() : 0;
		server.route("api/v1/play/", this::play);
		server.route("api/v1/video/hot.json", req -> feed(req, v -> true));
		server.route("api/v1/video/subscribe.json", this::subscribe);
		server.route("api/v1/video/getPlayInfo.json", this::playInfo);
		server.route("api/v1/user/publish/videos.json", req -> userVideos(req, "publish"));
		server.route("api/v1/user/vote/videos.json", req -> userVideos(req, "vote"));
		server.route("api/v1/user/share/videos.json", req -> userVideos(req, "share"));
		server.route("api/v1/video/vote.json", this::vote);
		server.route("api/v1/comment/list.json", this::comments);
		server.route("api/v1/comment/publish.json", this::publishComment);
		server.route("api/v1/comment/delete.json", this::deleteComment);
		server.route("api/v1/app/shareInfo.json", this::shareInfo);
		server.route("api/v1/video/share.json", this::share);
		server.route("video/report", this::report);
		server.route("api/v1/video/delete.json", this::delete);
		server.route("api/v1/video/reward/detail.json", this::rewards);
	}

	/** A seed video: owner (phone), title, color (of its plain cover), duration (ms), videoSize, ups, shares, ageMinutes. */
	private void seedVideo(JsonObject o) {
		AccountApi.User owner = byPhone(o.get("owner").getAsString());
		if (owner == null) {
			return;
		}
		Video v = addVideo(owner.uid, o.get("title").getAsString(),
				mServer.storeFile("cover-" + mNextWid + ".png", "image/png", plainPng(o.get("color").getAsString())),
				mServer.storeFile("video-" + mNextWid + ".mp4", "video/mp4", placeholderMp4(o.get("title").getAsString())),
				o.has("duration") ? o.get("duration").getAsLong() : 15000,
				o.has("videoSize") ? o.get("videoSize").getAsString() : "720*1280");
		v.baseUps = o.has("ups") ? o.get("ups").getAsInt() : 0;
		v.baseShares = o.has("shares") ? o.get("shares").getAsInt() : 0;
		if (o.has("ageMinutes")) {
			v.created = System.currentTimeMillis() - o.get("ageMinutes").getAsLong() * 60000L;
		}
		if (o.has("rewards")) {
			for (JsonElement e : o.getAsJsonArray("rewards")) {
				JsonObject r = e.getAsJsonObject();
				AccountApi.User to = byPhone(r.get("to").getAsString());
				if (to != null) {
					addReward(v, to.uid, r.get("diamond").getAsDouble(), r.get("role").getAsString());
				}
			}
		}
		if (o.has("ad")) {
			JsonObject ad = o.getAsJsonObject("ad");
			String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + ad.get("title").getAsString()
					+ "</title></head><body><h1>" + ad.get("title").getAsString() + "</h1></body></html>";
			v.adid = ad.get("adid").getAsString();
			v.adIntro = mServer.storeFile("ad-" + v.adid + ".html", "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
		}
	}

	private AccountApi.User byPhone(String phone) {
		for (AccountApi.User u : mServer.accounts.users.values()) {
			if (phone.equals(u.phone)) {
				return u;
			}
		}
		return null;
	}

	/** Adds diamonds given to a video (a gift's share): to whom, how many, and his role as the list shows it. */
	Reward addReward(Video v, String uid, double diamond, String role) {
		Reward r = new Reward();
		r.uid = uid;
		r.diamond = diamond;
		r.role = role;
		v.rewards.add(r);
		return r;
	}

	/** Adds a published video: cover and file are paths this server serves (files/...). */
	Video addVideo(String uid, String title, String cover, String file, long duration, String videoSize) {
		Video v = new Video();
		v.wid = "w" + (mNextWid++);
		v.uid = uid;
		v.title = title;
		v.cover = cover;
		v.file = file;
		v.duration = duration;
		v.videoSize = videoSize;
		v.created = System.currentTimeMillis();
		videos.put(v.wid, v);
		return v;
	}

	/** The video of the wid, or null when there is none or it was deleted. */
	Video find(String wid) {
		Video v = wid == null ? null : videos.get(wid);
		return v == null || v.status != STATUS_OK ? null : v;
	}

	/** The videos not deleted, newest first. */
	List<Video> all() {
		List<Video> list = new ArrayList<>();
		for (Video v : videos.values()) {
			if (v.status == STATUS_OK) {
				list.add(v);
			}
		}
		list.sort(Comparator.comparingLong((Video v) -> v.created).reversed());
		return list;
	}

	/** The user's videos not deleted, newest first. */
	List<Video> byOwner(String uid) {
		List<Video> list = new ArrayList<>();
		for (Video v : all()) {
			if (v.uid.equals(uid)) {
				list.add(v);
			}
		}
		return list;
	}

	/** The publisher as the video's viewer sees him (UserInfo): isFocus, and lsid while he is live. */
	Map<String, Object> publisherJson(AccountApi.User owner, AccountApi.User viewer) {
		Map<String, Object> m = mServer.accounts.userJson(owner, null, false);
		m.put("isFocus", viewer != null && follows.test(viewer.uid, owner.uid));
		String lsid = liveSessionOf.apply(owner.uid);
		if (lsid != null) {
			m.put("lsid", lsid);
		}
		m.put("pubCount", byOwner(owner.uid).size());
		return m;
	}

	/** The video as CoinVideo reads it, seen by the viewer (null: nobody logged in). */
	Map<String, Object> videoJson(Video v, AccountApi.User viewer) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("wid", v.wid);
		m.put("title", v.title);
		m.put("imgUrl", mServer.url() + v.cover);
		m.put("duration", v.duration);
		m.put("videoSize", v.videoSize);
		m.put("ups", v.ups());
		m.put("createTime", String.valueOf(v.created));
		m.put("liked", viewer != null && v.voters.contains(viewer.uid));
		AccountApi.User owner = mServer.accounts.users.get(v.uid);
		if (owner != null) {
			m.put("publisher", publisherJson(owner, viewer));
		}
		m.put("shareCount", v.shareCount());
		m.put("commentCount", v.comments.size());
		m.put("totalDiamond", v.totalDiamond());
		m.put("status", v.status);
		if (v.adid != null) {
			Map<String, Object> ad = new LinkedHashMap<>();
			ad.put("adid", v.adid);
			ad.put("adIntro", mServer.url() + v.adIntro);
			m.put("ad", ad);
		}
		return m;
	}

	/** A video card of a CardContent feed. */
	Map<String, Object> card(Video v, AccountApi.User viewer) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("ct", "video");
		m.put("video", videoJson(v, viewer));
		return m;
	}

	/** The start parameter (an offset), 0 when absent. */
	static int start(BackendServer.Req req) {
		String start = req.p("start");
		return start == null || !start.matches("\\d+") ? 0 : Integer.parseInt(start);
	}

	/** The size parameter, 10 when absent. */
	static int size(BackendServer.Req req) {
		String size = req.p("size");
		return size == null || !size.matches("\\d+") || Integer.parseInt(size) == 0 ? 10 : Integer.parseInt(size);
	}

	/** The page [start, start+size) of the list; lastPos is where the next page starts, -1 at the end. */
	static <T> List<T> page(List<T> list, BackendServer.Req req, Map<String, Object> into) {
		int start = Math.min(start(req), list.size());
		int end = Math.min(start + size(req), list.size());
		into.put("lastPos", end < list.size() ? end : -1);
		return new ArrayList<>(list.subList(start, end));
	}

	/** CardContent of the videos passing the filter, most liked first (newer first among equals), paged. */
	private Object feed(BackendServer.Req req, Predicate<Video> filter) {
		AccountApi.User viewer = mServer.accounts.optionalUser(req);
		List<Video> list = new ArrayList<>();
		for (Video v : all()) {
			if (filter.test(v)) {
				list.add(v);
			}
		}
		list.sort(Comparator.comparingInt(Video::ups).reversed());
		return cards(list, viewer, req);
	}

	/** CardContent of the page of the list. */
	Map<String, Object> cards(List<Video> list, AccountApi.User viewer, BackendServer.Req req) {
		Map<String, Object> m = BackendServer.ok();
		List<Object> cards = new ArrayList<>();
		for (Video v : page(list, req, m)) {
			cards.add(card(v, viewer));
		}
		m.put("cards", cards);
		return m;
	}

	/** CardContent: the videos of the users the logged-in user follows, newest first. */
	private Object subscribe(BackendServer.Req req) {
		AccountApi.User viewer = mServer.accounts.needUser(req);
		List<Video> list = new ArrayList<>();
		for (Video v : all()) {
			if (follows.test(viewer.uid, v.uid)) {
				list.add(v);
			}
		}
		return cards(list, viewer, req);
	}

	/** GET wid -> PlayInfoContent. */
	private Object playInfo(BackendServer.Req req) {
		AccountApi.User viewer = mServer.accounts.optionalUser(req);
		Video v = find(req.p("wid"));
		if (v == null) {
			return BackendServer.fail("视频不存在或已删除");
		}
		Map<String, Object> m = BackendServer.ok();
		m.put("video", videoJson(v, viewer));
		return m;
	}

	/** GET showUid, start, size -> CardContent: his published videos, or those he liked or shared (latest first). */
	private Object userVideos(BackendServer.Req req, String kind) {
		AccountApi.User viewer = mServer.accounts.optionalUser(req);
		AccountApi.User shown = mServer.accounts.users.get(req.p("showUid"));
		if (shown == null) {
			return BackendServer.fail("用户不存在");
		}
		List<Video> list = new ArrayList<>();
		if ("publish".equals(kind)) {
			list = byOwner(shown.uid);
		} else {
			List<String> wids = new ArrayList<>("vote".equals(kind) ? mVotes.getOrDefault(shown.uid, new ArrayList<>()) : sharedBy(shown.uid));
			java.util.Collections.reverse(wids);
			for (String wid : wids) {
				Video v = find(wid);
				if (v != null && !list.contains(v)) {
					list.add(v);
				}
			}
		}
		return cards(list, viewer, req);
	}

	private List<String> sharedBy(String uid) {
		List<Map.Entry<Long, String>> shares = new ArrayList<>();
		for (Video v : videos.values()) {
			for (int i = 0; i < v.sharers.size(); i++) {
				if (v.sharers.get(i).equals(uid)) {
					shares.add(Map.entry(v.shareTimes.get(i), v.wid));
				}
			}
		}
		shares.sort(Map.Entry.comparingByKey());
		List<String> wids = new ArrayList<>();
		for (Map.Entry<Long, String> e : shares) {
			wids.add(e.getValue());
		}
		return wids;
	}

	/**
	 * Whether this like or comment may go on: every n-th one since the user's last ticket needs a ticket this
	 * server's captcha issued and nobody spent yet. Answers null to go on, else the refusal (tk_check asks the app
	 * for the captcha; a ticket not issued or already spent is refused).
	 */
	private Map<String, Object> checkTicket(String kind, int every, AccountApi.User u, String ticket) {
		String key = kind + ":" + u.uid;
		if (ticket != null) {
			if (!mServer.accounts.ticketIssued(ticket) || mSpentTickets.contains(ticket)) {
				return BackendServer.fail("图形验证失败，请重试");
			}
			mSpentTickets.add(ticket);
			mUnchecked.put(key, 0);
			return null;
		}
		int count = mUnchecked.getOrDefault(key, 0) + 1;
		if (every > 0 && count >= every) {
			Map<String, Object> m = BackendServer.fail("请先完成安全验证");
			m.put("tk_check", true);
			return m;
		}
		mUnchecked.put(key, count);
		return null;
	}

	/** GET wid, direct (1: like), ticket -> ResultInfoContent with the user's remaining likes. */
	private Object vote(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		Video v = find(req.p("wid"));
		Map<String, Object> m;
		if (v == null) {
			m = BackendServer.fail("视频不存在或已删除");
		} else if (!"1".equals(req.p("direct"))) {
			m = BackendServer.fail("不支持的操作");
		} else if (v.uid.equals(u.uid)) {
			m = BackendServer.fail("不能给自己的视频点赞");
		} else if (v.voters.contains(u.uid)) {
			m = BackendServer.fail("已经点过赞了");
		} else if (u.remainVotes <= 0) {
			m = BackendServer.fail("今天的点赞次数已用完");
		} else {
			m = checkTicket("vote", mVoteCheckEvery, u, req.p("ticket"));
			if (m == null) {
				v.voters.add(u.uid);
				mVotes.computeIfAbsent(u.uid, k -> new ArrayList<>()).add(v.wid);
				u.remainVotes--;
				m = BackendServer.ok();
				m.put("ups", v.ups());
			}
		}
		m.put("remainVotes", Math.max(u.remainVotes, 0));
		return m;
	}

	private Map<String, Object> commentJson(Comment c) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", c.id);
		m.put("createTime", c.createTime);
		m.put("content", c.content);
		AccountApi.User author = mServer.accounts.users.get(c.uid);
		m.put("user", author == null ? null : mServer.accounts.userJson(author, null, false));
		AccountApi.User at = c.atUid == null ? null : mServer.accounts.users.get(c.atUid);
		if (at != null) {
			m.put("atUser", mServer.accounts.userJson(at, null, false));
		}
		return m;
	}

	/** GET wid, start, size -> CommentContent, newest first. */
	private Object comments(BackendServer.Req req) {
		Video v = find(req.p("wid"));
		if (v == null) {
			return BackendServer.fail("视频不存在或已删除");
		}
		List<Comment> all = new ArrayList<>(v.comments);
		java.util.Collections.reverse(all);
		Map<String, Object> m = BackendServer.ok();
		m.put("total", all.size());
		List<Object> list = new ArrayList<>();
		for (Comment c : page(all, req, m)) {
			list.add(commentJson(c));
		}
		m.put("comments", list);
		return m;
	}

	/** POST wid, content, parentId (a reply), ticket -> ResultInfoContent. Empty text and sensitive words are refused. */
	private Object publishComment(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		Video v = find(req.p("wid"));
		String content = req.p("content");
		if (v == null) {
			return BackendServer.fail("视频不存在或已删除");
		}
		if (content == null) {
			return BackendServer.fail("评论内容不能为空");
		}
		if (content.length() > 140) {
			return BackendServer.fail("评论不能超过140个字");
		}
		JsonElement words = mServer.seed.has("sensitiveWords") ? mServer.seed.getAsJsonObject("sensitiveWords").get("words") : null;
		if (words != null) {
			for (JsonElement w : words.getAsJsonArray()) {
				if (content.contains(w.getAsString())) {
					return BackendServer.fail("评论含有敏感词，请修改后再发");
				}
			}
		}
		Comment parent = null;
		if (req.p("parentId") != null) {
			for (Comment c : v.comments) {
				if (c.id.equals(req.p("parentId"))) {
					parent = c;
				}
			}
			if (parent == null) {
				return BackendServer.fail("回复的评论不存在");
			}
		}
		Map<String, Object> refused = checkTicket("comment", mCommentCheckEvery, u, req.p("ticket"));
		if (refused != null) {
			return refused;
		}
		Comment c = new Comment();
		c.id = "c" + (mNextComment++);
		c.uid = u.uid;
		c.atUid = parent == null ? null : parent.uid;
		c.content = content;
		c.createTime = System.currentTimeMillis();
		v.comments.add(c);
		return BackendServer.ok();
	}

	/** POST cid: by the comment's author or the video's owner only. */
	private Object deleteComment(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		for (Video v : videos.values()) {
			for (Comment c : v.comments) {
				if (c.id.equals(req.p("cid"))) {
					if (!c.uid.equals(u.uid) && !v.uid.equals(u.uid)) {
						return BackendServer.fail("只能删除自己的评论或自己视频下的评论");
					}
					v.comments.remove(c);
					return BackendServer.ok();
				}
			}
		}
		return BackendServer.fail("评论不存在");
	}

	/** GET type -> ShareInfoContent: this server hosts the share pages of every channel. */
	private Object shareInfo(BackendServer.Req req) {
		Map<String, Object> m = BackendServer.ok();
		m.put("host", mServer.url());
		m.put("wechatHost", mServer.url());
		m.put("qqHost", mServer.url());
		m.put("sinaHost", mServer.url());
		m.put("videoDesc", "1".equals(req.p("type")) ? "快来看看这个小视频" : "");
		return m;
	}

	/** POST wid: counts a share of the logged-in user. */
	private Object share(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		Video v = find(req.p("wid"));
		if (v == null) {
			return BackendServer.fail("视频不存在或已删除");
		}
		v.sharers.add(u.uid);
		v.shareTimes.add(System.nanoTime());
		Map<String, Object> m = BackendServer.ok();
		m.put("shareCount", v.shareCount());
		return m;
	}

	/** Feedback host: POST wid, reason, category v, type; one report a user and video. */
	private Object report(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		Video v = find(req.p("wid"));
		if (v == null || !"v".equals(req.p("category"))) {
			return BackendServer.fail("举报的视频不存在");
		}
		if (req.p("reason") == null) {
			return BackendServer.fail("请选择举报原因");
		}
		if (v.reports.containsKey(u.uid)) {
			return BackendServer.fail("你已经举报过这个视频了");
		}
		v.reports.put(u.uid, req.p("reason"));
		mServer.log("video " + v.wid + " reported by " + u.uid + ": " + req.p("reason"));
		Map<String, Object> m = BackendServer.ok();
		m.put("msg", "举报成功，我们会尽快处理");
		return m;
	}

	/** POST wid: the owner deletes his video; it leaves every list. */
	private Object delete(BackendServer.Req req) {
		AccountApi.User u = mServer.accounts.needUser(req);
		Video v = find(req.p("wid"));
		if (v == null) {
			return BackendServer.fail("视频不存在或已删除");
		}
		if (!v.uid.equals(u.uid)) {
			return BackendServer.fail("只能删除自己的视频");
		}
		v.status = STATUS_DELETED;
		return BackendServer.ok();
	}

	/** GET wid, start, size -> VideoDiamondContent: the diamonds by user, most first, and the total. */
	private Object rewards(BackendServer.Req req) {
		Video v = find(req.p("wid"));
		if (v == null) {
			return BackendServer.fail("视频不存在或已删除");
		}
		Map<String, Reward> byUser = new LinkedHashMap<>();
		for (Reward r : v.rewards) {
			Reward sum = byUser.computeIfAbsent(r.uid + "/" + r.role, k -> {
				Reward n = new Reward();
				n.uid = r.uid;
				n.role = r.role;
				return n;
			});
			sum.diamond += r.diamond;
		}
		List<Reward> list = new ArrayList<>(byUser.values());
		list.sort(Comparator.comparingDouble((Reward r) -> r.diamond).reversed());
		Map<String, Object> m = BackendServer.ok();
		m.put("totalDiamond", v.totalDiamond());
		List<Object> users = new ArrayList<>();
		for (Reward r : page(list, req, m)) {
			Map<String, Object> u = new LinkedHashMap<>();
			AccountApi.User user = mServer.accounts.users.get(r.uid);
			u.put("diamond", r.diamond);
			u.put("nickName", user == null ? "" : user.nickName);
			u.put("role", r.role);
			users.add(u);
		}
		m.put("users", users);
		return m;
	}

	/**
	 * The play address AuthParser builds: api/v1/play/{wid}?platform&appVersion&appName&partner&ts&uid&sign; answers
	 * the video's file.
	 */
	private Object play(BackendServer.Req req) {
		Video v = find(req.path.substring("api/v1/play/".length()));
		if (v == null) {
			throw new BackendServer.HttpError(404, "no video");
		}
		if (req.p("ts") == null || req.p("sign") == null || req.p("uid") == null) {
			throw new BackendServer.HttpError(403, "unsigned play request");
		}
		return mServer.file(v.file);
	}

	/** A plain cover picture of the colour "#RRGGBB" (9:16). */
	static byte[] plainPng(String color) {
		BufferedImage image = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.decode(color));
		g.fillRect(0, 0, 90, 160);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/** A small placeholder play file: an MP4 file-type box and a data box carrying the title (no frames). */
	static byte[] placeholderMp4(String title) {
		byte[] data = title.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] ftyp = {0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm'};
		out.write(ftyp, 0, ftyp.length);
		int len = 8 + data.length;
		out.write(new byte[]{(byte) (len >>> 24), (byte) (len >>> 16), (byte) (len >>> 8), (byte) len, 'm', 'd', 'a', 't'}, 0, 8);
		out.write(data, 0, data.length);
		return out.toByteArray();
	}

}
